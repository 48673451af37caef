/*
 * Builds a Koin module that binds two base-URL strings per environment, keyed by URLType. MOCK
 * uses plain http to Platform.localhost.
 */
package jp.co.ixmevo.watermelon.sonocalib.module

import jp.co.ixmevo.watermelon.sonocalib.Platform
import org.koin.core.qualifier.named
import org.koin.dsl.module

// Version name of the api.
private const val API_VERSION = "v4"

internal fun urlModule(env: ServerEnv) = module {
    val (scheme, host) = when (env) {
        ServerEnv.PRODUCTION -> "https" to "app.example"
        ServerEnv.STAGE -> "https" to "stage.example"
        ServerEnv.MOCK -> "http" to Platform.localhost
    }
    single<String>(named(URLType.WEB)) { "$scheme://$host" }
    single<String>(named(URLType.API)) { "$scheme://$host/$API_VERSION/mobile" }
}
