/*
 * Base for HTTP API clients built on a Ktor HttpClient: subclasses supply the client and base URL
 * and call the protected get, post and downloadFile helpers. Each helper returns a cold Flow that
 * sends its request on Dispatchers.Default when collected. All three send the cookies held in the
 * shared cookieStore and, after a 200 response, merge the response's Set-Cookie values back into
 * it, so later calls reuse session cookies. Non-200 statuses raise ServerError, and request
 * failures pass through convertError, which maps Ktor timeouts to NetworkError.Timeout.
 */
package jp.co.ixmevo.watermelon.sonocalib.data.api

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.network.sockets.ConnectTimeoutException
import io.ktor.client.network.sockets.SocketTimeoutException
import io.ktor.client.plugins.HttpRequestTimeoutException
import io.ktor.client.plugins.ResponseException
import io.ktor.client.request.forms.FormDataContent
import io.ktor.client.request.get
import io.ktor.client.request.headers
import io.ktor.client.request.post
import io.ktor.client.request.prepareGet
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpStatusCode
import io.ktor.http.Parameters
import io.ktor.http.contentLength
import io.ktor.util.InternalAPI
import io.ktor.utils.io.ByteReadChannel
import io.ktor.utils.io.core.readBytes
import jp.co.ixmevo.watermelon.sonocalib.error.NetworkError
import jp.co.ixmevo.watermelon.sonocalib.error.ServerError
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.takeWhile
import kotlin.coroutines.CoroutineContext

abstract class BaseApi : CoroutineScope {
    /**
     * The helpers pass this context to flowOn, so requests run on the Default dispatcher rather
     * than on the collector's thread.
     */
    override val coroutineContext: CoroutineContext = Dispatchers.Default

    @PublishedApi internal abstract val client: HttpClient
    @PublishedApi internal abstract val baseUrl: String
    val cookieStore = CookieStore()

    class CookieStore {
        // replay = 1 plus the initial null lets first() return at once: null until any cookies
        // arrive, then the latest merged map.
        private val store = MutableSharedFlow<Map<String, String>?>(replay = 1).apply { tryEmit(null) }

        // Parses Set-Cookie header values, one cookie each, into name -> value, dropping cookie
        // attributes (an Expires date may hold a comma)
        suspend fun setAll(items: List<String>) {
            val map = linkedMapOf<String, String>()
            items.map { it.substringBefore(";") }
                .forEach {
                    if ("=" !in it) return@forEach
                    // Keeps the text after the first '=' up to ';', e.g. "sid=a=b; Path=/" stores
                    // sid -> "a=b".
                    map[it.substringBefore("=").trim()] = it.substringAfter("=")
                }
            // The response's cookies are added to the stored ones, replacing those of the same
            // name; cookies missing from the latest response stay.
            store.emit(store.first().orEmpty() + map)
        }

        // Returns null before any setAll, so callers send no Cookie header; otherwise it returns
        // one "name=value" string per stored cookie, which callers join with "; ".
        suspend fun getAll(): List<String>? {
            return store.first()?.map {
                val value = it.value.split(";").first()
                return@map "${it.key}=$value"
            }
        }
    }

    /**
     * Each collection sends a new request. Only exceptions from sending are converted; the
     * ServerError for a non-200 status and errors decoding the body into T are thrown as they are.
     */
    protected inline fun <reified T> get(path: String): Flow<T> {
        return flow {
            val response = try {
                client.get("$baseUrl/$path") {
                    cookieStore.getAll()?.let { headers { set(HttpHeaders.Cookie, it.joinToString("; ")) } }
                }
            } catch (error: Throwable) {
                throw convertError(error)
            }
            if (response.status != HttpStatusCode.OK) throw ServerError(ResponseException(response, ""))
            // Cookies are stored only after the status check, so a non-200 response leaves the
            // store unchanged.
            response.headers.getAll(HttpHeaders.SetCookie)?.let { cookies -> cookieStore.setAll(cookies) }
            emit(response.body<T>())
        }.flowOn(coroutineContext)
    }

    /**
     * Sends parameters as a URL-encoded form body by delegating to the overload below; with the
     * default Parameters.Empty the form is empty.
     */
    protected inline fun <reified T> post(path: String, parameters: Parameters = Parameters.Empty): Flow<T> {
        return post(path, FormDataContent(parameters))
    }

    @OptIn(InternalAPI::class)
    protected inline fun <reified T> post(path: String, requestBody: Any): Flow<T> {
        return flow {
            val response = try {
                client.post("$baseUrl/$path") {
                    // Assigns the object directly through the internal body property, which is why
                    // InternalAPI is opted into.
                    body = requestBody
                    cookieStore.getAll()?.let { headers { set(HttpHeaders.Cookie, it.joinToString("; ")) } }
                }
            } catch (error: Throwable) {
                throw convertError(error)
            }
            if (response.status != HttpStatusCode.OK) throw ServerError(ResponseException(response, ""))
            response.headers.getAll(HttpHeaders.SetCookie)?.let { cookies -> cookieStore.setAll(cookies) }
            emit(response.body<T>())
        }.flowOn(coroutineContext)
    }

    // Emits downloaded chunks with progress; an empty chunk marks the end and completes the flow.
    // A status other than 200 is a ServerError, and other failures go through convertError.
    protected fun downloadFile(path: String): Flow<Pair<ByteArray, Double>> {
        // The catch operator downstream also receives the ServerError thrown inside execute, so
        // that error reaches convertError too.
        return flow {
            client.prepareGet("$baseUrl/$path") {
                headers { append(HttpHeaders.Accept, "application/zip") }
                cookieStore.getAll()?.let { headers { set(HttpHeaders.Cookie, it.joinToString("; ")) } }
            }.execute { response ->
                if (response.status != HttpStatusCode.OK) throw ServerError(ResponseException(response, ""))
                // With a Content-Length of 100000, the first 32768-byte chunk reports 0.32768;
                // without the header this is null and every chunk reports 0.0.
                val contentLength = response.contentLength()
                val channel: ByteReadChannel = response.body()
                var downloaded = 0L
                while (!channel.isClosedForRead) {
                    // Reads up to 32768 bytes per packet; readBytes with no count drains the whole
                    // packet, so each packet yields a single chunk.
                    val packet = channel.readRemaining(32768L)
                    while (!packet.endOfInput) {
                        val bytes = packet.readBytes()
                        downloaded += bytes.size
                        emit(bytes to (contentLength?.toDouble()?.let { downloaded.toDouble() / it } ?: 0.0))
                    }
                }
                // Set-Cookie values are stored only once the whole body has been read.
                response.headers.getAll(HttpHeaders.SetCookie)?.let { cookies -> cookieStore.setAll(cookies) }
                // takeWhile cuts off this sentinel, so collectors never receive progress 1.0; the
                // flow just completes.
                emit(byteArrayOf() to 1.0)
            }
        }.takeWhile { (chunk, _) -> chunk.isNotEmpty() }.catch { error -> throw convertError(error) }.flowOn(coroutineContext)
    }

    /**
     * Timeouts while connecting, on the socket, or for the whole request become
     * NetworkError.Timeout wrapping the original; every other throwable is handed to
     * convertOtherError.
     */
    @PublishedApi internal fun convertError(error: Throwable): Throwable {
        return when (error) {
            is HttpRequestTimeoutException -> NetworkError.Timeout(error)
            is ConnectTimeoutException -> NetworkError.Timeout(error)
            is SocketTimeoutException -> NetworkError.Timeout(error)
            else -> convertOtherError(error)
        }
    }
}
