package org.zenvovan.messenger.ui.wallet

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.em
import androidx.compose.ui.unit.sp
import org.zenvovan.messenger.ui.theme.fontMono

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
