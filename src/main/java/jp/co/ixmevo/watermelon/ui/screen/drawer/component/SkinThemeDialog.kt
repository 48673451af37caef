/*
 * Shows a modal dialog for picking a skin theme, with one radio-button row for each SkinTheme
 * value. SkinThemeDialog wraps the content in a Dialog that calls onDismiss on a dismiss request.
 * The content draws a titled Surface holding the rows, and marks the row equal to the current
 * theme as selected. Tapping a row passes that row's theme to onChangeSkinTheme. The dialog holds
 * no selection state, so the marked row changes only when the caller passes a new currentTheme.
 */
package jp.co.ixmevo.watermelon.ui.screen.drawer.component

import androidx.compose.foundation.clickable
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.paddingFromBaseline
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.selection.selectableGroup
import androidx.compose.material.MaterialTheme
import androidx.compose.material.RadioButton
import androidx.compose.material.RadioButtonDefaults
import androidx.compose.material.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog

import jp.co.ixmevo.watermelon.R
import jp.co.ixmevo.watermelon.sonocalib.data.SkinTheme
import jp.co.ixmevo.watermelon.sonocalib.store.state.SettingState
import jp.co.ixmevo.watermelon.ui.component.Text
import jp.co.ixmevo.watermelon.ui.theme.PreviewThemes
import jp.co.ixmevo.watermelon.ui.theme.SONOCAPlayerTheme
import jp.co.ixmevo.watermelon.ui.theme.dialog

@Composable
fun SkinThemeDialog(
    currentTheme: SkinTheme,
    onDismiss: () -> Unit,
    onChangeSkinTheme: (SkinTheme) -> Unit
) = Dialog(
    onDismissRequest = onDismiss
) { SkinThemeDialogContent(currentTheme, onChangeSkinTheme) }

@Composable
private fun SkinThemeDialogContent(
    theme: SkinTheme,
    onChangeSkinTheme: (SkinTheme) -> Unit
) {
    Surface (
        modifier = Modifier.width(280.dp),
        shape = MaterialTheme.shapes.dialog
    ) {
        Column {
            // The title box is 64dp tall and puts the text baseline 40dp below its top, leaving
            // about 24dp under the title before the first row.
            Box(
                modifier = Modifier
                    .height(64.dp)
                    .padding(horizontal = 24.dp)
            ) {
                Text(
                    R.string.theme,
                    modifier = Modifier.paddingFromBaseline(top = 40.dp),
                    style = MaterialTheme.typography.h6
                )
            }
            // selectableGroup tells accessibility services that the rows below form one
            // single-choice group.
            Column(modifier = Modifier.selectableGroup()) {
                // Rows appear in the order the SkinTheme values are declared.
                SkinTheme.values().forEach { it ->
                    SkinThemeDialogRow(
                        it,
                        selected = it == theme,
                        onClick = { onChangeSkinTheme(it) }
                    )
                }
            }
            Spacer(modifier = Modifier.height(16.dp))
        }
    }
}

@Composable
private fun SkinThemeDialogRow(
    theme: SkinTheme,
    selected: Boolean = false,
    onClick: () -> Unit
) {
    // The whole 48dp row is clickable, so tapping the label also picks the theme.
    Row(
        modifier = Modifier
            .height(48.dp)
            .fillMaxWidth()
            .clickable(onClick = onClick),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Row(
            modifier = Modifier.padding(horizontal = 24.dp, vertical = 0.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The radio button gets the same onClick as the row, so tapping either one reports the
            // theme.
            RadioButton(
                selected = selected,
                onClick = onClick,
                modifier = Modifier.size(24.dp),
                colors = RadioButtonDefaults.colors(selectedColor = MaterialTheme.colors.primary)
            )
            Spacer(modifier = Modifier.width(32.dp))
            // The when is used as an expression and must cover every SkinTheme value, so adding a
            // value without a label here fails to compile.
            val textRes = when (theme) {
                SkinTheme.MIKU -> R.string.theme_miku
                SkinTheme.RINLEN -> R.string.theme_rinlen
                SkinTheme.LUKA -> R.string.theme_luka
            }
            Text(textRes)
        }
    }
}

/**
 * Preview with a default SettingState, MIKU selected and a no-op callback.
 */
@PreviewThemes
@Composable
private fun SkinThemeDialogContentPreview() = SONOCAPlayerTheme(
    SettingState(),
    isSystemInDarkTheme()
) {
    SkinThemeDialogContent(
        theme = SkinTheme.MIKU,
        onChangeSkinTheme = {}
    )
}
