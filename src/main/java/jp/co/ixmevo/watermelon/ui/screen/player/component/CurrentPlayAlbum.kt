package jp.co.ixmevo.watermelon.ui.screen.player.component

object CurrentPlayAlbum {
    /**
     * Plain var rather than Compose state, so changing it never triggers recomposition.
     */
    var isVisible: Boolean = false
    /**
     * Defaults to a no-op, so calling it before assignment does nothing.
     */
    var close: () -> Unit = {}
}
