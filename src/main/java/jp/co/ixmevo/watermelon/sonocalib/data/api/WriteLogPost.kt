/*
 * Sends requestBody by HTTP POST to the given path and emits Unit once the call succeeds. Stored
 * cookies travel with it, failures while sending are rethrown via the api's error conversion, and
 * a non-200 status throws ServerError.
 */
package jp.co.ixmevo.watermelon.sonocalib.data.api

import io.ktor.client.call.body
import io.ktor.client.plugins.ResponseException
import io.ktor.client.request.headers
import io.ktor.client.request.request
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpMethod
import io.ktor.http.HttpStatusCode
import jp.co.ixmevo.watermelon.sonocalib.error.ServerError
import kotlinx.coroutines.flow.FlowCollector

internal suspend inline fun FlowCollector<Unit>.writeLogPost(
    api: BaseApi,
    path: String,
    requestBody: Any?
) {
    val response = try {
        val client = api.client
        val cookies = api.cookieStore.getAll()
        client.request {
            url("${api.baseUrl}/$path")
            setBody(requestBody)
            if (cookies != null) {
                headers {
                    set(HttpHeaders.Cookie, cookies.joinToString("; "))
                }
            }
            method = HttpMethod.Post
        }
    } catch (t: Throwable) {
        throw api.convertError(t)
    }

    // Only exactly 200 passes, so a 201 or 204 from the server also ends in ServerError.
    if (response.status != HttpStatusCode.OK) {
        throw ServerError(
            ResponseException(
                response,
                ""
            )
        )
    }
    val setCookies = response.headers.getAll(HttpHeaders.SetCookie)
    // Cookies are stored only after a 200 response, and the store is left unchanged when no
    // Set-Cookie header arrives.
    if (setCookies != null) {
        api.cookieStore.setAll(setCookies)
    }
    val result = response.body<Unit>()
    emit(result)
}
