/*
 * Small Compose wrappers over Material text. Resource-id overloads resolve a string and delegate
 * to the String versions; there is also a one-line scrolling label and an overflow icon that opens
 * a menu of labelled actions. The menu keeps its own open or closed state for each place it is
 * composed.
 */
package jp.co.ixmevo.watermelon.ui.component

import androidx.annotation.StringRes
import androidx.compose.foundation.basicMarquee
import androidx.compose.foundation.layout.Box
import androidx.compose.material.DropdownMenu
import androidx.compose.material.DropdownMenuItem
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.LocalTextStyle
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextAlign

/** Text of a string resource. */
@Composable
fun Text(@StringRes id: Int, modifier: Modifier = Modifier, style: TextStyle = LocalTextStyle.current) {
    // The id is resolved during composition, so it must name a string resource or the lookup
    // throws.
    Text(text = stringResource(id), modifier = modifier, style = style)
}

/** A dialog's text button, in the app's button colours. */
@Composable
fun TextButton(text: String, onClick: () -> Unit) {
    SONOCAPlayerDefaults.TextButton(onClick = onClick) { Text(text) }
}

/**
 * Resolves the id, then reuses the String overload so both forms look the same.
 */
@Composable
fun TextButton(@StringRes text: Int, onClick: () -> Unit) {
    TextButton(stringResource(text), onClick)
}

/** One line of text that scrolls sideways when it is wider than its box. */
@Composable
fun MarqueeText(
    text: String,
    modifier: Modifier = Modifier,
    color: Color = Color.Unspecified,
    style: TextStyle = LocalTextStyle.current,
    textAlign: TextAlign? = null,
) {
    // basicMarquee animates only when the text is wider than its bounds. maxLines = 1 stops
    // wrapping so the overflow is horizontal, and Int.MAX_VALUE iterations keeps the scroll
    // repeating.
    Text(
        text = text,
        modifier = modifier.basicMarquee(iterations = Int.MAX_VALUE),
        color = color,
        style = style,
        textAlign = textAlign,
        maxLines = 1,
    )
}

/** An overflow button whose menu lists the labels and runs the chosen one's action. */
@Composable
fun DropDownMenu(vararg items: Pair<String, () -> Unit>) {
    var expanded by remember { mutableStateOf(false) }
    // The Box is the parent that DropdownMenu anchors to, so the menu opens at the button.
    Box {
        IconButton(onClick = { expanded = true }) {
            Icon(Icons.Default.MoreVert, contentDescription = null)
        }
        DropdownMenu(expanded = expanded, onDismissRequest = { expanded = false }) {
            // Items appear in argument order. Each click closes the menu before running its
            // action, so the menu is already shut even if the action throws or navigates away.
            // With no items, the button still opens an empty menu.
            items.forEach { (label, action) ->
                DropdownMenuItem(onClick = { expanded = false; action() }) { Text(label) }
            }
        }
    }
}
