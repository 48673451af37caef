/*
 * Qualifiers that tell the web base URL from the API one.
 */
package jp.co.ixmevo.watermelon.sonocalib.module

enum class URLType {
    WEB,
    API
}
