/*
 * Shows one property listing in a modal dialog whose card is capped in height and scrolls inside.
 * The listing is turned once into a PropertyDetailContent by toPropertyDetailContent, which passes
 * every shown field through sanitizePlainText with a length argument taken from the constants at
 * the end. The dialog renders that content: title, badges, optional location, description and
 * seller address. The copy button hands the same content to copySellerAddress. Both the Close
 * button and a dismissal from outside go through the caller's onDismissRequest, so the caller
 * decides whether the dialog disappears.
 */
package org.zenvovan.messenger.ui.marketplace

import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.selection.SelectionContainer
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ClipboardManager
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import org.zenvovan.messenger.ui.theme.fontMono

/**
 * The opt-in is needed because FlowRow, used for the badges, is marked with ExperimentalLayoutApi.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun PropertyListingDetailDialog(
    listing: Listing,
    onDismissRequest: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val clipboardManager = LocalClipboardManager.current
    val context = LocalContext.current
    // Keyed on listing, so the sanitizing runs again only when a different, unequal listing is
    // passed; ordinary recompositions reuse the cached content.
    val content = remember(listing) { listing.toPropertyDetailContent() }

    Dialog(onDismissRequest = onDismissRequest) {
        Card(
            modifier = modifier
                .fillMaxWidth()
                .heightIn(max = 640.dp),
            shape = MaterialTheme.shapes.extraLarge,
            colors = CardDefaults.cardColors(
                containerColor = MaterialTheme.colorScheme.surface,
            ),
        ) {
            // Padding comes after verticalScroll in the chain, so the 20 dp inset lies inside the
            // scrolling area and scrolls with the text.
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .verticalScroll(rememberScrollState())
                    .padding(20.dp),
                verticalArrangement = Arrangement.spacedBy(14.dp),
            ) {
                Text(
                    text = content.title,
                    style = MaterialTheme.typography.headlineSmall,
                    fontWeight = FontWeight.SemiBold,
                )

                // FlowRow moves badges onto a new line when the three labels do not fit across the
                // card width.
                FlowRow(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    PropertyMapBadge(label = content.priceLabel)
                    PropertyMapBadge(label = content.ttlLabel)
                    // This badge is a fixed category label and does not come from the listing.
                    PropertyMapBadge(label = MarketCategory.Properties.label)
                }

                // The whole Location block, heading included, is skipped when the listing has no
                // location or that location has no label.
                content.location?.let { location ->
                    Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                        Text(
                            text = "Location",
                            style = MaterialTheme.typography.labelLarge,
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                        )
                        Text(
                            text = location,
                            style = MaterialTheme.typography.bodyLarge,
                        )
                    }
                }

                Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                    Text(
                        text = "Property description",
                        style = MaterialTheme.typography.labelLarge,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                    Text(
                        text = content.summary,
                        style = MaterialTheme.typography.bodyLarge,
                    )
                }

                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    Text(
                        text = "SMSG address",
                        style = MaterialTheme.typography.labelLarge,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                    // Lets the user select the address by hand; the button below copies it in one
                    // step.
                    SelectionContainer {
                        Text(
                            text = content.sellerAddress,
                            style = MaterialTheme.typography.bodyLarge,
                            fontFamily = fontMono,
                        )
                    }
                    // The lambda uses the content remembered above, so the copied text matches
                    // what is displayed.
                    OutlinedButton(
                        onClick = { copySellerAddress(clipboardManager, content, context) },
                        modifier = Modifier.fillMaxWidth(),
                    ) {
                        Text("Copy SMSG address")
                    }
                }

                Row(
                    modifier = Modifier.fillMaxWidth(),
                    verticalAlignment = Alignment.Top,
                    horizontalArrangement = Arrangement.spacedBy(12.dp),
                ) {
                    // With only one child, weight(1f) makes the Close button span the whole row.
                    Button(
                        modifier = Modifier.weight(1f),
                        onClick = onDismissRequest,
                    ) {
                        Text("Close")
                    }
                }
            }
        }
    }
}

/**
 * Price and TTL labels are built as strings first and then capped at 48 like the other fields; for
 * example, priceOmega 250 and ttlDays 30 give "250 OMEGA" and "30d TTL" before sanitizing.
 */
private fun Listing.toPropertyDetailContent(): PropertyDetailContent {
    return PropertyDetailContent(
        title = title.sanitizePlainText(DETAIL_TITLE_MAX_LENGTH),
        summary = summary.sanitizePlainText(DETAIL_SUMMARY_MAX_LENGTH),
        location = location?.label?.sanitizePlainText(DETAIL_LOCATION_MAX_LENGTH),
        sellerAddress = sellerAddress.sanitizePlainText(DETAIL_ADDRESS_MAX_LENGTH),
        priceLabel = "$priceOmega OMEGA".sanitizePlainText(48),
        ttlLabel = "${ttlDays}d TTL".sanitizePlainText(48),
    )
}

private fun copySellerAddress(
    clipboardManager: ClipboardManager,
    content: PropertyDetailContent,
    context: Context,
) {
    // Copies the sanitized address, which is the same text shown above, not the raw sellerAddress.
    clipboardManager.setText(AnnotatedString(content.sellerAddress))
    // The context comes from LocalContext, read during composition, because a Toast cannot be
    // shown from the click lambda without one.
    Toast.makeText(context, "SMSG address copied", Toast.LENGTH_SHORT).show()
}

/**
 * Length arguments passed to sanitizePlainText for each field; price and TTL use the literal 48
 * instead.
 */
private const val DETAIL_TITLE_MAX_LENGTH = 160
private const val DETAIL_SUMMARY_MAX_LENGTH = 1_200
private const val DETAIL_LOCATION_MAX_LENGTH = 120
private const val DETAIL_ADDRESS_MAX_LENGTH = 128
