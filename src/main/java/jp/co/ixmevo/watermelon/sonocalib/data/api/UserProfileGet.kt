/*
 * Fetches a user profile by HTTP GET and emits it once to the collector. Stored cookies are sent
 * with the request, request failures are rethrown through the api's error conversion, any status
 * but 200 throws ServerError, and returned Set-Cookie values are saved before the body is decoded.
 */
package jp.co.ixmevo.watermelon.sonocalib.data.api

import io.ktor.client.call.body
import io.ktor.client.plugins.ResponseException
import io.ktor.client.request.headers
import io.ktor.client.request.request
import io.ktor.client.request.url
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpMethod
import io.ktor.http.HttpStatusCode
import jp.co.ixmevo.watermelon.sonocalib.error.ServerError
import kotlinx.coroutines.flow.FlowCollector

internal suspend inline fun FlowCollector<Api.UserProfileResponse>.userProfileGet(
    api: BaseApi,
    path: String
) {
    val response = try {
        val client = api.client
        val cookies = api.cookieStore.getAll()
        client.request {
            url("${api.baseUrl}/$path")
            // Cookies "a=1" and "b=2" are sent as "a=1; b=2"; when the store returns null, no
            // Cookie header is sent.
            if (cookies != null) {
                headers {
                    set(HttpHeaders.Cookie, cookies.joinToString("; "))
                }
            }
            method = HttpMethod.Get
        }
    } catch (t: Throwable) {
        throw api.convertError(t)
    }

    if (response.status != HttpStatusCode.OK) {
        throw ServerError(
            ResponseException(
                response,
                ""
            )
        )
    }
    response.headers.getAll(HttpHeaders.SetCookie)?.let {
        api.cookieStore.setAll(it)
    }
    val result = response.body<Api.UserProfileResponse>()
    emit(result)
}
