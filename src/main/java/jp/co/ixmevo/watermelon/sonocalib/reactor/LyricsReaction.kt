/*
 * Lists the results a lyrics reactor can emit: one completion type for each action, plus shared
 * loading and failure states.
 */
package jp.co.ixmevo.watermelon.sonocalib.reactor

import jp.co.ixmevo.watermelon.sonocalib.common.Reaction

sealed class LyricsReaction : Reaction {
    object Loading : LyricsReaction()
    /**
     * Lyrics and country code are both nullable, so consumers must handle an absent value.
     */
    data class DoneLoadLyrics(val lyrics: String?) : LyricsReaction()
    data class DoneLoadCountryCode(val countryCode: String?) : LyricsReaction()

    object DoneSendSpLog : LyricsReaction()

    object DoneStandBy : LyricsReaction()
    data class Failure(val error: Throwable) : LyricsReaction()
}
