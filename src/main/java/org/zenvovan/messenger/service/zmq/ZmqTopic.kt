package org.zenvovan.messenger.service.zmq

/** ZMQ notification topics, each with the name used on the wire. */
public enum class ZmqTopic(public val wireName: String) {
    /**
     * The wire string is wireName, not the constant name. Constants can be renamed freely, but the
     * strings must stay as they are.
     */
    HashBlock("hashblock"),
    RawTransaction("rawtx"),
    HashSmsg("hashsmsg"),
    RawSmsg("rawsmsg"),
}
