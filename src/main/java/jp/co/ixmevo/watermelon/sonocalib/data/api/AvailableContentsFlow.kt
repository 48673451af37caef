/*
 * Fetches a list of strings with a GET to baseUrl/path as a cold flow that emits once on a 200
 * reply. Stored cookies are sent as one Cookie header and Set-Cookie values from the reply are
 * saved, so it shares session state with other calls on the same BaseApi.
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

fun BaseApi.availableContentsFlow(path: String): Flow<List<String>> = flow {
    // Failures while building or sending the request are mapped by the API's error converter.
    val response = try {
        val httpClient = client
        val builder = HttpRequestBuilder()
        builder.url("$baseUrl/$path")
        // If getAll returns null, no Cookie header is set; otherwise the values are joined with ";
        // " into a single header.
        cookieStore.getAll()?.let { cookies -> builder.headers { set(HttpHeaders.Cookie, cookies.joinToString("; ")) } }
        builder.method = HttpMethod.Get
        HttpStatement(builder, httpClient).execute()
    } catch (e: Throwable) {
        throw convertError(e)
    }
    if (response.status != HttpStatusCode.OK) throw ServerError(ResponseException(response, ""))
    response.headers.getAll(HttpHeaders.SetCookie)?.let { cookies ->
        cookieStore.setAll(cookies)
    }
    emit(response.call.body())
}
