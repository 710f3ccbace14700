package org.zenvovan.messenger.core.network

/**
 * Where an [Inbound] subscriber connects; [zmqUrl] is a ZeroMQ endpoint such as
 * `tcp://host:port`.
 */
data class ConnectionSettings(
    val zmqUrl: String,
)
