/*
 * Sends a POST to baseUrl joined with path, carrying the stored cookies, and returns a cold flow
 * that emits one decoded Api.CountryCodeResponse per collection. Transport failures are rethrown
 * through convertError, a non-200 status becomes ServerError, and any Set-Cookie headers are saved
 * to cookieStore before the body is decoded.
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

fun BaseApi.countryCodePost(
    path: String,
    requestBody: Any?
): Flow<Api.CountryCodeResponse> = flow {
    val response = runCatching {
        HttpStatement(
            HttpRequestBuilder().apply {
                url("$baseUrl/$path")
                setBody(requestBody)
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

    // Any status other than exactly 200, including other 2xx codes such as 204, is thrown as
    // ServerError before the cookie step, so cookies from a rejected response are never stored.
    if (response.status != HttpStatusCode.OK) throw ServerError(ResponseException(response, ""))
    response.headers.getAll(HttpHeaders.SetCookie)?.let { cookieStore.setAll(it) }
    emit(response.call.body<Api.CountryCodeResponse>())
}
