/*
 * Renders a scrollable settings screen that collects three state flows from the connection view
 * model and reads the current theme spec, and sends every user action back to that view model. The
 * access-mode radio group decides the middle section: own-daemon mode shows editable connection
 * fields, a Tor switch, a test button and a status line, while any other mode shows only a note.
 * Each field edit passes a copy transform to updateForm, so the view model holds the single form
 * value and the screen only redraws what its flows emit.
 */
package org.zenvovan.messenger.ui.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import org.zenvovan.messenger.core.network.ConnectionState
import org.zenvovan.messenger.core.theme.ThemeId
import org.zenvovan.messenger.data.model.AppAccessMode
import org.zenvovan.messenger.ui.theme.LocalOmegaThemeSpec

@Composable
fun SettingsScreen(
    modifier: Modifier = Modifier,
    viewModel: ConnectionViewModel = hiltViewModel(),
) {
    // collectAsStateWithLifecycle collects only while the lifecycle is at least STARTED, and
    // recomposes this screen whenever a new value is emitted.
    val form by viewModel.form.collectAsStateWithLifecycle()
    val accessMode by viewModel.accessMode.collectAsStateWithLifecycle()
    val connectionState by viewModel.connectionState.collectAsStateWithLifecycle()
    // The selected theme comes from this composition local, not from the view model, so the radio
    // selection moves only after a new spec is provided higher in the tree.
    val activeTheme = LocalOmegaThemeSpec.current

    Column(
        modifier = modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        Text("Access Mode", style = MaterialTheme.typography.headlineMedium)
        Text(
            text = "Choose shared-node or own-daemon mode here. The same install supports both paths.",
            style = MaterialTheme.typography.bodyMedium,
        )
        // One row per AppAccessMode entry, in declaration order; a row is marked selected when its
        // entry equals the collected accessMode.
        AppAccessMode.entries.forEach { mode ->
            Row(verticalAlignment = Alignment.Top) {
                RadioButton(
                    selected = accessMode == mode,
                    onClick = { viewModel.selectAccessMode(mode) },
                )
                Column(
                    modifier = Modifier.padding(top = 12.dp),
                    verticalArrangement = Arrangement.spacedBy(4.dp),
                    horizontalAlignment = Alignment.Start,
                ) {
                    Text(mode.title)
                    Text(
                        text = mode.summary,
                        style = MaterialTheme.typography.bodyMedium,
                    )
                }
            }
        }

        // Only OwnDaemon shows the connection fields; every other mode falls through to the else
        // note, and nothing here clears the form when it is hidden.
        if (accessMode == AppAccessMode.OwnDaemon) {
            Text("Daemon Connection", style = MaterialTheme.typography.titleMedium)
            Text(
                text = "RPC, Tor, certificate pinning, and stored daemon credentials are configured below.",
                style = MaterialTheme.typography.bodyMedium,
            )
            // The field shows form.host, so typed text appears only once updateForm produces a new
            // form and the flow emits it; the lambda copies the current form with just this field
            // replaced.
            OutlinedTextField(
                value = form.host,
                onValueChange = { value -> viewModel.updateForm { it.copy(host = value) } },
                label = { Text("Host / IP address") },
            )
            // Ports are kept as raw strings, and no parsing happens here, so non-numeric input
            // reaches the form exactly as typed.
            OutlinedTextField(
                value = form.rpcPort,
                onValueChange = { value -> viewModel.updateForm { it.copy(rpcPort = value) } },
                label = { Text("Wallet RPC port") },
            )
            OutlinedTextField(
                value = form.zmqPort,
                onValueChange = { value -> viewModel.updateForm { it.copy(zmqPort = value) } },
                label = { Text("ZMQ port") },
            )
            OutlinedTextField(
                value = form.rpcUser,
                onValueChange = { value -> viewModel.updateForm { it.copy(rpcUser = value) } },
                label = { Text("RPC username") },
            )
            OutlinedTextField(
                value = form.rpcPassword,
                onValueChange = { value -> viewModel.updateForm { it.copy(rpcPassword = value) } },
                label = { Text("RPC password") },
            )
            OutlinedTextField(
                value = form.tlsPinnedCertSha256,
                onValueChange = { value ->
                    viewModel.updateForm { it.copy(tlsPinnedCertSha256 = value) }
                },
                label = { Text("Expected TLS cert SHA256") },
            )
            Column(
                verticalArrangement = Arrangement.spacedBy(8.dp),
                horizontalAlignment = Alignment.Start,
            ) {
                Text("Route connection through Tor")
                Switch(
                    checked = form.torEnabled,
                    onCheckedChange = { enabled ->
                        viewModel.updateForm { it.copy(torEnabled = enabled) }
                    },
                )
            }
            // The method reference calls testAndSave with no arguments; its outcome is shown only
            // through connectionState in the status text below.
            Button(onClick = viewModel::testAndSave) {
                Text("Test Connection")
            }
        } else {
            Text(
                text = "Shared-node mode is selected. Own-daemon credentials stay stored locally so you can switch back later.",
                style = MaterialTheme.typography.bodyMedium,
            )
        }

        // Same condition as the section above, so the status line appears only in OwnDaemon mode.
        if (accessMode == AppAccessMode.OwnDaemon) {
            Text(
                text = when (val state = connectionState) {
                    ConnectionState.Idle -> "No connection test run yet."
                    ConnectionState.Testing -> "Testing connection."
                    is ConnectionState.Connected -> "Connected."
                    is ConnectionState.Failed -> "Failed: ${state.reason}"
                    is ConnectionState.NotYetVerified -> state.detail
                },
                style = MaterialTheme.typography.bodyMedium,
            )
        }

        Text("Appearance", style = MaterialTheme.typography.titleMedium)
        // One row per ThemeId entry, labelled with the raw enum name; a row is selected when its
        // id equals the active spec's id.
        ThemeId.entries.forEach { id ->
            Row(verticalAlignment = Alignment.CenterVertically) {
                RadioButton(
                    selected = activeTheme.id == id,
                    onClick = { viewModel.applyTheme(id) },
                )
                Text(id.name)
            }
        }
    }
}
