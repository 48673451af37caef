/*
 * Navigation options that pop the back stack up to and including the BarcodeReader route, so that
 * screen is gone after navigating.
 */
package jp.co.ixmevo.watermelon.ui.screen.drawer.download

import androidx.navigation.NavOptionsBuilder
import jp.co.ixmevo.watermelon.ui.navigation.NavRoute
import jp.co.ixmevo.watermelon.ui.navigation.popUpTo

internal object NavigateToBarcodeReader1 : (NavOptionsBuilder) -> Unit {
    override fun invoke(builder: NavOptionsBuilder) {
        builder.popUpTo(NavRoute.BarcodeReader) {
            inclusive = true
        }
    }
}
