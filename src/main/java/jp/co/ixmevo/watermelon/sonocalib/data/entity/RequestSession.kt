/*
 * Holds session values taken from a request-session API response.
 */
package jp.co.ixmevo.watermelon.sonocalib.data.entity

import jp.co.ixmevo.watermelon.sonocalib.data.api.Api

data class RequestSession(
    val requestCode: String = "",
    val iv: String = "",
    val sid: String = ""
) {
    /**
     * The response's data field becomes iv.
     */
    constructor(from: Api.RequestSessionResponse) :
           this(requestCode = from.requestCode, iv = from.data, sid = from.sid)
}
