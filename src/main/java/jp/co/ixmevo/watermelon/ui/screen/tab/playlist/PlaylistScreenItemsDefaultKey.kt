package jp.co.ixmevo.watermelon.ui.screen.tab.playlist

/**
 * Key function that ignores its argument and always returns null.
 */
object PlaylistScreenItemsDefaultKey : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? {
        return null
    }
}
