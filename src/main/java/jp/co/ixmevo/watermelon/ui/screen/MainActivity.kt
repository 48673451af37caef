/*
 * Does one-time startup work before building the Compose UI: a secret-key migration, a playlist
 * migration for some earlier launch versions, and creating a UUID if none is stored. Dependencies
 * come from Koin's default scope. The composed content loads settings through SettingReactor and
 * applies the theme following system dark mode. It shows MainScreen with a closed drawer and
 * reposts lifecycle events through NotificationCenter. Every resume asks InformationReactor to
 * reload.
 */
package jp.co.ixmevo.watermelon.ui.screen

import androidx.compose.material.DrawerValue
import androidx.compose.material.rememberDrawerState
import android.os.Bundle

import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.animation.ExperimentalAnimationApi
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.ExperimentalComposeUiApi

import java.util.UUID

import jp.co.ixmevo.watermelon.R
import jp.co.ixmevo.watermelon.common.NotificationCenter
import jp.co.ixmevo.watermelon.sonocalib.common.PlaylistMigrator
import jp.co.ixmevo.watermelon.sonocalib.common.SecretKeyMigrator
import jp.co.ixmevo.watermelon.sonocalib.data.Preference
import jp.co.ixmevo.watermelon.sonocalib.reactor.InformationAction
import jp.co.ixmevo.watermelon.sonocalib.reactor.InformationReactor
import jp.co.ixmevo.watermelon.sonocalib.reactor.SettingAction
import jp.co.ixmevo.watermelon.sonocalib.reactor.SettingReactor
import jp.co.ixmevo.watermelon.ui.component.LifecycleEvent
import jp.co.ixmevo.watermelon.ui.theme.SONOCAPlayerTheme

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import org.koin.android.ext.android.getDefaultScope

@ExperimentalAnimationApi
@ExperimentalFoundationApi
@ExperimentalMaterialApi
@ExperimentalComposeUiApi
class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        migrateSecretKey()
        migratePlaylist()
        initializeUUID()
        setContent {
            val reactor = getDefaultScope().get<SettingReactor>()
            // Keyed on Unit, so Load is submitted once when the content enters composition, not on
            // each recomposition.
            LaunchedEffect(Unit) {
                reactor.submit(SettingAction.Load)
            }
            SONOCAPlayerTheme(darkTheme = isSystemInDarkTheme()) {
                MainScreen(drawerState = rememberDrawerState(DrawerValue.Closed))
            }
            LifecycleEvent {
                // Each event handed to the lambda is wrapped in a LifecycleNotification and posted
                // to all NotificationCenter listeners.
                NotificationCenter.post(NotificationCenter.Notification.LifecycleNotification(it))
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Also runs on the first resume right after onCreate, so information reloads whenever the
        // activity returns to the foreground.
        getDefaultScope().get<InformationReactor>().submit(InformationAction.Load)
    }

    private fun migrateSecretKey() {
        val migrator = getDefaultScope().get<SecretKeyMigrator>()
        if (migrator.shouldMigrate) {
            migrator.migrate()
        }
    }

    private fun migratePlaylist() {
        val lastLaunchVersion = getDefaultScope().get<Preference>().lastLaunchVersion
        // A stored version of 0 is skipped, as is any version of 1000 or more; for example 999
        // migrates but 1000 does not.
        if (lastLaunchVersion == 0) {
            return
        }
        if (lastLaunchVersion >= 1000) {
            return
        }
        val migrator = getDefaultScope().get<PlaylistMigrator>()
        // This scope is created here and not tied to the activity, so onCreate returns without
        // waiting and the migration is not cancelled when the activity is destroyed.
        CoroutineScope(Dispatchers.Default).launch {
            migrator.migrate(getString(R.string.smart_playlist_name))
        }
    }

    private fun initializeUUID() {
        val preference = getDefaultScope().get<Preference>()
        // A value is made only when the stored one is empty, so an existing uuid is kept.
        if (preference.uuid.isEmpty()) {
            preference.uuid = UUID.randomUUID().toString()
        }
    }
}
