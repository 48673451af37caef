/*
 * Builds the Cookie header for lyrics POST requests from the stored cookie strings.
 */
package jp.co.ixmevo.watermelon.sonocalib.data.api

import io.ktor.http.HeadersBuilder
import io.ktor.http.HttpHeaders

internal class LyricsPostHeaders(private val cookies: List<String>) : HeadersBuilder.() -> Unit {
    override fun invoke(headersBuilder: HeadersBuilder) {
        // set replaces any earlier Cookie value; for example, a=1 and b=2 become a=1; b=2.
        headersBuilder.set(name = HttpHeaders.Cookie, value = cookies.joinToString(separator = "; "))
    }
}
