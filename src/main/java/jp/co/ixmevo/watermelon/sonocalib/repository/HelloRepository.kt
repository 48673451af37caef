/*
 * Declares a Flow-based source of Hello values and converts API responses into them.
 */
package jp.co.ixmevo.watermelon.sonocalib.repository

import jp.co.ixmevo.watermelon.sonocalib.data.api.Api
import jp.co.ixmevo.watermelon.sonocalib.data.entity.Hello

import kotlinx.coroutines.flow.Flow

interface HelloRepository {

  fun hello(): Flow<Hello>
}

/**
 * Copies only the response's message into the new Hello.
 */
internal fun Hello(from: Api.HelloResponse): Hello {
  return Hello(from.message)
}
