/*
 * Returns a HeadersBuilder lambda that sets one Cookie header from cookies joined with "; ".
 */
package jp.co.ixmevo.watermelon.sonocalib.data.api

import io.ktor.http.HeadersBuilder
import io.ktor.http.HttpHeaders

internal fun helloCookieHeaders(cookies: List<String>): HeadersBuilder.() -> Unit = {
    set(HttpHeaders.Cookie, cookies.joinToString("; "))
}
