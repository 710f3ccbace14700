/*
 * Renders a public chat screen with a banner, a scrolling message list and a composer with a
 * cooldown bar. TrollboxScreen collects the view model's UI state, calls start when it enters
 * composition and stop when it leaves, and passes messages to TrollboxStream and the input, error,
 * sending and cooldown fields to TrollboxComposer. Edits and sends go back through the view
 * model's callbacks. The composer decides whether sending is allowed from the normalized body, the
 * length limit, a ticking cooldown countdown and the sending flag. The Enter key, the IME send
 * action and the button all use that one decision. The stream follows new messages only while the
 * user is near the bottom.
 */
package org.zenvovan.messenger.feature.trollbox

import android.view.KeyEvent
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.em
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.delay
import org.zenvovan.messenger.ui.common.Identicon
import org.zenvovan.messenger.ui.common.shortAddr
import org.zenvovan.messenger.ui.theme.LocalOmegaColors
import org.zenvovan.messenger.ui.theme.fontMono

@Composable
fun TrollboxScreen(
    modifier: Modifier = Modifier,
    viewModel: TrollboxViewModel = hiltViewModel(),
) {
    // Collection follows the lifecycle, so state updates pause while the screen is below the
    // started state and resume afterwards.
    val state by viewModel.uiState.collectAsStateWithLifecycle()
    val colors = LocalOmegaColors.current

    // Keyed on the view model instance, so start runs once per instance. If the instance changes,
    // the old one is stopped before the new one starts, and leaving composition always pairs start
    // with stop.
    DisposableEffect(viewModel) {
        viewModel.start()
        onDispose { viewModel.stop() }
    }

    Column(
        modifier = modifier
            .fillMaxSize()
            .background(colors.bg)
    ) {
        BannerRow()
        // The weight gives the stream all height left between banner and composer; centering
        // matters only for the spinner and the empty-state text.
        Box(modifier = Modifier.fillMaxWidth().weight(1f), contentAlignment = Alignment.Center) {
            TrollboxStream(
                messages = state.messages,
                loading = state.loading,
            )
        }
        TrollboxComposer(
            input = state.input,
            error = state.error,
            sending = state.sending,
            cooldownUntilMs = state.cooldownUntilMs,
            onInputChanged = viewModel::onInputChanged,
            onSend = viewModel::send,
        )
    }
}

@Composable
private fun BannerRow() {
    val colors = LocalOmegaColors.current
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(colors.surface)
            .drawBehind {
                // Drawn behind the content and before padding, so size covers the whole row and
                // the 1dp line sits on its bottom edge as a divider.
                drawLine(
                    color = colors.border,
                    start = Offset(0f, size.height),
                    end = Offset(size.width, size.height),
                    strokeWidth = 1.dp.toPx(),
                )
            }
            .padding(horizontal = 16.dp, vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        // A 7dp accent dot whose accent-tinted shadow gives it a glow.
        Box(
            modifier = Modifier
                .size(7.dp)
                .shadow(8.dp, CircleShape, ambientColor = colors.accent, spotColor = colors.accent)
                .background(colors.accent, CircleShape)
        )
        Text(
            "PUBLIC · EPHEMERAL · 24H TTL",
            color = colors.textMuted,
            fontSize = 9.sp,
            fontFamily = fontMono,
            letterSpacing = 0.04.em,
        )
        // The weighted spacer takes the free width and pushes the second label to the row's end.
        Spacer(modifier = Modifier.weight(1f))
        Text(
            "⚠ ADDRESS VISIBLE",
            color = colors.textMuted,
            fontSize = 9.sp,
            fontFamily = fontMono,
            letterSpacing = 0.04.em,
        )
    }
}

@Composable
private fun TrollboxStream(
    messages: List<TrollboxMessage>,
    loading: Boolean,
    modifier: Modifier = Modifier,
) {
    val colors = LocalOmegaColors.current
    // Remembered once and shared by every row, so the formatter is not rebuilt on each
    // recomposition; the locale is fixed when it is first created.
    val timeFormat = remember { SimpleDateFormat("HH:mm", Locale.getDefault()) }
    // Saved with LazyListState.Saver, so the scroll position survives configuration changes and
    // state restoration.
    val listState = rememberSaveable(saver = LazyListState.Saver) { LazyListState() }
    // derivedStateOf reads layoutInfo on every scroll but notifies readers only when the
    // near-bottom answer flips.
    val shouldAutoScroll by remember(listState) {
        derivedStateOf { isNearBottom(listState) }
    }

    // The spinner shows only while there is nothing to display; once messages exist, loading is
    // ignored and the list stays visible.
    if (messages.isEmpty() && loading) {
        CircularProgressIndicator(modifier = modifier, color = colors.accent)
        return
    }
    if (messages.isEmpty()) {
        Text(
            text = "No trollbox messages yet.",
            modifier = modifier,
            color = colors.textMuted,
            fontSize = 12.sp,
            fontFamily = fontMono,
            letterSpacing = 0.04.em,
        )
        return
    }

    LazyColumn(
        modifier = modifier.fillMaxSize(),
        state = listState,
        contentPadding = PaddingValues(vertical = 4.dp),
        verticalArrangement = Arrangement.spacedBy(2.dp),
    ) {
        // Keying rows by id keeps each row's remembered state tied to its message as items shift.
        // Ids must be unique, because LazyColumn throws on a repeated key.
        items(
            items = messages,
            key = { it.id },
            contentType = { "trollbox_message" },
        ) { msg ->
            TrollboxRow(msg = msg, timeFormat = timeFormat)
        }
    }

    // Follow new messages only while the user is already near the bottom.
    val lastMessageId = messages.lastOrNull()?.id
    // Sits after the early returns, so it is composed only while the list is shown. It is keyed on
    // the last id and reruns whenever the tail message changes. With the two-item buffer, a reader
    // up to two items above the end is still pulled down.
    LaunchedEffect(lastMessageId) {
        if (messages.isNotEmpty() && shouldAutoScroll) {
            listState.animateScrollToItem(messages.lastIndex)
        }
    }
}

@Composable
private fun TrollboxComposer(
    input: String,
    error: String?,
    sending: Boolean,
    cooldownUntilMs: Long,
    onInputChanged: (String) -> Unit,
    onSend: () -> Unit,
) {
    val colors = LocalOmegaColors.current
    // A countdown that ticks on its own, so canSend flips back to true when the cooldown ends
    // without any new state from the view model.
    val remainingMs by rememberCooldownRemainingMs(cooldownUntilMs)
    // The validity and length checks use this normalized text, not the raw input that the counter
    // below measures.
    val normalizedBody = remember(input) { normalizeOutgoingTrollboxBody(input) }
    // All four conditions must hold. For example, a non-empty body within the limit with no send
    // in flight is still blocked while remainingMs is 1200, and it becomes sendable once the
    // countdown reaches 0.
    val canSend = remember(normalizedBody, remainingMs, sending) {
        normalizedBody.isNotEmpty() &&
            normalizedBody.length <= TROLLBOX_MAX_CHARS &&
            remainingMs <= 0L &&
            !sending
    }

    // Goes negative when the raw input is over the limit. If the limit were 256, a 230-character
    // input would leave 26 and show the warn colour, and 260 characters would give -4 and show
    // danger.
    val remainingChars = TROLLBOX_MAX_CHARS - input.length
    val counterColor = when {
        remainingChars < 0 -> colors.danger
        remainingChars < 40 -> colors.warn
        else -> colors.textDim
    }

    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(colors.surface)
            .drawBehind {
                // Same 1dp divider technique as the banner, drawn on the top edge at y = 0.
                drawLine(
                    color = colors.border,
                    start = Offset(0f, 0f),
                    end = Offset(size.width, 0f),
                    strokeWidth = 1.dp.toPx(),
                )
            }
            .padding(12.dp),
    ) {
        // The error line takes space only while an error is present.
        if (error != null) {
            Text(
                error,
                modifier = Modifier.padding(bottom = 6.dp),
                color = colors.danger,
                fontSize = 11.sp,
                fontFamily = fontMono,
                letterSpacing = 0.04.em,
            )
        }

        // Hardware Enter is intercepted in the preview pass, before the single-line field handles
        // it. The IME send action goes through the same canSend check, so neither path can bypass
        // the cooldown or the length rule.
        TextField(
            value = input,
            onValueChange = onInputChanged,
            modifier = Modifier
                .fillMaxWidth()
                .border(1.dp, colors.border, RoundedCornerShape(10.dp))
                .onPreviewKeyEvent { event ->
                    if (event.type == KeyEventType.KeyDown &&
                        event.nativeKeyEvent.keyCode == KeyEvent.KEYCODE_ENTER &&
                        canSend
                    ) {
                        // Returning true consumes the Enter key-down so the field does not also
                        // act on it.
                        onSend()
                        true
                    } else {
                        // When sending is not allowed, the key falls through to the field and
                        // other handlers unchanged.
                        false
                    }
                },
            placeholder = {
                Text(
                    "Say something…",
                    color = colors.textDim,
                    fontSize = 13.sp,
                    fontFamily = fontMono,
                )
            },
            textStyle = TextStyle(
                color = colors.text,
                fontSize = 13.sp,
                fontFamily = fontMono,
            ),
            keyboardOptions = KeyboardOptions(imeAction = ImeAction.Send),
            keyboardActions = KeyboardActions(onSend = { if (canSend) onSend() }),
            singleLine = true,
            maxLines = 1,
            shape = RoundedCornerShape(10.dp),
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
        )

        Spacer(modifier = Modifier.height(8.dp))
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.SpaceBetween,
        ) {
            // Shows the raw input length, colour-coded by remainingChars.
            Text(
                "${input.length}/256",
                color = counterColor,
                fontSize = 10.sp,
                fontFamily = fontMono,
                letterSpacing = 0.04.em,
            )
            // The button is disabled unless canSend is true. Its container, content colour and
            // border are also switched on canSend, so a blocked button appears as an outlined
            // transparent square.
            Button(
                onClick = onSend,
                modifier = Modifier.size(42.dp),
                enabled = canSend,
                shape = RoundedCornerShape(10.dp),
                colors = ButtonDefaults.buttonColors(
                    containerColor = if (canSend) colors.accent else Color.Transparent,
                    contentColor = if (canSend) colors.accentFg else colors.textDim,
                    disabledContainerColor = Color.Transparent,
                    disabledContentColor = colors.textDim,
                ),
                border = if (canSend) null else BorderStroke(1.dp, colors.border),
                contentPadding = PaddingValues(0.dp),
            ) {
                // Shows an ellipsis while a send is in flight, which also keeps the button
                // disabled through canSend.
                Text(
                    text = if (sending) "…" else "→",
                    fontSize = 16.sp,
                    fontFamily = fontMono,
                )
            }
        }

        // The progress bar is composed only during a cooldown and disappears at 0.
        if (remainingMs > 0L) {
            // Fraction of the rate-limit window already elapsed. If TROLLBOX_RATE_LIMIT_MS were
            // 10_000 and 4_000 ms remained, the result is 6_000 / 10_000 = 0.6. coerceIn turns a
            // remainder longer than the window into 0.
            val targetProgress = remember(remainingMs) {
                (TROLLBOX_RATE_LIMIT_MS - remainingMs).coerceIn(0L, TROLLBOX_RATE_LIMIT_MS) / TROLLBOX_RATE_LIMIT_MS.toFloat()
            }
            // The countdown updates in steps of up to a second, so the animation smooths each jump
            // in the bar.
            val progress by animateFloatAsState(targetValue = targetProgress, label = "trollbox_rate")
            Spacer(modifier = Modifier.height(8.dp))
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(3.dp)
                    .background(colors.surface3),
                contentAlignment = Alignment.TopStart,
            ) {
                // The inner bar fills the elapsed fraction of the track's width from the start
                // edge.
                Box(
                    modifier = Modifier
                        .fillMaxWidth(progress)
                        .height(3.dp)
                        .background(colors.accent),
                )
            }
        }
    }
}

@Composable
private fun TrollboxRow(msg: TrollboxMessage, timeFormat: SimpleDateFormat) {
    val colors = LocalOmegaColors.current
    // Formatted once per timestamp rather than on every recomposition of the row.
    val timeText = remember(msg.timestampMs) { timeFormat.format(Date(msg.timestampMs)) }

    // Messages without a sender address are shown as centered system notices.
    if (msg.address.isBlank()) {
        // Notices are dimmed to 80% alpha and carry no time, avatar or address.
        Text(
            text = msg.body,
            modifier = Modifier
                .fillMaxWidth()
                .padding(vertical = 6.dp),
            color = colors.textDim.copy(alpha = 0.8f),
            fontSize = 11.sp,
            fontFamily = fontMono,
            letterSpacing = 0.04.em,
            textAlign = TextAlign.Center,
        )
        return
    }

    // The no-op clickable exists only to feed press events into this source. With indication null,
    // the pressed state alone drives the accentSoft background.
    val interactionSource = remember { MutableInteractionSource() }
    val pressed by interactionSource.collectIsPressedAsState()
    val rowBg = if (pressed) colors.accentSoft else Color.Transparent

    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(rowBg, RoundedCornerShape(6.dp))
            .clickable(interactionSource = interactionSource, indication = null) { /* no-op */ }
            .padding(horizontal = 14.dp, vertical = 4.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        Text(
            text = timeText,
            color = colors.textDim,
            fontSize = 11.sp,
            fontFamily = fontMono,
        )
        Identicon(addr = msg.address, size = 14.dp, rounded = 3.dp)
        // The user's own address is drawn in the accent colour, and the same flag adds the YOU tag
        // at the end.
        Text(
            text = shortAddr(msg.address),
            color = if (msg.isSelf) colors.accent else colors.textMuted,
            fontSize = 12.sp,
            fontFamily = fontMono,
        )
        // The body takes the remaining width, so the YOU tag stays at the right edge.
        Text(
            text = msg.body,
            modifier = Modifier.weight(1f),
            color = colors.text,
            fontSize = 13.sp,
        )
        if (msg.isSelf) {
            Text(
                "YOU",
                color = colors.textDim,
                fontSize = 10.sp,
                fontFamily = fontMono,
                letterSpacing = 0.04.em,
            )
        }
    }
}

/**
 * The initial value is computed synchronously, so the first frame is already correct. Keying on
 * the deadline restarts the loop whenever a new cooldown is set. Each pass publishes the remainder
 * and sleeps at most a second. For example, 2_500 ms remaining waits 1_000, then 1_000, then 500,
 * then publishes 0 and stops.
 */
@Composable
private fun rememberCooldownRemainingMs(cooldownUntilMs: Long) = produceState(
    initialValue = cooldownRemainingMs(cooldownUntilMs),
    key1 = cooldownUntilMs,
) {
    while (true) {
        val remaining = cooldownRemainingMs(cooldownUntilMs)
        value = remaining
        if (remaining <= 0L) break
        delay(minOf(1_000L, remaining))
    }
}

/**
 * Clamped at zero, so a deadline in the past, or 0 meaning no cooldown, yields 0 rather than a
 * negative value.
 */
private fun cooldownRemainingMs(cooldownUntilMs: Long, nowMs: Long = System.currentTimeMillis()): Long {
    return (cooldownUntilMs - nowMs).coerceAtLeast(0L)
}

/**
 * The list counts as near the bottom when the last visible index is within buffer items of the
 * final one. With 20 items and buffer 2, an index of 17 or more qualifies. An empty list or one
 * with no visible items counts as at the bottom, so the first messages are followed.
 */
private fun isNearBottom(state: LazyListState, buffer: Int = 2): Boolean {
    val layout = state.layoutInfo
    if (layout.totalItemsCount == 0) {
        return true
    }
    val lastVisible = layout.visibleItemsInfo.lastOrNull() ?: return true
    return lastVisible.index >= layout.totalItemsCount - 1 - buffer
}
