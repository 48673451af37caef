/*
 * Adapts a song into a database playlist item that stores only its id as a Long.
 */
package jp.co.ixmevo.watermelon.sonocalib.common.media

import jp.co.ixmevo.watermelon.sonocalib.data.database.entity.MCSPlaylistItem
import jp.co.ixmevo.watermelon.sonocalib.data.entity.Song

internal fun MCSPlaylistItem(song: Song) = MCSPlaylistItem(
    audioId = song.id.toLong()
)
