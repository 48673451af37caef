/*
 * Holds one shared composable lambda that draws DropDownMenu, so every caller reuses the same
 * instance across recompositions.
 */
package jp.co.ixmevo.watermelon.ui.screen.tab.playlist

import androidx.compose.runtime.Composable
import androidx.compose.runtime.internal.composableLambdaInstance
import jp.co.ixmevo.watermelon.ui.component.DropDownMenu

@Suppress("ktlint")
internal object ComposableSingletons {
    internal val lambda_1 = composableLambdaInstance(
        -139841440,
        false,
        @Composable { DropDownMenu() })
}
