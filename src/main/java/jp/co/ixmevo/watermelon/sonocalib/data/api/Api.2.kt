package jp.co.ixmevo.watermelon.sonocalib.data.api

import jp.co.ixmevo.watermelon.sonocalib.error.NetworkError
import java.net.ConnectException
import java.net.UnknownHostException

/**
 * Refused connections and unresolved hosts both become InternetOffline; any other error is
 * returned unchanged.
 */
fun BaseApi.convertOtherError(error: Throwable): Throwable {
    val result = if (error is ConnectException) {
        NetworkError.InternetOffline(error)
    } else if (error is UnknownHostException) {
        NetworkError.InternetOffline(error)
    } else {
        error
    }
    return result
}
