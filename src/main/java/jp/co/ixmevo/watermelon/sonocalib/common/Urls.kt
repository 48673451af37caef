/*
 * Builds the sign-in and sign-out URLs from the web base URL that Koin provides.
 */
package jp.co.ixmevo.watermelon.sonocalib.common

import jp.co.ixmevo.watermelon.sonocalib.Platform
import jp.co.ixmevo.watermelon.sonocalib.module.URLType
import org.koin.core.component.KoinComponent
import org.koin.core.component.get
import org.koin.core.qualifier.named

class Urls {
    /**
     * Values resolve on first companion access, so Koin must be started by then.
     */
    companion object : KoinComponent {
        val SIGN_IN = "${get<String>(named(URLType.WEB))}/dl/autologin?os=${Platform.type.name.lowercase()}"
        val SIGN_OUT = "${get<String>(named(URLType.WEB))}/dl/logout"
    }
}
