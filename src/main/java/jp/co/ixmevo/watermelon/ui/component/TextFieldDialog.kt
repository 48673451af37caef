/*
 * Shows a modal dialog that asks for one line of text, with an optional title, optional
 * explanatory text and an optional placeholder. TextFieldDialog wraps TextFieldDialogContent in a
 * Compose Dialog, so both the Cancel button and a dismiss request from the window, such as a back
 * press or an outside tap, go to onCancel. The content keeps the typed value in remembered state
 * seeded from initialValue and moves focus into the field when it first appears. It passes the
 * trimmed value to onConfirm only while that value is not blank.
 */
package jp.co.ixmevo.watermelon.ui.component

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.paddingFromBaseline
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.selection.LocalTextSelectionColors
import androidx.compose.foundation.text.selection.TextSelectionColors
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.ContentAlpha
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.material.TextField
import androidx.compose.material.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import jp.co.ixmevo.watermelon.sonocalib.store.state.SettingState
import jp.co.ixmevo.watermelon.ui.theme.PreviewThemes
import jp.co.ixmevo.watermelon.ui.theme.SONOCAPlayerTheme
import jp.co.ixmevo.watermelon.ui.theme.dialog

/**
 * Passing null for title, text or placeholder leaves that element out. The dialog stays shown for
 * as long as the caller keeps composing it, so both callbacks are expected to stop showing it.
 */
@Composable
fun TextFieldDialog(
    title: String? = null,
    text: String? = null,
    placeholder: String? = null,
    initialValue: String? = null,
    onConfirm: (String) -> Unit,
    onCancel: () -> Unit
) {
    Dialog(
        onDismissRequest = onCancel
    ) {
        TextFieldDialogContent(
            title = title,
            text = text,
            placeholder = placeholder,
            initialValue = initialValue,
            onConfirm = onConfirm,
            onCancel = onCancel
        )
    }
}

@Composable
private fun TextFieldDialogContent(
    title: String? = null,
    text: String? = null,
    placeholder: String? = null,
    initialValue: String? = null,
    onConfirm: (String) -> Unit,
    onCancel: () -> Unit
) {
    // The state is seeded only once, because remember has no key. Later changes to initialValue
    // are ignored while the dialog stays composed, and a null initialValue starts empty, which
    // disables Confirm.
    var value by remember {
        mutableStateOf(initialValue ?: "")
    }
    val focusRequester = remember { FocusRequester() }
    // LaunchedEffect(Unit) runs once when the content enters composition, not on each
    // recomposition. It runs after composition, so the requester is already attached to the
    // TextField below when requestFocus is called.
    LaunchedEffect(Unit) {
        // Request focus to the text field when the dialog is displayed.
        focusRequester.requestFocus()
    }
    Surface(
        shape = MaterialTheme.shapes.dialog,
        elevation = 4.dp
    ) {
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // The title's first baseline sits 40dp below the top edge of the dialog.
            if (title != null) {
                Box(
                    modifier = Modifier.padding(horizontal = 24.dp),
                    contentAlignment = Alignment.TopStart
                ) {
                    Text(
                        text = title,
                        modifier = Modifier.paddingFromBaseline(top = 40.dp),
                        style = MaterialTheme.typography.subtitle1
                    )
                }
            }
            // The body text's baseline sits 36dp below whatever precedes it, and it is drawn in
            // onSurface at medium alpha.
            if (text != null) {
                Box(
                    modifier = Modifier.padding(horizontal = 24.dp),
                    contentAlignment = Alignment.TopStart
                ) {
                    Text(
                        text = text,
                        modifier = Modifier.paddingFromBaseline(top = 36.dp),
                        color = MaterialTheme.colors.onSurface.copy(alpha = ContentAlpha.medium),
                        style = MaterialTheme.typography.body2
                    )
                }
            }
            // The selection handle and highlight use primaryVariant to match the cursor and
            // indicator colors set below. The override applies only to this TextField.
            CompositionLocalProvider(
                LocalTextSelectionColors provides TextSelectionColors(
                    handleColor = MaterialTheme.colors.primaryVariant,
                    backgroundColor = MaterialTheme.colors.primaryVariant.copy(alpha = ContentAlpha.medium)
                )
            ) {
                // Because singleLine is true, Enter does not insert a newline. The empty
                // KeyboardActions sets no handler, so the keyboard's action key never calls
                // onConfirm, and confirming is possible only with the button.
                TextField(
                    value = value,
                    onValueChange = { value = it },
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 24.dp, vertical = 16.dp)
                        .focusRequester(focusRequester),
                    placeholder = placeholder?.let { { Text(text = it) } },
                    keyboardActions = KeyboardActions(),
                    singleLine = true,
                    maxLines = 1,
                    colors = TextFieldDefaults.textFieldColors(
                        cursorColor = MaterialTheme.colors.primaryVariant,
                        focusedIndicatorColor = MaterialTheme.colors.primaryVariant
                    )
                )
            }
            // Both buttons are pushed to the end of the row with 8dp between them.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(8.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp, Alignment.End),
                verticalAlignment = Alignment.Top
            ) {
                // Cancel does not hide the dialog by itself; it only reports the choice through
                // onCancel.
                TextButton(
                    onClick = { onCancel() },
                    colors = ButtonDefaults.buttonColors(
                        backgroundColor = Color.Transparent,
                        contentColor = MaterialTheme.colors.primaryVariant,
                        disabledBackgroundColor = Color.Transparent
                    )
                ) {
                    Text(text = "Cancel")
                }
                // Whitespace at both ends is removed before the check and before the callback. For
                // example, "  abc " is confirmed as "abc", while "   " keeps the button disabled.
                // The enabled flag is recomputed on every keystroke because value is state.
                TextButton(
                    onClick = { onConfirm(value.trim()) },
                    enabled = value.trim().isNotEmpty(),
                    colors = ButtonDefaults.buttonColors(
                        backgroundColor = Color.Transparent,
                        contentColor = MaterialTheme.colors.primaryVariant,
                        disabledBackgroundColor = Color.Transparent
                    )
                ) {
                    Text(text = "Confirm")
                }
            }
        }
    }
}

/**
 * Renders the dialog with a default SettingState and the system dark mode, with callbacks that do
 * nothing.
 */
@PreviewThemes
@Composable
private fun TextFieldDialogPreview() {
    SONOCAPlayerTheme(
        state = SettingState(),
        darkTheme = isSystemInDarkTheme()
    ) {
        TextFieldDialog(
            title = "Input Name",
            text = "Enter alias for the media.",
            placeholder = "Alias",
            initialValue = "",
            onConfirm = {},
            onCancel = {}
        )
    }
}
