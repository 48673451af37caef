/*
 * Sends a POST of the given body to baseUrl/path and emits once on a 200 reply; as a cold flow,
 * nothing is sent until it is collected. The cookie store carries the session: its cookies go out
 * with the request, and Set-Cookie values from a successful reply are written back.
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
import io.ktor.util.InternalAPI
import jp.co.ixmevo.watermelon.sonocalib.error.ServerError
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

@OptIn(InternalAPI::class)
fun BaseApi.activateSerialCodeFlow(
    path: String,
    requestBody: Any
): Flow<Unit> = flow {
    // Failures while building or sending the request are mapped by the API's error converter.
    val response = try {
        val httpClient = client
        val builder = HttpRequestBuilder()
        builder.url("$baseUrl/$path")
        builder.body = requestBody
        cookieStore.getAll()?.let { cookies -> builder.headers { set(HttpHeaders.Cookie, cookies.joinToString("; ")) } }
        builder.method = HttpMethod.Post
        HttpStatement(builder, httpClient).execute()
    } catch (e: Throwable) {
        throw convertError(e)
    }
    // This check is outside the try, so any non-200 status, 201 or 204 included, throws
    // ServerError directly rather than passing through convertError.
    if (response.status != HttpStatusCode.OK) throw ServerError(ResponseException(response, ""))
    response.headers.getAll(HttpHeaders.SetCookie)?.let { cookies ->
        cookieStore.setAll(cookies)
    }
    emit(response.call.body())
}
