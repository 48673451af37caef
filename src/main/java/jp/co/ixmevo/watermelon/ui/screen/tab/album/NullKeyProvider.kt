package jp.co.ixmevo.watermelon.ui.screen.tab.album

import jp.co.ixmevo.watermelon.sonocalib.data.entity.Song

// Every item shares the same (null) content type.
private class NullKeyProvider(
    private val items: List<Song>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        // The result is discarded; an out-of-range index still throws.
        items[index]
        return null
    }
}
