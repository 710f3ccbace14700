/*
 * Shows a title above a summary text in a column that fills the screen, is centred vertically and
 * aligned to the start edge, with 24dp padding on every side.
 */
package org.zenvovan.messenger.ui.common

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

@Composable
internal fun PlaceholderScreen(modifier: Modifier = Modifier, title: String, summary: String) {
    // The caller's modifier comes first in the chain, so anything it sets is applied before
    // fillMaxSize and the 24dp padding.
    Column(
        modifier = modifier
            .fillMaxSize()
            .padding(24.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.Start,
    ) {
        Text(text = title, style = MaterialTheme.typography.headlineMedium, fontWeight = FontWeight.SemiBold)
        // The 12dp top padding is the only gap between the summary and the title, because the
        // Column sets no spacing.
        Text(text = summary, modifier = Modifier.padding(top = 12.dp), style = MaterialTheme.typography.bodyLarge)
    }
}
