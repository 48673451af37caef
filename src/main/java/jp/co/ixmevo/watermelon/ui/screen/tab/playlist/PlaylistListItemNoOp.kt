/*
 * A shared do-nothing callback; invoking it has no effect.
 */
package jp.co.ixmevo.watermelon.ui.screen.tab.playlist

/* compiled from: PlaylistScreen.kt */
internal object PlaylistListItemNoOp : () -> Unit {

    override fun invoke() {
    }
}
