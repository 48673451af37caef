/*
 * Sends one POST with requestBody to baseApi.baseUrl plus path, and emits the decoded lyrics
 * response as a FlowCollector block. Cookies from baseApi.cookieStore go out in a Cookie header.
 * Set-Cookie values from a 200 reply are written back, so calls share one cookie session through
 * that store.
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
import kotlinx.coroutines.flow.FlowCollector

@OptIn(InternalAPI::class)
private class LyricsPostFlow(
    private val baseApi: BaseApi,
    private val path: String,
    private val requestBody: Any,
) : suspend FlowCollector<Api.LyricsResponse>.() -> Unit {
    override suspend fun invoke(collector: FlowCollector<Api.LyricsResponse>) {
        val requestBuilder = HttpRequestBuilder()
        // Any throwable from building or executing the request is rethrown as whatever
        // baseApi.convertError returns, so callers see that error and not the raw client
        // exception.
        val httpResponse = try {
            val httpClient = baseApi.client
            requestBuilder.apply {
                url(urlString = "${baseApi.baseUrl}/${this@LyricsPostFlow.path}")
                body = requestBody
                // A null result from the store means no Cookie header is set.
                baseApi.cookieStore.getAll()?.let { cookies ->
                    headers(block = LyricsPostHeaders(cookies))
                }
                method = HttpMethod.Post
            }
            HttpStatement(builder = requestBuilder, client = httpClient).execute()
        } catch (exception: Throwable) {
            throw baseApi.convertError(exception)
        }

        // Any status other than 200, including other 2xx codes, ends the flow with ServerError
        // before cookies are saved or the body is read.
        if (httpResponse.status != HttpStatusCode.OK) {
            throw ServerError(ResponseException(response = httpResponse, cachedResponseText = ""))
        }

        httpResponse.headers.getAll(name = HttpHeaders.SetCookie)?.let { cookies ->
            baseApi.cookieStore.setAll(cookies)
        }

        val response = httpResponse.body<Api.LyricsResponse>()

        collector.emit(response)
    }
}
