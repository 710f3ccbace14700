package org.zenvovan.messenger.feature.trollbox

/**
 * Defaults describe an empty, idle composer with no cooldown running.
 */
data class TrollboxUiState(
    val messages: List<TrollboxMessage> = emptyList(),
    val input: String = "",
    /** Time in ms until which posting stays on cooldown. */
    val cooldownUntilMs: Long = 0L,
    val sending: Boolean = false,
    val loading: Boolean = false,
    val error: String? = null,
)
