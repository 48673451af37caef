/*
 * Posts the given body to a path under the API's base URL and returns a cold Flow that emits the
 * reply as a JsonObject, sending only once the Flow is collected.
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

@OptIn(InternalAPI::class)
inline fun BaseApi.postServerInformation(
    path: String,
    requestBody: Any
): Flow<JsonObject> {
    return flow {
        val response = try {
            val requestBuilder = HttpRequestBuilder().apply {
                url("${this@postServerInformation.baseUrl}/$path")
                body = requestBody
                // UserProfileCookieHeaders joins the stored cookies into one Cookie header, and a
                // null from getAll sends no Cookie header.
                cookieStore.getAll()?.let { headers(UserProfileCookieHeaders(it)) }
                method = HttpMethod.Post
            }
            HttpStatement(requestBuilder, client).execute()
        } catch (e: Throwable) {
            throw convertError(e)
        }

        // This check sits outside the try, so this ServerError is not passed through convertError.
        if (response.status != HttpStatusCode.OK) { // 200
            throw ServerError(ResponseException(response, ""))
        }

        response.headers.getAll(HttpHeaders.SetCookie)?.let { cookieStore.setAll(it) }

        // If the body cannot be read as a JsonObject, the error is thrown as it is, without
        // convertError.
        val responseBody = response.body<JsonObject>()

        emit(responseBody)
    }
}
