/*
 * Hosts the download flow in its own activity: on creation it sets Compose content that wraps the
 * navigation graph in the app theme, starting at the download graph route.
 */
package jp.co.ixmevo.watermelon.ui.screen.drawer.download

import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.animation.ExperimentalAnimationApi
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.ui.ExperimentalComposeUiApi
import com.google.accompanist.navigation.animation.rememberAnimatedNavController
import jp.co.ixmevo.watermelon.ui.navigation.NavGraph
import jp.co.ixmevo.watermelon.ui.navigation.NavRoute
import jp.co.ixmevo.watermelon.ui.theme.SONOCAPlayerTheme

/**
 * These opt-in markers let the class call experimental Compose APIs, such as the animated nav
 * controller.
 */
@ExperimentalComposeUiApi
@ExperimentalMaterialApi
@ExperimentalFoundationApi
@ExperimentalAnimationApi
class DownloadActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        // Android requires the superclass call before the activity sets its content.
        super.onCreate(savedInstanceState)

        setContent {
            SONOCAPlayerTheme {
                // Navigation starts at DownloadGraph; its screens finish this activity when done.
                NavGraph(
                    navController = rememberAnimatedNavController(),
                    startDestination = NavRoute.DownloadGraph
                )
            }
        }
    }
}
