/*
 * Holds a single composable lambda, created once and reused, that draws a DropDownMenu with an
 * empty array of label and action pairs.
 */
package jp.co.ixmevo.watermelon.ui.screen.tab.song

import androidx.compose.runtime.Composable
import androidx.compose.runtime.internal.composableLambdaInstance
import jp.co.ixmevo.watermelon.ui.component.DropDownMenu

object ComposableSingletonsSongScreen {
    internal val `lambda-1` =
        composableLambdaInstance(
            -395560796,
            false,
            @Composable { ->
                DropDownMenu(arrayOf<Pair<String, () -> Unit>>())
            },
        )
}
