/*
 * Serves lyrics lookups by forwarding each call to the API and reshaping every emitted response
 * into the plain value the interface promises.
 */
package jp.co.ixmevo.watermelon.sonocalib.repository

import com.soywiz.krypto.encoding.Base64
import jp.co.ixmevo.watermelon.sonocalib.data.api.Api
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

class LyricsRepositoryImpl(private val api: Api) : LyricsRepository {
    override fun countryCode(): Flow<String?> {
        return api.countryCode().map { it.countryCode }
    }

    override fun lyrics(title: String, artist: String, albumTitle: String): Flow<String?> {
        return api.lyrics(title, artist, albumTitle).map {
            // The API sends lyrics Base64-encoded, so the bytes are decoded and then read as UTF-8
            // text; this map never emits null, despite the nullable type.
            Base64.decode(it.lyrics).decodeToString()
        }
    }

    override fun log(title: String, artist: String, albumTitle: String): Flow<Unit> {
        return api.logLyrics(title, artist, albumTitle)
    }
}
