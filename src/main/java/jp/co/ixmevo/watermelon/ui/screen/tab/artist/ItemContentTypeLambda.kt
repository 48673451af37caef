/*
 * Turns a per-song content type function into one that looks songs up by list index.
 */
package jp.co.ixmevo.watermelon.ui.screen.tab.artist

import jp.co.ixmevo.watermelon.sonocalib.data.entity.Song

class ItemContentTypeLambda(
	private val contentType: (Song) -> Any?,
	private val items: List<Song>,
) : (Int) -> Any? {

	/**
	 * An index outside items throws.
	 */
	override fun invoke(index: Int): Any? = contentType.invoke(items.get(index))
}
