/*
 * Builds a RowScope content lambda that draws the given painter as a 32 dp white icon.
 */
package jp.co.ixmevo.watermelon.ui.screen.player

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.unit.dp

/**
 * The returned lambda captures only painter. With a null content description, the icon is treated
 * as decorative.
 */
private fun ControllerAreaButtonIcon(
    painter: Painter,
): @Composable RowScope.() -> Unit = {
    Icon(
        painter = painter,
        contentDescription = null,
        modifier = Modifier.size(32.dp),
        tint = Color.White,
    )
}
