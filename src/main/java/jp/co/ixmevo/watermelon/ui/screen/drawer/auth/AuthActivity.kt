/*
 * Hosts the auth flow: it sets Compose content that wraps AuthScreen in the app theme, and
 * AuthScreen reads this activity's intent and finishes it.
 */
package jp.co.ixmevo.watermelon.ui.screen.drawer.auth

import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.appcompat.app.AppCompatActivity
import jp.co.ixmevo.watermelon.ui.theme.SONOCAPlayerTheme

class AuthActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContent {
            SONOCAPlayerTheme {
                AuthScreen()
            }
        }
    }
}
