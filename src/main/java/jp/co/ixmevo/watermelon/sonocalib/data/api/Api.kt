/*
 * Describes a remote service as one interface whose calls each return a Flow, plus
 * kotlinx.serialization models that map the service's snake_case JSON keys onto Kotlin properties.
 * Most calls take the user's secret key, which UserProfileResponse carries. downloadContent and
 * downloadCompleted take a request code and a session id, the two values RequestSessionResponse
 * holds from entryDownloadContent. A BaseApi extension at the end turns low-level connection
 * failures into a shared offline error.
 */
package jp.co.ixmevo.watermelon.sonocalib.data.api

import kotlinx.coroutines.flow.Flow
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject
import jp.co.ixmevo.watermelon.sonocalib.error.NetworkError
import java.net.ConnectException
import java.net.UnknownHostException

interface Api {
    /**
     * With default Json settings, a key whose property has no default must appear, so every key
     * here is required even where the value may be null.
     */
    @Serializable
    data class UserProfileResponse(
        @SerialName("secret_key")
        val secretKey: String,
        val mail: String,
        @SerialName("twitter_name")
        val twitterName: String?,
        @SerialName("facebook_name")
        val facebookName: String?,
        val image: String
    )

    fun userProfile(token: String): Flow<UserProfileResponse>

    /**
     * Each section defaults to null, so a reply may carry any mix of music, movie and combination
     * data, or none.
     */
    @Serializable
    data class MediaInfoResponse(
        val music: MusicResponse? = null,
        val movie: MovieResponse? = null,
        val combination: CombinationResponse? = null
    )

    /**
     * album_id has no default and must be present; the other fields fall back to empty values when
     * their keys are missing.
     */
    @Serializable
    data class MusicResponse(
        @SerialName("album_id")
        val id: Int,
        @SerialName("album_title")
        val title: String = "",
        @SerialName("album_artist")
        val artist: String = "",
        val artwork: String = "",
        val songs: List<SongResponse> = listOf()
    )

    /**
     * For the nullable fields, a missing key gives an empty string but an explicit JSON null stays
     * null, so callers may see either.
     */
    @Serializable
    data class SongResponse(
        @SerialName("song_id")
        val id: Int = 0,
        @SerialName("album_id")
        val albumId: Int,
        @SerialName("song_title")
        val title: String = "",
        @SerialName("song_artist")
        val artist: String = "",
        @SerialName("track_num")
        val trackNumber: Int = 0,
        @SerialName("disable_flg")
        val disableFlg: Int = 0,
        @SerialName("trust_company")
        val trustCompany: String? = "",
        @SerialName("trust_code")
        val trustCode: String? = "",
        val lyrics: String? = "",
    )

    @Serializable
    data class MovieResponse(
        @SerialName("movie_id")
        val id: Int = 0,
        @SerialName("movie_title")
        val title: String = "",
        @SerialName("encrypt_ver")
        val encryptVersion: Int = 0,
        val thumbnail: String = "",
    )

    @Serializable
    data class CombinationResponse(
        @SerialName("combination_id")
        val id: Int = 0,
        @SerialName("combination_title")
        val title: String = "",
        val thumbnail: String = "",
    )

    /**
     * Numeric fields fall back to 0 when their keys are missing, so can_download reads as 0 if the
     * server omits it.
     */
    @Serializable
    data class DownloadInfoResponse(
        val hash: String = "",
        val size: Long = 0,
        @SerialName("enc_ver")
        val encryptVersion: Int = 0,
        @SerialName("can_download")
        val canDownload: Int = 0,
    )

    @Serializable
    data class RequestSessionResponse(
        @SerialName("request_code")
        val requestCode: String = "",
        val data: String = "",
        val sid: String = ""
    )

    fun mediaInfo(secretKey: String, serialCode: String): Flow<MediaInfoResponse>
    fun downloadInfo(secretKey: String, serialCode: String): Flow<DownloadInfoResponse>
    fun entryDownloadContent(secretKey: String, serialCode: String): Flow<RequestSessionResponse>

    class DownloadContentResponse(
        val byteArray: ByteArray,
        val progress: Double
    )
    fun downloadContent(requestCode: String, sessionId: String): Flow<DownloadContentResponse>
    fun serialCodeInfo(secretKey: String, serialCode: String): Flow<JsonObject>
    fun availableContents(secretKey: String): Flow<List<String>>
    fun serverInformation(secretKey: String): Flow<JsonObject>
    fun activateSerialCode(secretKey: String, serialCode: String): Flow<Unit>

    /**
     * is_continue defaults to true when the key is absent, while both message keys must be present
     * even if their values are null.
     */
    @Serializable
    data class SerialCodeInfoResponse(
        @SerialName("message_ja")
        val ja: String?,
        @SerialName("message_en")
        val en: String?,
        @SerialName("is_continue")
        val isContinue: Boolean = true,
    )

    fun writeLog(secretKey: String, message: String): Flow<Unit>
    fun downloadCompleted(requestCode: String, sessionId: String): Flow<Unit>

    @Serializable
    data class CountryCodeResponse(
        @SerialName("country_code")
        val countryCode: String?
    )

    fun countryCode(): Flow<CountryCodeResponse>
    fun hello():  Flow<HelloResponse>
    fun lyrics(
        title: String,
        artist: String,
        albumTitle: String
    ): Flow<LyricsResponse>

    fun logLyrics(
        title: String,
        artist: String,
        albumTitle: String
    ): Flow<Unit>

    @Serializable
    data class LyricsResponse(
        val lyrics: String
    )

    @Serializable
    data class HelloResponse(
        val message: String
    )
}

/**
 * Both ConnectException and UnknownHostException become NetworkError.InternetOffline, which wraps
 * the original cause. Any other throwable is returned unchanged, so a SocketTimeoutException
 * passes through as it is.
 */
fun BaseApi.convertOtherError(error: Throwable): Throwable {
    val result = if (error is ConnectException) {
        NetworkError.InternetOffline(error)
    } else if (error is UnknownHostException) {
        NetworkError.InternetOffline(error)
    } else {
        error
    }
    return result
}
