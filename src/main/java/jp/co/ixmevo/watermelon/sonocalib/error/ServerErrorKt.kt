/*
 * Builds a ServerError from a Ktor response exception using its HTTP status code and description.
 */
package jp.co.ixmevo.watermelon.sonocalib.error

import io.ktor.client.plugins.ResponseException

fun ServerError(from: ResponseException) =
    ServerError(ServerError.Type.from(from.response.status.value)).apply {
        setMessage(from.response.status.description)
    }
