/*
 * Turns the API's server information stream into plain string maps, one map for each JSON object
 * emitted.
 */
package jp.co.ixmevo.watermelon.sonocalib.repository

import jp.co.ixmevo.watermelon.sonocalib.data.api.Api
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonPrimitive

class InformationRepositoryImpl(private val api: Api) : InformationRepository {
    override fun serverInformation(secretKey: String): Flow<Map<String, String>> {
        // Each value must be a JSON primitive, and a JSON null becomes an empty string, so {"a":
        // null} maps a to "".
        return api.serverInformation(secretKey).map { json ->
            json.mapValues { (_, value) ->
                value.jsonPrimitive.contentOrNull.orEmpty()
            }
        }
    }
}
