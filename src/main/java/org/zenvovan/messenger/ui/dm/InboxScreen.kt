package org.zenvovan.messenger.ui.dm

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.produceState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.delay
import org.zenvovan.messenger.core.db.entity.MessageEntity
import org.zenvovan.messenger.ui.theme.LocalOmegaColors

/**
 * DM inbox list content.
 * Uses [contentType] for LazyColumn slot reuse.
 */
@Composable
fun InboxScreen(messages: List<MessageEntity>, listState: LazyListState, modifier: Modifier = Modifier) {
    val colors = LocalOmegaColors.current
    if (messages.isEmpty()) {
        Box(modifier = modifier, contentAlignment = Alignment.Center) {
            Text("No messages yet.", color = colors.textMuted, style = MaterialTheme.typography.bodyMedium)
        }
        // Returning before the ticker is created means no per-minute coroutine runs while the list
        // is empty; it starts once the first message arrives.
        return
    }
    // The relative delta in [InboxRow] goes stale if nothing recomposes the list.
    // Tick once per minute — relative labels ("Nm"/"Nh"/"Nd") only meaningfully change on
    // minute-or-coarser boundaries. The value is read inside each item.
    val nowSeconds by rememberRelativeTimeTicker()
    LazyColumn(modifier = modifier, state = listState) {
        // Stable key per message; contentType enables slot reuse since all inbox rows
        // render identically (sender + body + timestamp).
        items(messages, key = { it.messageId }, contentType = { "dm_inbox_row" }) { msg ->
            InboxRow(msg, nowSeconds)
        }
    }
}

@Composable
private fun InboxRow(msg: MessageEntity, nowEpochSeconds: Long) {
    val colors = LocalOmegaColors.current
    // The same fallback text is used for the visible label and for the accessibility description.
    val sender = msg.senderAddress ?: "Unknown"
    Row(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 12.dp).semantics { contentDescription = "Message from $sender" },
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Weight takes the leftover width, so the timestamp keeps its own width and the sender and
        // body ellipsize instead.
        Column(modifier = Modifier
            .weight(1f),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start) {
            Text(
                text = truncateAddress(sender),
                color = colors.text,
                style = MaterialTheme.typography.bodyMedium,
                fontWeight = FontWeight.Medium,
                fontFamily = FontFamily.Monospace,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1
            )
            Text(
                text = msg.body,
                color = colors.textMuted,
                style = MaterialTheme.typography.bodySmall,
                overflow = TextOverflow.Ellipsis,
                maxLines = 2
            )
        }
        // Recompute delta from the live ticker so labels advance over time.
        Text(
            text = formatRelativeDelta(nowEpochSeconds - msg.createdAtEpochSeconds),
            color = colors.textDim,
            style = MaterialTheme.typography.labelSmall
        )
    }
}

/**
 * Returns a [State] that emits the current epoch-seconds value once at composition and
 * once per minute thereafter. The coroutine is scoped to the composition via [produceState].
 */
@Composable
private fun rememberRelativeTimeTicker(): State<Long> =
    produceState(initialValue = System.currentTimeMillis() / 1_000L) {
        while (true) {
            // The first pass refreshes the value as soon as the coroutine starts. Ticks are not
            // aligned to wall-clock minutes, so a label can lag by up to 60 seconds, and a seconds
            // label only changes when a tick lands.
            value = System.currentTimeMillis() / 1_000L
            delay(60_000L)
        }
    }

/**
 * The result can be limit + 1 characters long, because the ellipsis is added. A 25-character
 * address becomes its first 20 characters plus "…". Length counts UTF-16 chars.
 */
fun truncateAddress(address: String, limit: Int = 20): String =
    if (address.length > limit) address.take(limit) + "…" else address

/**
 * Format [deltaSeconds] into a compact relative-time label: `Ns` / `Nm` / `Nh` / `Nd`.
 * Deltas ≤ 0 collapse to `0s`.
 *
 * Pure function — usable without a Compose runtime.
 */
fun formatRelativeDelta(deltaSeconds: Long): String {
    // A creation time later than the ticker's clock gives a negative delta here.
    val delta = deltaSeconds.coerceAtLeast(0L)
    return when {
        delta < 60L -> "${delta}s"
        // Integer division floors each unit. For example, 119 gives "1m", 3_599 gives "59m" and
        // 86_399 gives "23h".
        delta < 3_600L -> "${delta / 60L}m"
        delta < 86_400L -> "${delta / 3_600L}h"
        else -> "${delta / 86_400L}d"
    }
}
