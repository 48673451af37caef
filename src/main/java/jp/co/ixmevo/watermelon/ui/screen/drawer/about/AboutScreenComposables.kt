/*
 * Supplies two composable lambdas for the about section; each call creates and remembers its own
 * animated nav controller, so they never share navigation state.
 */
package jp.co.ixmevo.watermelon.ui.screen.drawer.about

import androidx.compose.animation.ExperimentalAnimationApi
import androidx.compose.runtime.Composable
import com.google.accompanist.navigation.animation.rememberAnimatedNavController
import jp.co.ixmevo.watermelon.ui.navigation.NavGraph
import jp.co.ixmevo.watermelon.ui.navigation.NavRoute
import jp.co.ixmevo.watermelon.ui.theme.SONOCAPlayerTheme

@OptIn(ExperimentalAnimationApi::class)
internal object AboutScreenComposables {

    // Themed navigation graph that starts at the about section
    val aboutContent = @Composable {
        SONOCAPlayerTheme {
            NavGraph(rememberAnimatedNavController(), NavRoute.AboutGraph)
        }
    }

    /**
     * Shows AboutScreen directly, outside SONOCAPlayerTheme and outside the nav graph.
     */
    val previewAboutScreen = @Composable {
        AboutScreen(
            navController = rememberAnimatedNavController()
        )
    }
}
