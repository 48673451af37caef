/*
 * Sends a POST with the given body and the stored cookies to a path under the API's base URL, and
 * returns a cold Flow that emits the reply parsed as a JsonObject. Nothing is sent until the Flow
 * is collected. Errors raised while sending pass through convertError, any reply other than 200
 * becomes a ServerError, and Set-Cookie values are saved back into cookieStore.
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
import kotlinx.serialization.json.JsonObject

/**
 * The opt-in is needed because the builder's body is assigned directly.
 */
@OptIn(InternalAPI::class)
inline fun BaseApi.postSerialCodeInfo(
    path: String,
    requestBody: Any
): Flow<JsonObject> {
    return flow {
        val response = try {
            val requestBuilder = HttpRequestBuilder().apply {
                url("${this@postSerialCodeInfo.baseUrl}/$path")
                body = requestBody
                cookieStore.getAll()?.let { cookies ->
                    headers { set(HttpHeaders.Cookie, cookies.joinToString("; ")) }
                }
                method = HttpMethod.Post
            }
            HttpStatement(requestBuilder, client).execute()
        } catch (e: Throwable) {
            throw convertError(e)
        }

        // Only exactly 200 passes, so even another 2xx status throws here before any cookies are
        // stored.
        if (response.status != HttpStatusCode.OK) { // 200
            throw ServerError(ResponseException(response, ""))
        }

        response.headers.getAll(HttpHeaders.SetCookie)?.let { cookieStore.setAll(it) }

        val responseBody = response.body<JsonObject>()

        emit(responseBody)
    }
}
