/*
 * Shows a top app bar holding a single-line search field with a leading search icon and a close
 * button, fading in and out over 200 ms. The public overload only wraps the private one in
 * AnimatedVisibility, so the inner bar enters composition each time it becomes visible. Its
 * remembered text and its focus request start over on each entry. Each edit updates the local text
 * first and then reports the new text to onChangeText. The close button only calls onTapClose, so
 * hiding the bar is left to the caller through visible.
 */
package jp.co.ixmevo.watermelon.ui.component

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.text.selection.LocalTextSelectionColors
import androidx.compose.foundation.text.selection.TextSelectionColors
import androidx.compose.material.ContentAlpha
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.MaterialTheme
import androidx.compose.material.TextField
import androidx.compose.material.TextFieldDefaults
import androidx.compose.material.TopAppBar
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Search
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import jp.co.ixmevo.watermelon.sonocalib.store.state.SettingState
import jp.co.ixmevo.watermelon.ui.theme.PreviewThemes
import jp.co.ixmevo.watermelon.ui.theme.SONOCAPlayerTheme

@Composable
fun SearchAppBar(
    modifier: Modifier = Modifier,
    visible: Boolean = true,
    value: String = "",
    onChangeText: (String) -> Unit,
    onTapClose: () -> Unit
) {
    // Once the exit fade ends, the content leaves composition and its remembered search text is
    // dropped; if visible starts as false, nothing inside is composed.
    AnimatedVisibility(
        visible = visible,
        enter = fadeIn(tween(200)),
        exit = fadeOut(tween(200)),
    ) {
        SearchAppBar(
            modifier = modifier,
            value = value,
            onChangeText = onChangeText,
            onTapClose = onTapClose,
        )
    }
}

@Composable
private fun SearchAppBar(
    modifier: Modifier = Modifier,
    value: String = "",
    onChangeText: (String) -> Unit,
    onTapClose: () -> Unit
) {
    // value only seeds the field: remember has no key, so a caller later changing value, for
    // example back to "", does not change the shown text while the bar stays composed.
    val searchText = remember { mutableStateOf(value) }
    val focusRequester = remember { FocusRequester() }

    // Focus the search field as soon as the bar is shown
    LaunchedEffect(Unit) {
        // Keyed on Unit, this runs once per entry into composition, not on recomposition, so focus
        // is requested again each time the bar reappears.
        focusRequester.requestFocus()
    }

    TopAppBar(
        modifier = modifier,
        title = {
            CompositionLocalProvider(
                LocalTextSelectionColors provides TextSelectionColors(
                    handleColor = MaterialTheme.colors.primaryVariant,
                    backgroundColor = MaterialTheme.colors.primaryVariant.copy(
                        alpha = ContentAlpha.medium,
                    ),
                )
            ) {
                // The provider above gives the selection handle and highlight the primaryVariant
                // colour to match the cursor, while the transparent background and indicator
                // colours let the field blend into the bar's surface.
                TextField(
                    value = searchText.value,
                    onValueChange = {
                        searchText.value = it
                        onChangeText(it)
                    },
                    modifier = Modifier.focusRequester(focusRequester),
                    singleLine = true,
                    maxLines = 1,
                    leadingIcon = { SearchIcon() },
                    colors = TextFieldDefaults.textFieldColors(
                        backgroundColor = Color.Transparent,
                        focusedIndicatorColor = Color.Transparent,
                        cursorColor = MaterialTheme.colors.primaryVariant,
                        unfocusedIndicatorColor = Color.Transparent,
                    ),
                )
            }
        },
        actions = {
            IconButton(
                onClick = onTapClose,
            ) {
                CloseIcon()
            }
        },
        elevation = 0.dp,
        backgroundColor = MaterialTheme.colors.surface,
    )
}

/**
 * Previews the bar with empty text and no-op callbacks, themed from a default SettingState and the
 * system dark-mode flag.
 */
@PreviewThemes
@Composable
private fun SearchAppBarPreview() {
    SONOCAPlayerTheme(
        SettingState(), isSystemInDarkTheme(),
    ) {
        SearchAppBar(
            value = "",
            onChangeText = {},
            onTapClose = {},
        )
    }
}

@Composable
private fun SearchIcon() {
    // A null contentDescription gives this icon no spoken label.
    Icon(Icons.Filled.Search, contentDescription = null)
}

@Composable
private fun CloseIcon() {
    Icon(Icons.Filled.Close, contentDescription = null)
}
