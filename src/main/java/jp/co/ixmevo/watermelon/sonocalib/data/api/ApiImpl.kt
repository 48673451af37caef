/*
 * Each Api call is mapped to a relative endpoint path built from its arguments and handed to the
 * get, post or downloadFile helpers inherited from BaseApi, which supply the client and base URL.
 * Each call returns a Flow. Only the two lyrics calls build a JSON body, which they do with the
 * private JsonSerializer before switching into post.
 */
package jp.co.ixmevo.watermelon.sonocalib.data.api

import io.ktor.client.HttpClient
import io.ktor.client.request.forms.FormDataContent
import io.ktor.http.ContentType
import io.ktor.http.ParametersBuilder
import io.ktor.http.content.OutgoingContent
import io.ktor.serialization.kotlinx.KotlinxSerializationConverter
import io.ktor.util.reflect.typeInfo
import io.ktor.utils.io.ByteReadChannel
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.map
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import org.koin.core.component.KoinComponent

/**
 * Api の実装です。
 */
class ApiImpl(
    override val client: HttpClient,
    override val baseUrl: String,
) : BaseApi(), Api, KoinComponent {
    /**
     * Wraps a kotlinx converter that uses the default Json configuration, so no custom settings
     * apply.
     */
    private class JsonSerializer {
        /**
         * Lazy, so the converter is built on the first read or write of a given serializer
         * instance.
         */
        private val converter: KotlinxSerializationConverter by lazy {
            KotlinxSerializationConverter(Json)
        }

        /**
         * Decodes by feeding the text as a byte channel to the converter, using the reified type,
         * then casts the result to T.
         */
        suspend inline fun <reified T> read(text: String): T =
            converter.deserialize(Charsets.UTF_8, typeInfo<T>(), ByteReadChannel(text)) as T

        /**
         * Encodes the value as a UTF-8 JSON body, picking its serializer from the reified type of
         * T.
         */
        suspend inline fun <reified T> write(value: T): OutgoingContent? =
            converter.serializeNullable(ContentType.Application.Json, Charsets.UTF_8, typeInfo<T>(), value)
    }

    /**
     * A new serializer is built on every call, so no converter is shared between requests.
     */
    private fun defaultSerializer(): JsonSerializer = JsonSerializer()

    override fun hello(): Flow<Api.HelloResponse> =
        get("hello")

    override fun userProfile(token: String): Flow<Api.UserProfileResponse> =
        get("get_user_profile/$token")

    override fun serverInformation(secretKey: String): Flow<JsonObject> =
        post("get_server_information/$secretKey")

    override fun availableContents(secretKey: String): Flow<List<String>> =
        get("get_available_contents/$secretKey")

    /**
     * Arguments become path segments in the order given: secretKey "k" with serialCode "s" gives
     * get_media_info/k/s.
     */
    override fun mediaInfo(secretKey: String, serialCode: String): Flow<Api.MediaInfoResponse> =
        get("get_media_info/$secretKey/$serialCode")

    override fun activateSerialCode(secretKey: String, serialCode: String): Flow<Unit> =
        post("activate_serialcode/$secretKey/$serialCode")

    override fun serialCodeInfo(secretKey: String, serialCode: String): Flow<JsonObject> =
        post("get_serialcode_information/$secretKey/$serialCode")

    override fun downloadInfo(secretKey: String, serialCode: String): Flow<Api.DownloadInfoResponse> =
        get("get_download_info/$secretKey/$serialCode")

    override fun entryDownloadContent(secretKey: String, serialCode: String): Flow<Api.RequestSessionResponse> =
        get("entry_download_content/$secretKey/$serialCode")

    /**
     * The raw result of downloadFile is wrapped in DownloadContentFlow rather than decoded as JSON
     * like the other calls.
     */
    override fun downloadContent(requestCode: String, sessionId: String): Flow<Api.DownloadContentResponse> =
        DownloadContentFlow(downloadFile("do_download_content/$requestCode/$sessionId"))

    override fun downloadCompleted(requestCode: String, sessionId: String): Flow<Unit> =
        post("download_completed/$requestCode/$sessionId")

    override fun writeLog(secretKey: String, message: String): Flow<Unit> =
        post(
            "write_log/$secretKey", FormDataContent(
                ParametersBuilder().apply {
                    // The message goes in a form field instead of the path, so it is not added as
                    // a path segment.
                    append("message", message)
                }.build()
            )
        )

    /**
     * Takes no arguments, so the path is fixed and post gets no body.
     */
    override fun countryCode(): Flow<Api.CountryCodeResponse> =
        post("get_country_code")

    // The query is serialized to a JSON body first, then posted with it.
    @OptIn(ExperimentalCoroutinesApi::class)
    override fun lyrics(title: String, artist: String, albumTitle: String): Flow<Api.LyricsResponse> = flow {
        // Each collection serializes the query again into a UTF-8 JSON body; write returns null
        // only for a null value, never for this map.
        val result = defaultSerializer().write(mapOf(
            "title" to title,
            "artist" to artist,
            "albumTitle" to albumTitle,
        ))
        // The flow emits only once, so flatMapLatest never cancels a running post.
        emit(result)
    }.flatMapLatest { content -> post("get_lyrics", content!!) }

    /**
     * Builds the same title, artist and album map as lyrics but posts it to log_lyrics, and its
     * result is typed as Unit.
     */
    @OptIn(ExperimentalCoroutinesApi::class)
    override fun logLyrics(title: String, artist: String, albumTitle: String): Flow<Unit> = flow {
        val result = defaultSerializer().write(mapOf(
            "title" to title,
            "artist" to artist,
            "albumTitle" to albumTitle,
        ))
        emit(result)
    }.flatMapLatest { content -> post("log_lyrics", content!!) }
}
