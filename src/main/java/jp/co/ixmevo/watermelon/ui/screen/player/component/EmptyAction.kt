/*
 * A shared no-op callback for spots that need a () -> Unit.
 */
package jp.co.ixmevo.watermelon.ui.screen.player.component

object EmptyAction : () -> Unit {
    override fun invoke() = Unit
}
