/*
 * Singleton no-argument function that returns null on every call wherever an Album? provider is
 * expected.
 */
package jp.co.ixmevo.watermelon.ui.screen.tab.album

import jp.co.ixmevo.watermelon.sonocalib.data.entity.Album

private object NullAlbumProvider : () -> Album? {
    override fun invoke(): Album? {
        return null
    }
}
