/*
 * Shows a single room's screen as a fixed column: a Back button that calls onBack, a title, the
 * roomId in monospace, and a static notice text.
 */
package org.zenvovan.messenger.feature.rooms

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

@Composable
fun RoomChatScreen(
    roomId: String,
    onBack: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // The caller's modifier comes first, so fill-max-size and 24dp padding are added after it;
    // children stack with 12dp gaps.
    Column(
        modifier = modifier.fillMaxSize().padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        // Back does no navigation itself; it only invokes onBack.
        OutlinedButton(onClick = onBack) { Text("Back") }
        Text("Room Chat", style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.SemiBold)
        // roomId is shown verbatim; an empty id still takes a line and its gap.
        Text(roomId, style = MaterialTheme.typography.labelMedium, fontFamily = FontFamily.Monospace)
        Text(
            "Per-room chat wiring lands once topic sync and room-specific sender identities are connected.",
            style = MaterialTheme.typography.bodyMedium,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
    }
}
