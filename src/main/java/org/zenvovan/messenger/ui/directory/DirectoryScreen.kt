/*
 * Shows a searchable directory of public rooms, reading all data from the view model's uiState
 * flow and sending query edits, refresh taps and join or leave taps back to it. DirectoryScreen
 * stacks a search header, an optional error line and the room list. The list shows either a
 * centered placeholder or a lazy column of room cards. Each card works out its button label and
 * enabled state from the room's joined and open flags and from whether its txid is in the pending
 * set. Every composable reads its palette from LocalOmegaColors.
 */
package org.zenvovan.messenger.ui.directory

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.em
import androidx.compose.ui.unit.sp
import androidx.compose.ui.text.TextStyle
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import org.zenvovan.messenger.ui.theme.LocalOmegaColors
import org.zenvovan.messenger.ui.theme.fontMono

@Composable
fun DirectoryScreen(
    modifier: Modifier = Modifier,
    viewModel: DirectoryViewModel = hiltViewModel(),
) {
    // collectAsStateWithLifecycle only collects while the lifecycle is at least started, so the
    // screen stops taking updates while it is in the background.
    val state by viewModel.uiState.collectAsStateWithLifecycle()
    val colors = LocalOmegaColors.current
    // Saving the list state with LazyListState.Saver keeps the scroll position across
    // configuration changes and saved-state restoration, not just across recompositions.
    val listState: LazyListState = rememberSaveable(saver = LazyListState.Saver) { LazyListState() }

    Column(
        modifier = modifier
            .fillMaxSize()
            .background(colors.bg),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // The query comes back from the view model state, so typed text only appears once
        // onQueryChange has updated uiState.
        SearchHeader(
            query = state.query,
            onQueryChange = viewModel::onQueryChange,
            onRefresh = viewModel::refresh,
            refreshing = state.loading,
        )
        // The error line sits between the header and the list and takes no space when error is
        // null.
        state.error?.let { error ->
            Text(
                error,
                color = colors.danger,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp, vertical = 8.dp),
                style = MaterialTheme.typography.bodySmall,
            )
        }
        // weight(1f) gives the list whatever height is left after the header and any error line,
        // so it scrolls inside that space.
        DirectoryList(
            rooms = state.visibleRooms,
            query = state.query,
            loading = state.loading,
            pendingRoomTxids = state.pendingRoomTxids,
            listState = listState,
            onJoinToggle = viewModel::onJoinToggle,
            modifier = Modifier.weight(1f),
        )
    }
}

@Composable
private fun SearchHeader(
    query: String,
    onQueryChange: (String) -> Unit,
    onRefresh: () -> Unit,
    refreshing: Boolean,
) {
    val colors = LocalOmegaColors.current
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(16.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        TextField(
            value = query,
            onValueChange = onQueryChange,
            modifier = Modifier
                .weight(1f)
                .border(1.dp, colors.border, RoundedCornerShape(8.dp)),
            textStyle = TextStyle(
                color = colors.text,
                fontSize = 12.sp,
                fontFamily = fontMono,
                letterSpacing = 0.06.em,
            ),
            placeholder = {
                Text(
                    "Search rooms or txid",
                    color = colors.textDim,
                    fontSize = 12.sp,
                    fontFamily = fontMono,
                    letterSpacing = 0.06.em,
                )
            },
            shape = RoundedCornerShape(8.dp),
            colors = TextFieldDefaults.colors(
                focusedTextColor = colors.text,
                unfocusedTextColor = colors.text,
                focusedContainerColor = colors.surface2,
                unfocusedContainerColor = colors.surface2,
                disabledContainerColor = colors.surface2,
                cursorColor = colors.accent,
                focusedIndicatorColor = Color.Transparent,
                unfocusedIndicatorColor = Color.Transparent,
            ),
            singleLine = true,
        )
        // The button is disabled while state.loading is true, so a second refresh cannot be
        // started until the current load clears the flag.
        Button(
            onClick = onRefresh,
            enabled = !refreshing,
            colors = ButtonDefaults.buttonColors(
                containerColor = colors.accent,
                contentColor = colors.accentFg,
            ),
        ) {
            Text(
                if (refreshing) "Refreshing" else "Refresh",
                fontSize = 11.sp,
                fontFamily = fontMono,
                letterSpacing = 0.04.em,
            )
        }
    }
}

@Composable
private fun DirectoryList(
    modifier: Modifier = Modifier,
    rooms: List<DirectoryRoom>,
    query: String,
    loading: Boolean,
    pendingRoomTxids: Set<String>,
    listState: LazyListState,
    onJoinToggle: (DirectoryRoom) -> Unit,
) {
    val colors = LocalOmegaColors.current
    // With no rooms the list shows a spinner while loading. Otherwise it shows a message that
    // depends on whether a query is typed. The early return skips the LazyColumn entirely.
    if (rooms.isEmpty()) {
        Box(
            modifier = modifier.fillMaxSize(),
            contentAlignment = Alignment.Center,
        ) {
            if (loading) {
                CircularProgressIndicator(
                    color = colors.accent,
                )
            } else {
                Text(
                    if (query.isBlank()) {
                        "No public rooms discovered yet."
                    } else {
                        "No public rooms match that search."
                    },
                    color = colors.textMuted,
                    style = MaterialTheme.typography.bodyMedium,
                )
            }
        }
        return
    }

    LazyColumn(
        modifier = modifier.fillMaxSize(),
        state = listState,
    ) {
        // Items are keyed by txid, so each txid must be unique in rooms, because Compose rejects
        // duplicate keys. The txid is lowercased before the pending lookup, so the set must hold
        // lowercase txids to match. For example, "AB12" is found only if "ab12" is in the set.
        items(rooms, key = { it.txid }) { room ->
            RoomCard(
                room = room,
                joinInFlight = room.txid.lowercase() in pendingRoomTxids,
                onJoinToggle = { onJoinToggle(room) },
            )
        }
    }
}

@Composable
private fun RoomCard(
    room: DirectoryRoom,
    joinInFlight: Boolean,
    onJoinToggle: () -> Unit,
) {
    val colors = LocalOmegaColors.current
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .drawBehind {
                // 1dp bottom border using colors.border
                drawLine(
                    color = colors.border,
                    start = Offset(0f, size.height),
                    end = Offset(size.width, size.height),
                    strokeWidth = 1.dp.toPx(),
                )
            }
            .padding(14.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        Row(
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(
                "#" + room.name,
                modifier = Modifier.weight(1f),
                color = colors.text,
                style = MaterialTheme.typography.titleMedium,
            )
            JoinButton(
                joined = room.joined,
                canJoin = room.isOpen,
                inFlight = joinInFlight,
                onClick = onJoinToggle,
            )
        }
        Text(
            room.topic,
            color = colors.textMuted,
            fontFamily = fontMono,
            style = MaterialTheme.typography.bodySmall,
        )
        FlagRow(room)
    }
}

@Composable
private fun JoinButton(
    joined: Boolean,
    canJoin: Boolean,
    inFlight: Boolean,
    onClick: () -> Unit,
) {
    val colors = LocalOmegaColors.current
    // Branch order matters because joined is checked before canJoin. A joined room that is also
    // open shows Leave rather than Join. For example, joined=false, canJoin=true, inFlight=true
    // gives "Joining...". joined=false with canJoin=false always gives "Invite", whatever inFlight
    // is.
    val label = when {
        joined && inFlight -> "Leaving..."
        joined -> "Leave"
        canJoin && inFlight -> "Joining..."
        canJoin -> "Join"
        else -> "Invite"
    }
    // An invite-only room the user has not joined never enables the button, so its "Invite" label
    // is informational only. Any in-flight request also disables the button, which stops repeat
    // taps. For example, joined=true, inFlight=false is enabled. joined=false, canJoin=false is
    // disabled.
    val enabled = !inFlight && (joined || canJoin)
    Button(
        onClick = onClick,
        enabled = enabled,
        shape = RoundedCornerShape(10.dp),
        colors = ButtonDefaults.buttonColors(
            containerColor = if (joined) Color.Transparent else colors.accent,
            contentColor = if (joined) colors.textMuted else colors.accentFg,
            disabledContainerColor = colors.surface2,
            disabledContentColor = colors.textDim,
        ),
        border = if (joined) {
            BorderStroke(1.dp, colors.borderStrong)
        } else {
            null
        },
    ) {
        Text(
            label.uppercase(),
            fontSize = 10.sp,
            fontWeight = FontWeight.Medium,
            fontFamily = fontMono,
            letterSpacing = 0.08.em,
        )
    }
}

@Composable
private fun FlagRow(room: DirectoryRoom) {
    Row(
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Exactly one of open or invite-only is shown because both depend on isOpen. Only the open
        // chip passes isOpen=true to get the accent styling. Moderated is added on its own, and
        // the retention chip always shows. For example, retentionDays = 30 renders as "30D TTL"
        // after FlagChip uppercases it.
        if (room.isOpen) FlagChip("open", isOpen = true)
        if (room.isModerated) FlagChip("moderated")
        if (!room.isOpen) FlagChip("invite-only")
        FlagChip("${room.retentionDays}d ttl")
    }
}

@Composable
private fun FlagChip(label: String, isOpen: Boolean = false) {
    val colors = LocalOmegaColors.current
    // The isOpen flag only picks colors: the soft accent background with accent text, or the
    // neutral chip background with muted text.
    val bg = if (isOpen) colors.accentSoft else colors.chip
    val fg = if (isOpen) colors.accent else colors.textMuted
    Box(
        modifier = Modifier
            .background(bg, RoundedCornerShape(10.dp))
            .padding(horizontal = 8.dp, vertical = 4.dp),
        contentAlignment = Alignment.TopStart,
    ) {
        Text(
            label.uppercase(),
            color = fg,
            fontSize = 10.sp,
            fontFamily = fontMono,
            letterSpacing = 0.08.em,
        )
    }
}
