package jp.co.ixmevo.watermelon.ui.screen.player

/**
 * Singleton callback whose invoke performs no action when called.
 */
internal object MusicPlayerScreenContentAction : () -> Unit {
    override fun invoke() {
        // 何もしない
    }
}
