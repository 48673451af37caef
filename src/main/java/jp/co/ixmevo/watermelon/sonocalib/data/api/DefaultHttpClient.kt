package jp.co.ixmevo.watermelon.sonocalib.data.api

import io.ktor.client.HttpClient
import io.ktor.client.engine.okhttp.OkHttp
import io.ktor.client.plugins.HttpTimeout
import io.ktor.client.plugins.auth.Auth
import io.ktor.client.plugins.auth.providers.BasicAuthCredentials
import io.ktor.client.plugins.auth.providers.basic
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.serialization.kotlinx.json.json
import jp.co.ixmevo.watermelon.sonocalib.data.Preference
import kotlinx.serialization.json.Json

/**
 * The HTTP client every Api call goes through. Statuses are checked by BaseApi itself, so none
 * throws here; JSON bodies are decoded with kotlinx-serialization.
 */
object DefaultHttpClient {
    fun create(preference: Preference, credentials: BasicAuthCredentials? = null): HttpClient =
        HttpClient(OkHttp) {
            expectSuccess = false
            install(ContentNegotiation) {
                json(Json { ignoreUnknownKeys = true })
            }
            install(HttpTimeout) {
                connectTimeoutMillis = 15_000
                socketTimeoutMillis = 30_000
            }
            // Basic auth is sent with every request, without waiting for a challenge.
            if (credentials != null) {
                install(Auth) {
                    basic {
                        credentials { credentials }
                        sendWithoutRequest { true }
                    }
                }
            }
        }
}
