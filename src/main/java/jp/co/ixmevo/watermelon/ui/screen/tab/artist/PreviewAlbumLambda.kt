/*
 * A shared function object that supplies no album: it always returns null.
 */
package jp.co.ixmevo.watermelon.ui.screen.tab.artist

import jp.co.ixmevo.watermelon.sonocalib.data.entity.Album

object PreviewAlbumLambda : () -> Album? {
	
	override fun invoke(): Album? = null
}
