/*
 * Shows a welcome screen that either forwards a user with a profile name straight to the download
 * screen or offers two choices: open the sign-in page or dismiss and carry on. One flag, whether
 * the auth state's profile name is non-empty, drives both a side effect and the body. The side
 * effect calls onDismiss and starts DownloadActivity. While that hand-off happens, the body shows
 * only a progress spinner. The preview wraps the screen in the app theme with freshly built state
 * objects.
 */
package jp.co.ixmevo.watermelon.ui.screen.tutorial

import android.content.Intent
import android.net.Uri
import androidx.compose.animation.ExperimentalAnimationApi
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.Button
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.imageResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import jp.co.ixmevo.watermelon.R
import jp.co.ixmevo.watermelon.common.authState
import jp.co.ixmevo.watermelon.sonocalib.common.Urls
import jp.co.ixmevo.watermelon.sonocalib.store.Store
import jp.co.ixmevo.watermelon.sonocalib.store.state.AuthState
import jp.co.ixmevo.watermelon.sonocalib.store.state.SettingState
import jp.co.ixmevo.watermelon.ui.component.Text
import jp.co.ixmevo.watermelon.ui.screen.drawer.download.DownloadActivity
import jp.co.ixmevo.watermelon.ui.theme.PreviewThemes
import jp.co.ixmevo.watermelon.ui.theme.SONOCAPlayerTheme

@ExperimentalComposeUiApi
@ExperimentalAnimationApi
@ExperimentalMaterialApi
@ExperimentalFoundationApi
@Composable
fun TutorialScreen(
    state: AuthState = Store.authState(),
    onDismiss: () -> Unit = {},
) {
    val context = LocalContext.current
    // Recomputed only when the profile name changes, so a name going from empty to "Ann" flips
    // this to true on the next recomposition and restarts the effect below.
    val gotoDownload = remember(state.userProfile.name) {
        state.userProfile.name.isNotEmpty()
    }
    // Keyed on the derived flag alone, so the effect runs again only when the flag changes;
    // context and onDismiss are used as they were at that launch, not as later recompositions pass
    // them.
    @Suppress("EffectKeys")
    LaunchedEffect(gotoDownload) {
        // When the flag is false the effect does nothing, and the welcome content stays until the
        // user taps a button.
        if (gotoDownload) {
            // Dismissal is requested before DownloadActivity is launched, so the caller can close
            // this screen while the new activity opens.
            onDismiss.invoke()
            val intent = Intent(context, DownloadActivity::class.java)
            context.startActivity(intent)
        }
    }
    Surface(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.White),
    ) {
        Column(
            verticalArrangement = Arrangement.spacedBy(16.dp, Alignment.CenterVertically),
            horizontalAlignment = Alignment.CenterHorizontally,
            modifier = Modifier.padding(40.dp)
        ) {
            // Uses the same flag as the effect, so the buttons are hidden and a spinner covers the
            // moment between recomposition and the download screen appearing.
            if (gotoDownload) {
                CircularProgressIndicator()
            } else {
                Image(
                    modifier = Modifier.size(80.dp),
                    bitmap = ImageBitmap.imageResource(id = R.drawable.app_icon),
                    contentDescription = null
                )
                Text(
                    R.string.app_name,
                    style = MaterialTheme.typography.subtitle1.copy(fontWeight = FontWeight.SemiBold)
                )
                Column(
                    verticalArrangement = Arrangement.spacedBy(8.dp),
                    horizontalAlignment = Alignment.Start,
                ) {
                    // Opens Urls.SIGN_IN with ACTION_VIEW, handing the URI to whichever installed
                    // app handles it; this screen is not dismissed here.
                    Button(
                        onClick = {
                            context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(Urls.SIGN_IN)))
                        },
                        content = { WelcomeDownloadSongsText() },
                        modifier = Modifier.fillMaxWidth(),
                    )
                    // Dismisses without signing in, and no activity is started.
                    Button(
                        onClick = { onDismiss() },
                        content = { WelcomeUseText() },
                        modifier = Modifier.fillMaxWidth(),
                    )
                }
            }
        }
    }
}

@ExperimentalComposeUiApi
@ExperimentalAnimationApi
@ExperimentalMaterialApi
@ExperimentalFoundationApi
@PreviewThemes
@Composable
fun TutorialScreenPreview() {
    // Builds fresh AuthState and SettingState objects instead of reading from Store, and follows
    // the system dark-mode setting.
    val state = AuthState()
    SONOCAPlayerTheme(SettingState(), isSystemInDarkTheme()) {
        TutorialScreen(state = state)
    }
}
