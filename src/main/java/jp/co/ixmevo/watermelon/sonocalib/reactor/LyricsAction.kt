/*
 * Lists every request a lyrics reactor accepts; the lyrics and log requests carry a track's title,
 * artist and album, the others carry nothing.
 */
package jp.co.ixmevo.watermelon.sonocalib.reactor

import jp.co.ixmevo.watermelon.sonocalib.common.Action

sealed class LyricsAction : Action {
    data class LoadLyrics(val title: String, val artist: String, val album: String) : LyricsAction()
    object LoadCountryCode : LyricsAction()

    data class SendSpLog(val title: String, val artist: String, val album: String) : LyricsAction()

    object StandBy : LyricsAction()
}
