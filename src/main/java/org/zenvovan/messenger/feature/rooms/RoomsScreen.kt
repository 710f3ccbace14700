/*
 * Renders the joined-rooms screen from a view model's UI state. RoomsScreen collects uiState, then
 * shows a header, any error text, and one body: a spinner, an empty-state message, or a lazily
 * built list of RoomRow items. The loading flag decides which body appears and disables the
 * header's refresh button, which calls the view model's refresh. Each row shows the room name, a
 * visibility pill from visibilityLabel, an optional expired pill, the topic, a retention summary
 * and a relative time. RoomPill falls back to tinted primary theme colors when none are passed.
 */
package org.zenvovan.messenger.feature.rooms

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle

@Composable
fun RoomsScreen(
  modifier: Modifier = Modifier,
  viewModel: RoomsViewModel = hiltViewModel(),
) {
  // collectAsStateWithLifecycle collects only while the lifecycle is at least STARTED, so state
  // read here reflects the latest emission once the screen is visible again.
  val state by viewModel.uiState.collectAsStateWithLifecycle()
  // Hoisting the list state here, outside the when branches, keeps the scroll position when the
  // body switches to the spinner or empty state and back; the saver also restores it after
  // configuration changes.
  val listState = rememberSaveable(saver = LazyListState.Saver) {
    LazyListState()
  }
  Column(
    modifier = modifier.fillMaxSize(),
  ) {
    RoomsHeader(
      loading = state.loading,
      onRefresh = viewModel::refresh,
    )
    HorizontalDivider()
    // Error text is independent of the rooms list, so an error and a previously loaded list can be
    // visible together.
    state.error?.let { error ->
      Text(
        text = error,
        modifier = Modifier
          .fillMaxWidth()
          .padding(horizontal = 16.dp, vertical = 8.dp),
        color = MaterialTheme.colorScheme.error,
        style = MaterialTheme.typography.bodySmall,
      )
    }
    // The thin bar shows only when rooms already exist; with an empty list the full-screen spinner
    // covers loading instead, so the two indicators never appear together.
    if (state.loading && state.rooms.isNotEmpty()) {
      LinearProgressIndicator(modifier = Modifier.fillMaxWidth())
    }
    when {
      // Branch order matters: loading must be checked before emptiness. For example, rooms=[] with
      // loading=true shows the spinner, rooms=[] with loading=false shows the empty message, and
      // any non-empty list shows rows whether or not loading is true.
      state.rooms.isEmpty() && state.loading -> RoomsLoadingState(Modifier.fillMaxSize())
      state.rooms.isEmpty() -> RoomsEmptyState(Modifier.fillMaxSize())
      else -> LazyColumn(
        modifier = Modifier.fillMaxSize(),
        state = listState,
      ) {
        // Keys come from txid, so each room's txid must be unique within the list, because
        // LazyColumn rejects duplicate keys. The single constant contentType lets every row share
        // one reuse pool.
        items(
          items = state.rooms,
          key = { it.txid },
          contentType = { "room_summary" },
        ) { room ->
          RoomRow(room)
        }
      }
    }
  }
}

@Composable
private fun RoomsHeader(
  loading: Boolean,
  onRefresh: () -> Unit,
) {
  Row(
    modifier = Modifier
      .fillMaxWidth()
      .padding(horizontal = 16.dp, vertical = 12.dp),
    verticalAlignment = Alignment.CenterVertically,
  ) {
    // weight(1f) makes the title column take the leftover width, which pushes the refresh button
    // to the end of the row.
    Column(modifier = Modifier.weight(1f)) {
      Text(
        text = "HuB",
        style = MaterialTheme.typography.titleLarge,
        fontWeight = FontWeight.SemiBold,
      )
      Text(
        text = "Joined rooms, sorted by latest activity.",
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        style = MaterialTheme.typography.bodySmall,
      )
    }
    // Disabling the button while loading is true stops this button from calling refresh again
    // until loading clears; the label switches to match.
    TextButton(
      onClick = onRefresh,
      enabled = !loading,
    ) {
      Text(text = if (loading) "Refreshing" else "Refresh")
    }
  }
}

@Composable
private fun RoomsLoadingState(modifier: Modifier = Modifier) {
  Box(
    modifier = modifier.padding(24.dp),
    contentAlignment = Alignment.Center,
  ) {
    Column(
      verticalArrangement = Arrangement.spacedBy(12.dp),
      horizontalAlignment = Alignment.CenterHorizontally,
    ) {
      CircularProgressIndicator()
      Text(
        text = "Loading joined rooms…",
        style = MaterialTheme.typography.bodySmall,
      )
    }
  }
}

@Composable
private fun RoomsEmptyState(modifier: Modifier = Modifier) {
  Box(
    modifier = modifier.padding(24.dp),
    contentAlignment = Alignment.Center,
  ) {
    Column(
      verticalArrangement = Arrangement.spacedBy(6.dp),
      horizontalAlignment = Alignment.CenterHorizontally,
    ) {
      Text(
        text = "No joined rooms yet",
        style = MaterialTheme.typography.titleMedium,
        fontWeight = FontWeight.SemiBold,
      )
      Text(
        text = "Join open rooms from BrowsE to populate this list.",
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        style = MaterialTheme.typography.bodySmall,
      )
    }
  }
}

@Composable
internal fun RoomRow(room: RoomSummary) {
  Row(
    modifier = Modifier
      .fillMaxWidth()
      .padding(16.dp),
    verticalAlignment = Alignment.CenterVertically,
  ) {
    Box(
      modifier = Modifier
        .size(42.dp)
        .clip(RoundedCornerShape(10.dp))
        .background(MaterialTheme.colorScheme.surfaceVariant),
      contentAlignment = Alignment.Center,
    ) {
      Text(
        text = "#",
        color = MaterialTheme.colorScheme.primary,
        style = MaterialTheme.typography.titleMedium,
      )
    }
    Spacer(Modifier.width(12.dp))
    // The weighted column fills the space between the fixed 42dp icon and the time column, which
    // keeps the relative time aligned at the end.
    Column(modifier = Modifier.weight(1f)) {
      Row(verticalAlignment = Alignment.CenterVertically) {
        Text(
          text = "#" + room.name,
          style = MaterialTheme.typography.bodyLarge,
          fontWeight = FontWeight.Medium,
        )
        Spacer(Modifier.width(6.dp))
        // Every row gets a visibility pill; the expired pill is added after it only when isExpired
        // is true, and it passes both colors so it is tinted with the error color instead of
        // primary.
        RoomPill(visibilityLabel(room.visibility))
        if (room.isExpired) {
          Spacer(Modifier.width(6.dp))
          RoomPill(
            label = "EXPIRED",
            backgroundColor = MaterialTheme.colorScheme.error.copy(alpha = 0.12f),
            textColor = MaterialTheme.colorScheme.error,
          )
        }
      }
      // The topic and the retention summary are each limited to one line, so longer text is cut
      // off rather than making the row taller.
      Text(
        text = room.topic,
        modifier = Modifier.padding(top = 2.dp),
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        fontFamily = FontFamily.Monospace,
        maxLines = 1,
        style = MaterialTheme.typography.labelSmall,
      )
      Text(
        text = room.retentionSummary,
        modifier = Modifier.padding(top = 2.dp),
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        maxLines = 1,
        style = MaterialTheme.typography.bodySmall,
      )
    }
    Column(horizontalAlignment = Alignment.End) {
      Text(
        text = room.relative,
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        style = MaterialTheme.typography.labelSmall,
      )
    }
  }
}

@Composable
private fun RoomPill(
  label: String,
  modifier: Modifier = Modifier,
  backgroundColor: Color? = null,
  textColor: Color? = null,
) {
  // Without explicit colors the pill uses a tinted primary theme color.
  val resolvedBackgroundColor =
    backgroundColor ?: MaterialTheme.colorScheme.primary.copy(alpha = 0.12f)
  val resolvedTextColor = textColor ?: MaterialTheme.colorScheme.primary
  // Clipping to CircleShape on a box wider than it is tall gives the pill fully rounded ends.
  Box(
    modifier = modifier
      .clip(CircleShape)
      .background(resolvedBackgroundColor)
      .padding(horizontal = 8.dp, vertical = 3.dp),
    contentAlignment = Alignment.TopStart,
  ) {
    Text(
      text = label,
      color = resolvedTextColor,
      style = MaterialTheme.typography.labelSmall,
    )
  }
}

/**
 * The when has no else branch, so it is exhaustive over the enum; adding a new Visibility constant
 * will stop this from compiling until that constant gets a label.
 */
private fun visibilityLabel(visibility: RoomSummary.Visibility): String = when (visibility) {
  RoomSummary.Visibility.PUBLIC -> "OPEN"
  RoomSummary.Visibility.PUBLIC_MODERATED -> "OPEN+MOD"
  RoomSummary.Visibility.INVITE_ONLY -> "INVITE"
}
