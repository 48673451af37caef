package jp.co.ixmevo.watermelon.ui.screen.player

/**
 * Singleton callback that does nothing when it is invoked.
 */
internal object MusicPlayerCurrentAlbumAction : () -> Unit {
    override fun invoke() {
        // 何もしない
    }
}
