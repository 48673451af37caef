/*
 * Maps a list index to a key by applying key to that song.
 */
package jp.co.ixmevo.watermelon.ui.screen.tab.artist

import jp.co.ixmevo.watermelon.sonocalib.data.entity.Song

class ItemKeyLambda(private val key: (Song) -> Any, private val items: List<Song>) :
	(Int) -> Any {
	
	override fun invoke(index: Int): Any = key.invoke(items.get(index))
}
