/*
 * Builds a cold Flow that sends one GET to baseUrl/path with the stored cookies and emits the body
 * as a RequestSessionResponse. Execution failures go through convertError, and a non-200 status
 * raises ServerError. Set-Cookie headers from a successful response are saved to cookieStore
 * before emitting. Nothing is requested until collection, and each collection sends a new request.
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

internal fun BaseApi.entryDownloadContentFlow(
    path: String,
): Flow<Api.RequestSessionResponse> = flow {
    val response = try {
        HttpStatement(HttpRequestBuilder().apply {
            url("$baseUrl/$path")
            cookieStore.getAll()?.let { cookies ->
                headers {
                    set(HttpHeaders.Cookie, cookies.joinToString("; "))
                }
            }
            method = HttpMethod.Get
        }, client).execute()
    } catch (cause: Throwable) {
        throw convertError(cause)
    }
    if (response.status != HttpStatusCode.OK) {
        // An empty cachedResponseText is passed, so the body is not read before the error is
        // built.
        throw ServerError(ResponseException(response = response, cachedResponseText = ""))
    }
    response.headers.getAll(HttpHeaders.SetCookie)?.let {
        cookieStore.setAll(it)
    }
    emit(response.body())
}
