@file:JvmName("TrollboxRepositoryKt")

package org.zenvovan.messenger.feature.trollbox

/**
 * Returns null for a null error or one without a rate-limit phrase.
 */
internal fun rejectedCooldownUntil(nowMs: Long, error: String?): Long? {
    if (!error.isRateLimitError()) return null
    return nowMs + 30_000L
}

private fun String?.isRateLimitError(): Boolean {
    // Trimmed and lowercased, so matching ignores case and surrounding whitespace.
    val value = this?.trim()?.lowercase() ?: return false
    return value.contains("rate limit") ||
        value.contains("rate-limit") ||
        value.contains("too many") ||
        value.contains("cooldown") ||
        value.contains("slow down")
}
