/*
 * Renders a wallet screen in Compose: a bordered balance card, a row of Send and Receive buttons,
 * a divider, a "RECENT" heading and a lazy list of transaction rows. WalletScreen always passes
 * the file-level emptySnapshot down, so the balances show 0.00 and the list has no rows. Each
 * composable reads its own colors from LocalOmegaColors, so all of them must run inside a
 * composition that provides it. TxRow picks its arrow glyph, amount sign and colors from the
 * transaction's direction alone.
 */
package org.zenvovan.messenger.ui.wallet

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.em
import androidx.compose.ui.unit.sp
import org.zenvovan.messenger.ui.theme.LocalOmegaColors
import org.zenvovan.messenger.ui.theme.fontMono
import org.zenvovan.messenger.ui.theme.omegaTypography

/**
 * Zero balances and an empty transaction list. This is the only data WalletScreen hands to
 * BalanceSection and the LazyColumn.
 */
private val emptySnapshot = WalletSnapshotUi(
    confirmed = 0.0,
    unconfirmed = 0.0,
    lockedInEscrow = 0.0,
    transactions = emptyList(),
)

/**
 * Wallet main screen: balance, action row, transaction list.
 *
 * Pure presentation — no business logic.
 */
@Composable
fun WalletScreen(
    modifier: Modifier = Modifier,
) {
    val colors = LocalOmegaColors.current
    // The caller's modifier comes first in the chain, so its padding or size settings apply before
    // fillMaxSize and the background color are added.
    Column(
        modifier
            .fillMaxSize()
            .background(colors.bg),
    ) {
        // The order of the children sets the top-to-bottom order on screen: balance card, buttons,
        // divider, heading, then the list.
        BalanceSection(emptySnapshot)
        ActionRow()
        HorizontalDivider(color = colors.border)
        Text(
            text = "RECENT",
            color = colors.textMuted,
            fontSize = 11.sp,
            fontFamily = fontMono,
            letterSpacing = 0.1.em,
            modifier = Modifier.padding(16.dp),
        )
        // Other children of the Column are measured first, so fillMaxSize here takes only the
        // height they leave.
        LazyColumn(Modifier.fillMaxSize()) {
            // Keying by id ties each row's composition state to its transaction when the list
            // changes. Ids must be unique within the list, because Compose's lazy lists reject
            // duplicate keys at runtime. The single contentType lets every row reuse the same
            // slots.
            items(
                items = emptySnapshot.transactions,
                key = { it.id },
                contentType = { "wallet_tx" },
            ) { tx ->
                TxRow(tx)
                // A divider follows every row, including the last one.
                HorizontalDivider(color = colors.border)
            }
        }
    }
}

/**
 * Shows three amounts from the snapshot, each rounded to two decimals.
 */
@Composable
private fun BalanceSection(
    snapshot: WalletSnapshotUi,
) {
    val colors = LocalOmegaColors.current
    Column(
        Modifier
            .fillMaxWidth()
            .background(colors.surface)
            .border(BorderStroke(1.dp, colors.border))
            .padding(start = 20.dp, end = 20.dp, top = 24.dp, bottom = 20.dp),
    ) {
        Text(
            text = "CONFIRMED BALANCE",
            color = colors.textMuted,
            fontSize = 11.sp,
            fontFamily = fontMono,
            letterSpacing = 0.1.em,
        )
        Spacer(Modifier.height(8.dp))
        // String.format uses the default locale, so the decimal separator can vary. For example,
        // 3.14159 becomes "3.14 OMEGA" in an English locale and "3,14 OMEGA" in a German one.
        Text(
            text = "${"%.2f".format(snapshot.confirmed)} OMEGA",
            color = colors.text,
            style = omegaTypography.displaySmall,
        )
        Spacer(Modifier.height(6.dp))
        // Two amounts are joined into one line. For example, unconfirmed 1.5 and escrow 0.0 give
        // "+ 1.50 unconfirmed · 0.00 locked in escrow".
        Text(
            text = "+ ${"%.2f".format(snapshot.unconfirmed)} unconfirmed · " +
                "${"%.2f".format(snapshot.lockedInEscrow)} locked in escrow",
            color = colors.textDim,
            fontSize = 11.sp,
            fontFamily = fontMono,
            letterSpacing = 0.04.em,
        )
    }
}

@Composable
private fun ActionRow() {
    val colors = LocalOmegaColors.current
    Row(
        Modifier.fillMaxWidth().padding(14.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        // weight(1f) on both buttons splits the row width evenly after the 8dp gap and the 14dp
        // padding.
        Button(
            onClick = {},
            modifier = Modifier.weight(1f).height(48.dp),
            shape = RoundedCornerShape(12.dp),
            colors = ButtonDefaults.buttonColors(
                containerColor = colors.accent,
                contentColor = colors.accentFg,
            ),
        ) { Text("↑ Send") }
        Button(
            onClick = {},
            modifier = Modifier.weight(1f).height(48.dp),
            shape = RoundedCornerShape(12.dp),
            colors = ButtonDefaults.buttonColors(
                containerColor = colors.surface,
                contentColor = colors.text,
            ),
            border = BorderStroke(1.dp, colors.borderStrong),
        ) { Text("↓ Receive") }
    }
    // ActionRow has no container of its own around the Spacer, so the Spacer lands in the caller's
    // Column and adds an 8dp gap below the buttons.
    Spacer(Modifier.height(8.dp))
}

/**
 * One row in the recent-transactions list.
 */
@Composable
private fun TxRow(tx: WalletTxUi) {
    val colors = LocalOmegaColors.current
    // Only IN counts as incoming. Any other direction value gets the outgoing glyph, the minus
    // sign and the plain text color.
    val isIn = tx.direction == WalletTxUi.Direction.IN
    Row(
        Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Direction glyph.
        Box(
            Modifier
                .size(36.dp)
                .clip(RoundedCornerShape(8.dp))
                .background(colors.accentSoft)
                .border(1.dp, colors.border, RoundedCornerShape(8.dp)),
            contentAlignment = Alignment.Center,
        ) {
            val glyph = if (isIn) "↓" else "↑"
            Text(
                text = glyph,
                color = if (isIn) colors.accent else colors.textMuted,
                fontSize = 16.sp,
                fontFamily = fontMono,
            )
        }
        Spacer(Modifier.width(12.dp))
        // weight(1f) gives the note and counterparty column whatever width the 36dp glyph box and
        // the amount column leave, which pushes the amounts to the right edge.
        Column(Modifier.weight(1f)) {
            Text(
                text = tx.note,
                color = colors.text,
                fontSize = 14.sp,
                fontWeight = FontWeight.Medium,
            )
            Text(
                text = tx.counterparty,
                color = colors.textMuted,
                fontSize = 11.sp,
                fontFamily = fontMono,
                letterSpacing = 0.04.em,
            )
        }
        Column(horizontalAlignment = Alignment.End) {
            // The sign comes from the direction, not from the amount. For example, an outgoing
            // amountOmega of 2.5 renders as "-2.50 OMEGA" and an incoming one as "+2.50 OMEGA" in
            // the accent color.
            Text(
                text = "${if (isIn) "+" else "-"}${"%.2f".format(tx.amountOmega)} OMEGA",
                color = if (isIn) colors.accent else colors.text,
                fontSize = 14.sp,
                fontFamily = fontMono,
            )
            // tx.relative is shown as given, with no formatting applied here.
            Text(
                text = tx.relative,
                color = colors.textDim,
                fontSize = 10.sp,
                fontFamily = fontMono,
                letterSpacing = 0.04.em,
            )
        }
    }
}

// Button content showing the "SEND" label.
internal val SendButtonLabel: @Composable RowScope.() -> Unit = {
    Text(
        text = "SEND",
        fontSize = 12.sp,
        fontWeight = FontWeight.Medium,
        fontFamily = fontMono,
        letterSpacing = 0.08.em,
    )
}

// Button content showing the "RECEIVE" label.
internal val ReceiveButtonLabel: @Composable RowScope.() -> Unit = {
    Text(
        text = "RECEIVE",
        fontSize = 12.sp,
        fontWeight = FontWeight.Medium,
        fontFamily = fontMono,
        letterSpacing = 0.08.em,
    )
}
