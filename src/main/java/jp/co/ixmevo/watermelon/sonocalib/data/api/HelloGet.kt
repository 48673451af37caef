/*
 * Sends a GET with the stored cookies to a path under api.baseUrl and emits the decoded hello
 * response. Set-Cookie values from a 200 reply go back into api.cookieStore.
 */
package jp.co.ixmevo.watermelon.sonocalib.data.api

import io.ktor.client.call.body
import io.ktor.client.plugins.ResponseException
import io.ktor.client.request.get
import io.ktor.client.request.headers
import io.ktor.client.request.url
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpStatusCode
import jp.co.ixmevo.watermelon.sonocalib.error.ServerError
import kotlinx.coroutines.flow.FlowCollector

internal suspend fun FlowCollector<Api.HelloResponse>.helloGet(api: BaseApi,
                                                               path: String)
{
    // Only failures while sending pass through api.convertError; the status ServerError below is
    // thrown outside the try, so it is not converted.
    val response = try {
        api.client.get {
            // Set URL
            url("${api.baseUrl}/$path")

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

    // Reached only on status exactly 200; a 201 or 204 throws above, before any cookies are
    // stored.
    emit(response.body())
}
