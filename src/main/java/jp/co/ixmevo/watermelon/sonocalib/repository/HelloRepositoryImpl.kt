/*
 * Implements HelloRepository by turning each API hello response into a Hello through the
 * converter.
 */
package jp.co.ixmevo.watermelon.sonocalib.repository

import jp.co.ixmevo.watermelon.sonocalib.data.api.Api
import jp.co.ixmevo.watermelon.sonocalib.data.entity.Hello

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

class HelloRepositoryImpl(private val api: Api) : HelloRepository {

  /**
   * Mapping runs lazily, once per emitted response.
   */
  override fun hello(): Flow<Hello> = api.hello()
      .map { response -> Hello(response) }
}
