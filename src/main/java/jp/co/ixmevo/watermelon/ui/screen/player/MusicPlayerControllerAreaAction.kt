package jp.co.ixmevo.watermelon.ui.screen.player

/**
 * Singleton callback whose invoke has no effect at all.
 */
internal object MusicPlayerControllerAreaAction : () -> Unit {
    override fun invoke() {
        // 何もしない
    }
}
