/*
 * Sends a POST with a caller-supplied body and the stored cookies to a path under api.baseUrl,
 * then emits the decoded reply. Only a 200 reply updates api.cookieStore from its Set-Cookie
 * headers; any other status throws ServerError.
 */
package jp.co.ixmevo.watermelon.sonocalib.data.api

import io.ktor.client.call.body
import io.ktor.client.plugins.ResponseException
import io.ktor.client.request.headers
import io.ktor.client.request.post
import io.ktor.client.request.url
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpStatusCode
import io.ktor.http.content.OutgoingContent
import io.ktor.util.InternalAPI
import jp.co.ixmevo.watermelon.sonocalib.error.ServerError
import kotlinx.coroutines.flow.FlowCollector

/**
 * The opt-in is needed to assign the OutgoingContent directly to the builder's body property.
 */
@OptIn(InternalAPI::class)
internal suspend fun FlowCollector<Unit>.logLyricsPost(api: BaseApi,
                                                       path: String,
                                                       body: OutgoingContent)
{
    // Stored cookies are joined with "; ", so ["a=1", "b=2"] becomes the header a=1; b=2. A null
    // list sends no Cookie header.
    val response = try {
        api.client.post {
            // Set URL
            url("${api.baseUrl}/$path")

            // Set req body
            this.body = body

            // Set cookies
            api.cookieStore.getAll()?.let { c ->
                headers { set(HttpHeaders.Cookie, c.joinToString("; ")) }
            }
        }
    } catch (t: Throwable) { throw api.convertError(t) }

    // Transfer if OK
    if (response.status != HttpStatusCode.OK) throw ServerError(ResponseException(response, ""))
    // Accept cookie
    response.headers.getAll(HttpHeaders.SetCookie)?.let { api.cookieStore.setAll(it) }

    emit(response.body())
}
