/*
 * Sends one GET to baseApi.baseUrl joined with path and emits the decoded media info response as a
 * FlowCollector block. It reads cookies from baseApi.cookieStore for the request. Only after a 200
 * reply does it store the reply's Set-Cookie values back there, before decoding the body.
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
import kotlinx.coroutines.flow.FlowCollector

private class MediaInfoGetFlow(
    private val baseApi: BaseApi,
    private val path: String
) : suspend FlowCollector<Api.MediaInfoResponse>.() -> Unit {
    override suspend fun invoke(collector: FlowCollector<Api.MediaInfoResponse>) {

        val requestBuilder = HttpRequestBuilder()
        val httpResponse = try {
            val httpClient = baseApi.client
            requestBuilder.apply {
                url(urlString = "${baseApi.baseUrl}/${this@MediaInfoGetFlow.path}")
                // When the store returns null, no Cookie header is added; otherwise
                // MediaInfoGetHeaders joins the stored values into one header.
                baseApi.cookieStore.getAll()?.let { cookies ->
                    headers(block = MediaInfoGetHeaders(cookies))
                }
                method = HttpMethod.Get
            }
            HttpStatement(builder = requestBuilder, client = httpClient).execute()
        } catch (exception: Throwable) {
            throw baseApi.convertError(exception)
        }

        // Non-200 replies throw ServerError here, so their cookies are never saved.
        if (httpResponse.status != HttpStatusCode.OK) {
            throw ServerError(ResponseException(response = httpResponse, cachedResponseText = ""))
        }

        httpResponse.headers.getAll(name = HttpHeaders.SetCookie)?.let { cookies ->
            baseApi.cookieStore.setAll(cookies)
        }

        val response = httpResponse.body<Api.MediaInfoResponse>()

        collector.emit(response)
    }
}
