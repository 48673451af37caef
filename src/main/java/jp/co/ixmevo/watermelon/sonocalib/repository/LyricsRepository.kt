/*
 * Declares the lyrics lookups: the caller's country code, a track's lyrics, and a logging call for
 * each track.
 */
package jp.co.ixmevo.watermelon.sonocalib.repository

import kotlinx.coroutines.flow.Flow

interface LyricsRepository {
    fun countryCode(): Flow<String?>
    fun lyrics(title: String, artist: String, albumTitle: String): Flow<String?>
    fun log(title: String, artist: String, albumTitle: String): Flow<Unit>
}
