package org.zenvovan.messenger.service.zmq

/**
 * Subscriber connection that manages socket lifecycle and topic subscriptions.
 */
interface ZmqSubscriberCoordinator {

    suspend fun connect()

    /**
     * Only ZmqTopic values are accepted, so the four wire names are the only topics that can be
     * requested.
     */
    suspend fun subscribe(topic: ZmqTopic)

    suspend fun disconnect()
}
