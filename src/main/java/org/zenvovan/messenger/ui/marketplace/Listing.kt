package org.zenvovan.messenger.ui.marketplace

/**
 * One marketplace listing. [location] is present only when the seller included one.
 */
data class Listing(
    val id: String,
    val title: String,
    val priceOmega: Double,
    val category: MarketCategory,
    val sellerAddress: String,
    val ttlDays: Int,
    val summary: String,
    val location: ListingLocation? = null,
) {
    /** The seller's address shortened for list rows, through [maskAddress]. */
    val sellerAddrPreview: String
        get() = sellerAddress.maskAddress()
}

/**
 * Strings of 12 chars or fewer return unchanged; a 20-char string keeps its first 6 and last 4
 * around an ellipsis.
 */
internal fun String.maskAddress(): String =
    if (length <= 12) this else "${take(6)}…${takeLast(4)}"

fun String.sanitizePlainText(maxLength: Int): String {
    val safeMax = maxLength.coerceAtMost(length)
    val cleaned = StringBuilder(safeMax)
    for (char in this) {
        // Checked before each append, so output never exceeds maxLength; zero yields an empty
        // string.
        if (cleaned.length >= maxLength) break
        when {
            // Line breaks and tabs collapse into a single space
            char == '\n' || char == '\r' || char == '\t' ->
                if (cleaned.isNotEmpty() && cleaned.last() != ' ') cleaned.append(' ')
            isPlainTextDisplayChar(char) -> cleaned.append(char)
        }
    }
    // trim drops the space left by a trailing line break.
    return cleaned.toString().trim()
}

/**
 * Also rejects surrogates, which removes emoji and other non-BMP characters.
 */
private fun isPlainTextDisplayChar(char: Char): Boolean {
    return !Character.isISOControl(char) &&
        !char.isSurrogate() &&
        Character.getType(char) != Character.FORMAT.toInt()
}
