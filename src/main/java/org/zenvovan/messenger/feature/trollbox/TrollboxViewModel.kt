package org.zenvovan.messenger.feature.trollbox

import java.io.IOException

import org.zenvovan.messenger.core.network.GatewayHttpException
import org.zenvovan.messenger.rpc.TrollboxMessageDto

const val TROLLBOX_MAX_CHARS = 256
const val TROLLBOX_POLL_INTERVAL_MS = 15_000L
const val TROLLBOX_RATE_LIMIT_MS = 30_000L

private const val MAX_MESSAGES = 200

fun sanitizeTrollboxComposerInput(raw: String): String {
    val out = StringBuilder(minOf(raw.length, TROLLBOX_MAX_CHARS))
    for (ch in raw) {
        // The cap counts only kept characters, so dropped control characters don't use it up.
        if (out.length >= TROLLBOX_MAX_CHARS) break
        val normalized = when (ch) {
            '\r' -> '\n'
            else -> ch
        }
        // Only newline and tab survive among control characters, and a CRLF pair becomes two
        // newlines.
        if (normalized.isISOControl() && normalized != '\n' && normalized != '\t') continue
        out.append(normalized)
    }
    return out.toString()
}

fun normalizeOutgoingTrollboxBody(input: String): String {
    val sanitized = sanitizeTrollboxComposerInput(input)
    if (sanitized.isBlank()) return ""

    val normalizedLines = sanitized
        .lineSequence()
        .map { line -> line.trimEnd() }
        .toList()

    val out = StringBuilder(sanitized.length)
    // Starting as true drops leading blank lines, and runs of blank lines collapse to one, so
    // "a\n\n\nb" becomes "a\n\nb".
    var previousBlank = true
    for (line in normalizedLines) {
        val isBlank = line.isBlank()
        if (isBlank && previousBlank) continue
        if (out.isNotEmpty()) out.append('\n')
        out.append(if (isBlank) "" else line)
        previousBlank = isBlank
    }

    return out.toString().trim()
}

fun normalizedTrollboxTimestampMs(timestampMs: Long): Long {
    // Negative values clamp to 0, which stays 0; 1_700_000_000 seconds becomes 1_700_000_000_000
    // ms.
    val raw = timestampMs.coerceAtLeast(0L)
    // Values below 1e11 are taken as unix seconds and converted to ms.
    return if (raw in 1L..99_999_999_999L) raw * 1_000L else raw
}

/**
 * Messages matching in address, timestamp and text get the same id.
 */
private fun TrollboxMessageDto.idString(): String = "$address:$timestamp:$message"

internal fun trollboxRefreshError(failure: Throwable): String =
    when (failure) {
        is GatewayHttpException -> when (failure.code) {
            429 -> "Trollbox refresh is temporarily rate-limited. Try again shortly."
            in 500..599 -> "Trollbox is temporarily unavailable. Try again shortly."
            else -> "Trollbox refresh failed. Try again."
        }
        is IOException -> "Trollbox refresh failed. Try again."
        else -> "Trollbox refresh failed. Try again."
    }

internal fun trollboxSendError(failure: Throwable): String =
    when (failure) {
        is IOException -> "Trollbox send failed. Try again."
        else -> "Trollbox send failed. Try again."
    }
