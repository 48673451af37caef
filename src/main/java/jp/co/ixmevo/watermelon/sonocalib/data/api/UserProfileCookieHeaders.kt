/*
 * A callable header setter that puts all given cookies into one Cookie header, joined with "; ".
 */
package jp.co.ixmevo.watermelon.sonocalib.data.api

import io.ktor.http.HeadersBuilder
import io.ktor.http.HttpHeaders

class UserProfileCookieHeaders(private val cookies: List<String>) : (HeadersBuilder) -> Unit {
    override fun invoke(headers: HeadersBuilder) {
        headers.set(HttpHeaders.Cookie, cookies.joinToString("; "))
    }
}
