/*
 * Builds a cold Flow that, each time it is collected, sends one GET to baseUrl/path carrying the
 * stored cookies. A status other than 200 ends the flow with a ServerError. On 200, any Set-Cookie
 * values are written back to cookieStore, and the body is emitted once as a DownloadInfoResponse.
 */
package jp.co.ixmevo.watermelon.sonocalib.data.api

import io.ktor.client.call.body
import io.ktor.client.plugins.ResponseException
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.headers
import io.ktor.client.request.url
import io.ktor.client.statement.HttpStatement
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpMethod
import io.ktor.http.HttpStatusCode
import jp.co.ixmevo.watermelon.sonocalib.error.ServerError
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

internal fun BaseApi.downloadInfoFlow(
    path: String,
): Flow<Api.DownloadInfoResponse> = flow {
    val response = try {
        HttpStatement(HttpRequestBuilder().apply {
            url("$baseUrl/$path")
            // Stored cookies are joined into a single Cookie header, so ["a=1", "b=2"] becomes
            // "a=1; b=2". If getAll returns null, no header is set.
            cookieStore.getAll()?.let { cookies ->
                headers {
                    set(HttpHeaders.Cookie, cookies.joinToString("; "))
                }
            }
            method = HttpMethod.Get
        }, client).execute()
    } catch (cause: Throwable) {
        // Any throwable from building or executing the request is passed through convertError, and
        // its result is thrown instead.
        throw convertError(cause)
    }
    if (response.status != HttpStatusCode.OK) {
        throw ServerError(ResponseException(response = response, cachedResponseText = ""))
    }
    // This runs only after the status check, so a non-200 response never updates the cookie store.
    response.headers.getAll(HttpHeaders.SetCookie)?.let {
        cookieStore.setAll(it)
    }
    emit(response.body())
}
