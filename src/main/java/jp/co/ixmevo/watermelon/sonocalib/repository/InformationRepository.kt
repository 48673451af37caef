/*
 * Declares a Flow of string key-value server information, requested with a secret key.
 */
package jp.co.ixmevo.watermelon.sonocalib.repository

import kotlinx.coroutines.flow.Flow

interface InformationRepository {
  fun serverInformation(secretKey: String): Flow<Map<String, String>>
}
