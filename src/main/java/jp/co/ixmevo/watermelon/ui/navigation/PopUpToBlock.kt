package jp.co.ixmevo.watermelon.ui.navigation

import androidx.navigation.PopUpToBuilder

/**
 * For popUpTo calls that need a block but no options.
 */
object PopUpToBlock : (PopUpToBuilder) -> Unit {
    override fun invoke(builder: PopUpToBuilder) {
        // Leaves every popUpTo option at its default.
    }
}
