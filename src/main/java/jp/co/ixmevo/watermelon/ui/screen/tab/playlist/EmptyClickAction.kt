/*
 * A shared no-op click handler; invoking it has no effect.
 */
package jp.co.ixmevo.watermelon.ui.screen.tab.playlist

private object EmptyClickAction : () -> Unit {
    override fun invoke() {
        // Do nothing.
    }
}
