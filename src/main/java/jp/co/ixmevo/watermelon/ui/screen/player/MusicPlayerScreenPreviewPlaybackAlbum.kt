/*
 * Singleton supplier returning a new Album built from the same two literal arguments on every
 * call.
 */
package jp.co.ixmevo.watermelon.ui.screen.player

import jp.co.ixmevo.watermelon.sonocalib.data.entity.Album

internal object MusicPlayerScreenPreviewPlaybackAlbum : () -> Album {
    override fun invoke(): Album {
        return Album(
            "1",
            "アルバム"
        )
    }
}
