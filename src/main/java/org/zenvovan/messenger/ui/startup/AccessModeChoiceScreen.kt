package org.zenvovan.messenger.ui.startup

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedCard
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import org.zenvovan.messenger.data.model.AppAccessMode

/**
 * The first-start choice: one card per AppAccessMode entry with its title and summary. Settings
 * can change the mode later.
 */
@Composable
fun AccessModeChoiceScreen(
    onChoose: (AppAccessMode) -> Unit,
    modifier: Modifier = Modifier,
) {
    Column(
        modifier = modifier
            .fillMaxSize()
            .padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
    ) {
        Text("Choose how to connect", style = MaterialTheme.typography.headlineMedium)
        Text(
            text = "You can change this later in Settings.",
            style = MaterialTheme.typography.bodyMedium,
        )
        AppAccessMode.entries.forEach { mode ->
            OutlinedCard(
                onClick = { onChoose(mode) },
                modifier = Modifier.fillMaxWidth(),
            ) {
                Column(
                    modifier = Modifier.padding(16.dp),
                    verticalArrangement = Arrangement.spacedBy(4.dp),
                ) {
                    Text(mode.title, style = MaterialTheme.typography.titleMedium)
                    Text(mode.summary, style = MaterialTheme.typography.bodyMedium)
                }
            }
        }
    }
}
