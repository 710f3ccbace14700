/*
 * Holds fixed, human-readable transport rules as plain strings, one list for RPC and one for ZMQ;
 * nothing here enforces them.
 */
package org.zenvovan.messenger.rpc

object TransportRequirements {
    val rpc = listOf(
        "JSON-RPC 2.0 over HTTPS or Tor onion transport",
        "TOFU certificate pinning for self-signed TLS nodes",
        "No mnemonic or credentials over cleartext HTTP",
        "Rate-limit connection retries to reduce brute-force pressure"
    )

    /**
     * Restricts ZMQ subscriptions to four named topics.
     */
    val zmq = listOf(
        "Never expose raw ZMQ directly over the public internet without tunnelling",
        "Prefer Tor onion, WireGuard, TLS wrapper, or loopback tunnel",
        "Subscribe only to hashblock/rawtx/hashsmsg/rawsmsg"
    )
}
