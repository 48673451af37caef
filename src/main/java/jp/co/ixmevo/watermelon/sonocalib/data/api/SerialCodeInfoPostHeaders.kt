/*
 * Writes the given cookie strings into a single Cookie header of a HeadersBuilder, joined by a
 * semicolon and a space, replacing earlier values.
 */
package jp.co.ixmevo.watermelon.sonocalib.data.api

import io.ktor.http.HeadersBuilder
import io.ktor.http.HttpHeaders

private class SerialCodeInfoPostHeaders(private val cookies: List<String>) : (HeadersBuilder) -> Unit {
    override fun invoke(headersBuilder: HeadersBuilder) {
        headersBuilder.set(name = HttpHeaders.Cookie, value = cookies.joinToString(separator = "; "))
    }
}
