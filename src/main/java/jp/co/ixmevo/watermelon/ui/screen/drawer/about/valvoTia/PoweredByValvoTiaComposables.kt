/*
 * Provides a button's row content: the link string resource drawn in normal weight and underlined.
 */
package jp.co.ixmevo.watermelon.ui.screen.drawer.about.valvoTia

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import jp.co.ixmevo.watermelon.R

object PoweredByValvoTiaComposables {
    // Content of the text button linking to ValvoTia
    val poweredByValvoTiaLink: @Composable RowScope.() -> Unit = {
        Text(
            text = stringResource(R.string.powered_by_valvoTia_link),
            fontWeight = FontWeight.Normal,
            textDecoration = TextDecoration.Underline
        )
    }
}
