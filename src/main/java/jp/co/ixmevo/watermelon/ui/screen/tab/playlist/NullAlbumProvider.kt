/*
 * Supplies an album lookup that never yields an album.
 */
package jp.co.ixmevo.watermelon.ui.screen.tab.playlist

import jp.co.ixmevo.watermelon.sonocalib.data.entity.Album

/**
 * 常にnullを返す()->Album?のlambda
 */
object NullAlbumProvider : () -> Album? {
    override fun invoke(): Album? = null
}
