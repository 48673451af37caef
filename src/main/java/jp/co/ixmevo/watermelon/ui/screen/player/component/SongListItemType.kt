package jp.co.ixmevo.watermelon.ui.screen.player.component

class SongListItemType(private val items: List<Any>) : (Int) -> Any? {
    // Items have no content type; the element is still read as the list does.
    override fun invoke(i: Int): Any? {
        // This read still throws for an index outside items.
        items[i]
        return null
    }
}
