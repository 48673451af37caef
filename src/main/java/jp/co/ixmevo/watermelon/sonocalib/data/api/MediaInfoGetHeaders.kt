/*
 * Fills the Cookie header of media info GET requests from the cookie strings that MediaInfoGetFlow
 * passes in.
 */
package jp.co.ixmevo.watermelon.sonocalib.data.api

import io.ktor.http.HeadersBuilder
import io.ktor.http.HttpHeaders

internal class MediaInfoGetHeaders(private val cookies: List<String>) : HeadersBuilder.() -> Unit {
    override fun invoke(headersBuilder: HeadersBuilder) {
        // Values are joined with a semicolon and a space, replacing any Cookie already set.
        headersBuilder.set(name = HttpHeaders.Cookie, value = cookies.joinToString(separator = "; "))
    }
}
