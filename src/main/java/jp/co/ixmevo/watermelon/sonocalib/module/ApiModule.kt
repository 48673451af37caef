/*
 * Registers one shared HttpClient and an Api built on it. The Api gets its base URL from the
 * String bound under named(URLType.API), so urlModule must be loaded into the same Koin context.
 */
package jp.co.ixmevo.watermelon.sonocalib.module

import io.ktor.client.HttpClient
import io.ktor.client.plugins.auth.providers.BasicAuthCredentials
import jp.co.ixmevo.watermelon.sonocalib.data.Preference
import jp.co.ixmevo.watermelon.sonocalib.data.api.Api
import jp.co.ixmevo.watermelon.sonocalib.data.api.ApiImpl
import jp.co.ixmevo.watermelon.sonocalib.data.api.DefaultHttpClient
import org.koin.core.qualifier.named
import org.koin.dsl.module

internal fun apiModule(env: ServerEnv) = module {
    single<HttpClient> {
        when (env) {
            // Only STAGE adds basic-auth credentials to the client. PRODUCTION and MOCK fall to
            // the else branch and get a plain client.
            ServerEnv.STAGE -> DefaultHttpClient.create(get<Preference>(), BasicAuthCredentials(username = "<username>", password = "<password>"))
            else -> DefaultHttpClient.create(get<Preference>())
        }
    }
    single<Api> {
        ApiImpl(
            client = get(),
            baseUrl = get<String>(named(URLType.API))
        )
    }
}
