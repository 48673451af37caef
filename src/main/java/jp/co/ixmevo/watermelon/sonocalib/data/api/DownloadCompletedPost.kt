/*
 * Posts a completion notice to baseUrl joined with path with the stored cookies attached, as a
 * cold flow that emits Unit once when the response is 200. Errors follow the same route as the
 * other POST helpers: convertError for transport failures, and ServerError for any other status.
 */
package jp.co.ixmevo.watermelon.sonocalib.data.api

import io.ktor.client.call.body
import io.ktor.client.plugins.ResponseException
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.headers
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.client.statement.HttpStatement
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpMethod
import io.ktor.http.HttpStatusCode
import jp.co.ixmevo.watermelon.sonocalib.error.ServerError
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

fun BaseApi.downloadCompletedPost(
    path: String,
    requestBody: Any?
): Flow<Unit> = flow {
    val response = runCatching {
        HttpStatement(
            HttpRequestBuilder().apply {
                url("$baseUrl/$path")
                setBody(requestBody)
                // Stored cookies are joined with "; " into a single Cookie header; if getAll
                // returns null, no Cookie header is set.
                cookieStore.getAll()?.let {
                    headers {
                        set(HttpHeaders.Cookie, it.joinToString("; "))
                    }
                }
                method = HttpMethod.Post
            },
            client
        ).execute()
    }.getOrElse { e -> throw convertError(e) }

    if (response.status != HttpStatusCode.OK) throw ServerError(ResponseException(response, ""))
    response.headers.getAll(HttpHeaders.SetCookie)?.let { cookieStore.setAll(it) }
    emit(response.call.body<Unit>())
}
