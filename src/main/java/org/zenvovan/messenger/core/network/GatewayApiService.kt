/*
 * Declares the gateway's suspend calls: a health check, envelope sending, cursor-paged topic
 * messages and room manifests, and the trollbox. The two trollbox calls have default bodies that
 * return an empty page with no cursor and an unsuccessful result, so implementers may skip
 * overriding them.
 */
package org.zenvovan.messenger.core.network

const val ROOMS_PAGE_SIZE = 50
const val ROOMS_CURSOR_MAX_LENGTH = 256
const val ROOMS_FLAGS_OPEN = "open"
const val TROLLBOX_PAGE_SIZE = 50

interface GatewayApiService {
    suspend fun health(): HealthResponse
    suspend fun send(request: SendEnvelopeRequest): SendEnvelopeResult
    suspend fun messages(topic: String, cursor: String? = null): MessagesPage
    /**
     * Paginated room manifests.
     */
    suspend fun rooms(cursor: String? = null, flags: String? = null): RoomsPage
    suspend fun trollbox(cursor: String? = null, limit: Int = TROLLBOX_PAGE_SIZE): TrollboxPage = TrollboxPage(emptyList(), null)
    suspend fun trollboxSend(request: TrollboxSendRequest): TrollboxSendResult =
        TrollboxSendResult(false, error = "trollboxSend not implemented")
}
