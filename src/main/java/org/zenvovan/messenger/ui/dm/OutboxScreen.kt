/*
 * Renders the direct-message outbox as a scrolling list with one row per outbox entity, or a
 * centered notice when there are none. OutboxScreen hands each entity to OutboxRow, which shows
 * the recipient and body on the left and a status column on the right. StatusPill turns the status
 * string into colors and a label. Status is a plain string matched by exact value, so the same
 * text decides both the pill styling and whether a Retry button appears. A retry tap goes back to
 * the caller's onRetry as the entity id in string form, and the caller also supplies the scroll
 * state.
 */
package org.zenvovan.messenger.ui.dm

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.em
import androidx.compose.ui.unit.sp
import org.zenvovan.messenger.core.db.entity.OutboxEntity
import org.zenvovan.messenger.ui.theme.LocalOmegaColors
import org.zenvovan.messenger.ui.theme.fontMono

/**
 * Lists sent direct messages with their delivery status; failed messages
 * offer a retry action. Shows a placeholder text when [messages] is empty.
 */
@Composable
fun OutboxScreen(
    messages: List<OutboxEntity>,
    listState: LazyListState,
    onRetry: (messageId: String) -> Unit,
    modifier: Modifier = Modifier,
) {
    val colors = LocalOmegaColors.current
    // The empty branch never uses listState, so the caller's scroll position only takes effect
    // once there is at least one message.
    if (messages.isEmpty()) {
        Box(modifier = modifier, contentAlignment = Alignment.Center) {
            Text(
                text = "No sent messages.",
                color = colors.textMuted,
                style = MaterialTheme.typography.bodyMedium,
            )
        }
    } else {
        LazyColumn(
            modifier = modifier,
            state = listState,
        ) {
            // Rows are keyed by entity id, so ids must be unique within the list or Compose throws
            // on the duplicate key. Every row shares one content type, so composition slots can be
            // reused between any rows.
            items(
                items = messages,
                key = { it.id },
                contentType = { "dm_outbox_row" },
            ) { message ->
                OutboxRow(
                    item = message,
                    onRetry = { onRetry(message.id.toString()) },
                )
            }
        }
    }
}

@Composable
private fun OutboxRow(
    item: OutboxEntity,
    onRetry: () -> Unit,
) {
    val colors = LocalOmegaColors.current
    // A null recipient shows as "Unknown", and that text also goes through truncateAddress and
    // into the spoken description.
    val displayName = item.recipientAddress ?: "Unknown"
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 12.dp)
            .semantics {
                contentDescription = "Message to $displayName, status ${item.status}"
            },
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The weight gives this column whatever width the status column leaves, so long text is
        // cut with an ellipsis instead of pushing the pill out of the row.
        Column(modifier = Modifier.weight(1f)) {
            Text(
                text = truncateAddress(displayName),
                color = colors.text,
                style = MaterialTheme.typography.bodyMedium,
                fontWeight = FontWeight.Medium,
                fontFamily = FontFamily.Monospace,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
            )
            Text(
                text = item.body,
                color = colors.textMuted,
                style = MaterialTheme.typography.bodySmall,
                overflow = TextOverflow.Ellipsis,
                maxLines = 2,
            )
        }
        Column(horizontalAlignment = Alignment.End) {
            StatusPill(status = item.status)
            // The match is exact and case-sensitive. A status of "failed" gets no Retry button,
            // and StatusPill labels it "FAILED" but in the neutral chip colors.
            if (item.status == "FAILED") {
                TextButton(onClick = onRetry) {
                    Text(
                        text = "Retry",
                        color = colors.accent,
                        fontSize = 10.sp,
                        fontFamily = fontMono,
                        letterSpacing = 0.06.em,
                    )
                }
            }
        }
    }
}

@Composable
private fun StatusPill(status: String) {
    val colors = LocalOmegaColors.current
    // Any status outside the four known values uses the chip colors with its text upper-cased. For
    // example, "queued" shows as "QUEUED".
    val (bg, fg, label) = when (status) {
        "PENDING" -> Triple(colors.chip, colors.textMuted, "PENDING")
        "SENDING" -> Triple(colors.accentSoft, colors.accent, "SENDING")
        "SENT" -> Triple(colors.accentSoft, colors.accent, "SENT")
        "FAILED" -> Triple(
            MaterialTheme.colorScheme.error.copy(alpha = 0.12f),
            MaterialTheme.colorScheme.error,
            "FAILED",
        )
        else -> Triple(colors.chip, colors.textMuted, status.uppercase())
    }
    Box(
        modifier = Modifier
            .background(bg, RoundedCornerShape(10.dp))
            .padding(horizontal = 8.dp, vertical = 3.dp),
        contentAlignment = Alignment.TopStart,
    ) {
        Text(
            text = label,
            color = fg,
            fontSize = 10.sp,
            fontWeight = FontWeight.Medium,
            fontFamily = fontMono,
            letterSpacing = 0.08.em,
        )
    }
}
