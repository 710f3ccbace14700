package org.zenvovan.messenger.ui.marketplace

import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.ViewList
import androidx.compose.material.icons.outlined.Map
import androidx.compose.material3.Icon
import androidx.compose.material3.SegmentedButton
import androidx.compose.material3.SegmentedButtonDefaults
import androidx.compose.material3.SingleChoiceSegmentedButtonRow
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.stateDescription
import androidx.compose.ui.unit.dp

/**
 * Spoken as each segment's stateDescription, alongside the Tab role.
 */
private const val selectedStateLabel = "Selected"
private const val notSelectedStateLabel = "Not selected"

private val viewModeOptions = listOf(
    ViewModeOption(
        mode = MarketplaceViewMode.LIST,
        label = "List",
        accessibilityLabel = "List view",
        icon = Icons.AutoMirrored.Outlined.ViewList,
    ),
    ViewModeOption(
        mode = MarketplaceViewMode.MAP,
        label = "Map",
        accessibilityLabel = "Map view",
        icon = Icons.Outlined.Map,
    ),
)

/**
 * List and Map are rendered as a single-choice segmented button row, where the selected
 * segment is read directly from [mode] so only one segment can be selected at a time.
 * Each segment exposes tab semantics — [Role.Tab] with a content description and a
 * selected/not-selected state description — so selectedness is conveyed beyond colour alone.
 *
 * The segments are rendered disabled, so [onModeChange] is not reached from user input.
 */
@Composable
fun ViewModeToggle(
    mode: MarketplaceViewMode,
    onModeChange: (MarketplaceViewMode) -> Unit,
    modifier: Modifier = Modifier,
) {
    SingleChoiceSegmentedButtonRow(
        modifier = modifier.padding(horizontal = 16.dp, vertical = 8.dp),
    ) {
        // The index and list size choose each segment's shape, so the first and last segments get
        // the rounded outer corners. List order is display order.
        viewModeOptions.forEachIndexed { index, option ->
            val selected = when (option.mode) {
                // A segment is selected when its mode equals [mode]. Each mode appears once in
                // [viewModeOptions], so at most one segment is selected.
                mode -> true
                else -> false
            }
            SegmentedButton(
                selected = selected,
                onClick = {
                    if (!selected) {
                        // Tapping the segment that is already selected does not call back, so
                        // callers only hear of real changes.
                        onModeChange(option.mode)
                    }
                },
                shape = SegmentedButtonDefaults.itemShape(index, viewModeOptions.size),
                modifier = Modifier.semantics {
                    role = Role.Tab
                    // The icon's description is null, so this label and the text name the segment,
                    // not the icon.
                    contentDescription = option.accessibilityLabel
                    stateDescription = when (selected) {
                        true -> selectedStateLabel
                        false -> notSelectedStateLabel
                    }
                },
                // Segments are disabled; selectedness is independent of enablement and is
                // conveyed above via the Role.Tab + stateDescription semantics.
                enabled = false,
                icon = {
                    Icon(imageVector = option.icon, contentDescription = null)
                },
                label = {
                    Text(option.label)
                },
            )
        }
    }
}
