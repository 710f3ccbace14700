/*
 * Renders a direct-message form with a recipient field, a body field, a character counter, an
 * optional error line and a Send button. The caller owns the text. Each field shows the value held
 * in the state it is given, and every edit is cleaned by the matching sanitizer before it goes to
 * the change callback. So the caller must store the cleaned string back into the state for the
 * field to update. The same send-eligibility flag gates both the button and the keyboard's Send
 * action, and both routes hide the keyboard and clear focus before calling onSend.
 */
package org.zenvovan.messenger.ui.dm

import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusDirection
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.em
import androidx.compose.ui.unit.sp
import org.zenvovan.messenger.ui.theme.LocalOmegaColors
import org.zenvovan.messenger.ui.theme.fontMono

/**
 * New-message compose form (recipient + body) with an explicit Send action.
 * Input fields use monospaced text. Recipient and body are sanitized
 * per entry so a paste from a hostile clipboard cannot inject control
 * characters into intermediate state.
 */
@Composable
fun ComposeScreen(
    compose: DmComposeState,
    loading: Boolean,
    error: String?,
    onRecipientChange: (String) -> Unit,
    onBodyChange: (String) -> Unit,
    onSend: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val colors = LocalOmegaColors.current
    val focusManager = LocalFocusManager.current
    val keyboardController = LocalSoftwareKeyboardController.current
    // Recomputed on every recomposition from the current state. A body of only newlines or tabs
    // counts as blank, so it cannot be sent. The length test matches the body sanitizer's own cap,
    // so it only matters if the state gets a body from somewhere other than the sanitizer.
    val canSend = !loading &&
        compose.recipient.isNotBlank() &&
        compose.body.isNotBlank() &&
        compose.body.length <= DM_BODY_MAX_CHARS
    // imePadding keeps the form above the soft keyboard, and verticalScroll lets it scroll when
    // the fields plus the keyboard exceed the screen height.
    Column(
        modifier = modifier
            .imePadding()
            .verticalScroll(rememberScrollState())
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        Text(
            text = "To",
            color = colors.textMuted,
            style = MaterialTheme.typography.labelSmall,
        )
        // An ASCII keyboard with autocorrect and capitalization turned off avoids altered
        // addresses. The Next action moves focus down, which lands on the body field below.
        TextField(
            value = compose.recipient,
            onValueChange = { onRecipientChange(sanitizeRecipient(it)) },
            placeholder = {
                Text(
                    text = "Recipient address",
                    color = colors.textDim,
                    fontSize = 12.sp,
                    fontFamily = fontMono,
                    letterSpacing = 0.06.em,
                )
            },
            singleLine = true,
            keyboardOptions = KeyboardOptions(
                capitalization = KeyboardCapitalization.None,
                autoCorrectEnabled = false,
                keyboardType = KeyboardType.Ascii,
                imeAction = ImeAction.Next,
            ),
            keyboardActions = KeyboardActions(
                onNext = { focusManager.moveFocus(FocusDirection.Down) },
            ),
            textStyle = TextStyle(
                color = colors.text,
                fontSize = 12.sp,
                fontFamily = fontMono,
                letterSpacing = 0.06.em,
            ),
            shape = RoundedCornerShape(8.dp),
            colors = TextFieldDefaults.colors(
                focusedContainerColor = colors.surface2,
                unfocusedContainerColor = colors.surface2,
                disabledContainerColor = colors.surface2,
                focusedTextColor = colors.text,
                unfocusedTextColor = colors.text,
                cursorColor = colors.accent,
                focusedIndicatorColor = Color.Transparent,
                unfocusedIndicatorColor = Color.Transparent,
            ),
            modifier = Modifier
                .fillMaxWidth()
                .border(1.dp, colors.border, RoundedCornerShape(8.dp)),
            enabled = !loading,
        )

        Text(
            text = "Message",
            color = colors.textMuted,
            style = MaterialTheme.typography.labelSmall,
        )
        // Multi-line with Send as the IME action, so the Enter key is not the way to submit. Like
        // the recipient field, it is disabled while a send is in flight.
        TextField(
            value = compose.body,
            onValueChange = { onBodyChange(sanitizeBody(it)) },
            placeholder = {
                Text(
                    text = "Write a message…",
                    color = colors.textDim,
                    fontSize = 12.sp,
                    fontFamily = fontMono,
                    letterSpacing = 0.06.em,
                )
            },
            singleLine = false,
            minLines = 4,
            keyboardOptions = KeyboardOptions(
                capitalization = KeyboardCapitalization.Sentences,
                keyboardType = KeyboardType.Text,
                imeAction = ImeAction.Send,
            ),
            keyboardActions = KeyboardActions(
                onSend = {
                    if (canSend) {
                        // The keyboard action is not covered by the button's enabled flag, hence
                        // the canSend check above. The keyboard is hidden and focus cleared first
                        // so the form settles before the caller reacts to the send.
                        keyboardController?.hide()
                        focusManager.clearFocus()
                        onSend()
                    }
                },
            ),
            textStyle = TextStyle(
                color = colors.text,
                fontSize = 12.sp,
                fontFamily = fontMono,
                letterSpacing = 0.06.em,
            ),
            shape = RoundedCornerShape(8.dp),
            colors = TextFieldDefaults.colors(
                focusedContainerColor = colors.surface2,
                unfocusedContainerColor = colors.surface2,
                disabledContainerColor = colors.surface2,
                focusedTextColor = colors.text,
                unfocusedTextColor = colors.text,
                cursorColor = colors.accent,
                focusedIndicatorColor = Color.Transparent,
                unfocusedIndicatorColor = Color.Transparent,
            ),
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(min = 120.dp)
                .border(1.dp, colors.border, RoundedCornerShape(8.dp)),
            enabled = !loading,
        )
        // String.length counts UTF-16 units, so an emoji outside the Basic Multilingual Plane adds
        // two to this counter.
        Text(
            text = "${compose.body.length} / 4096",
            color = colors.textDim,
            style = MaterialTheme.typography.labelSmall,
        )

        // Shown only when the caller passes a non-null message. Clearing it is up to the caller.
        if (error != null) {
            Text(
                text = error,
                color = MaterialTheme.colorScheme.error,
                style = MaterialTheme.typography.bodySmall,
            )
        }

        // The click handler does not check canSend itself. It depends on enabled = canSend to
        // block clicks while loading or when the fields are invalid.
        Button(
            onClick = {
                keyboardController?.hide()
                focusManager.clearFocus()
                onSend()
            },
            enabled = canSend,
            colors = ButtonDefaults.buttonColors(
                containerColor = colors.accent,
                contentColor = colors.accentFg,
            ),
            modifier = Modifier.fillMaxWidth(),
        ) {
            // While loading, canSend is false, so the button is disabled and a small spinner
            // replaces the label.
            if (loading) {
                CircularProgressIndicator(
                    modifier = Modifier.size(16.dp),
                    strokeWidth = 2.dp,
                    color = colors.accentFg,
                )
            } else {
                Text(
                    text = "Send",
                    fontFamily = fontMono,
                    letterSpacing = 0.08.em,
                    fontSize = 12.sp,
                )
            }
        }
    }
}

/**
 * Strip control characters (paste-hostile) and whitespace, and cap the
 * recipient at 128 characters.
 */
private fun sanitizeRecipient(raw: String): String {
    // The initial capacity is sized to the smaller of the input length and the cap, so a huge
    // paste does not allocate beyond the limit.
    val out = StringBuilder(raw.length.coerceAtMost(DM_RECIPIENT_MAX_CHARS))
    for (ch in raw) {
        // The cap applies to kept characters, not input position. For example, 200 characters with
        // every other one a space still yields 100 characters.
        if (out.length >= DM_RECIPIENT_MAX_CHARS) break
        // Control characters are skipped before the whitespace test. Tab and newline are both, so
        // either check drops them. For example, " a\tb c" becomes "abc".
        if (Character.isISOControl(ch)) continue
        if (ch.isWhitespace()) continue
        out.append(ch)
    }
    return out.toString()
}

/** Body sanitizer: keep newlines and tabs but strip other control chars, capped at 4096 characters. */
private fun sanitizeBody(raw: String): String {
    // The capacity is bounded the same way as the recipient, so oversized pastes never grow the
    // buffer past the cap.
    val out = StringBuilder(raw.length.coerceAtMost(DM_BODY_MAX_CHARS))
    // A CRLF pair is one line break.
    for (ch in raw.replace("\r\n", "\n")) {
        // The check comes before appending, so output stops at exactly the cap. A longer paste
        // keeps its first kept characters and the tail is dropped.
        if (out.length >= DM_BODY_MAX_CHARS) break
        // Lone carriage returns become newlines.
        val c = if (ch == '\r') '\n' else ch
        // Preserve newline + tab for readable multi-line messages.
        if (Character.isISOControl(c) && c != '\n' && c != '\t') continue
        out.append(c)
    }
    return out.toString()
}
