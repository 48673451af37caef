/*
 * Opens the content-management flow: on creation the activity sets its content to a themed Compose
 * navigation graph that starts at the manage graph route.
 */
package jp.co.ixmevo.watermelon.ui.screen.drawer.contents

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.animation.ExperimentalAnimationApi
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.activity.compose.setContent
import com.google.accompanist.navigation.animation.rememberAnimatedNavController
import jp.co.ixmevo.watermelon.ui.navigation.NavGraph
import jp.co.ixmevo.watermelon.ui.navigation.NavRoute
import jp.co.ixmevo.watermelon.ui.theme.SONOCAPlayerTheme

/**
 * These opt-in markers pass the experimental Compose API requirement on to any code referring to
 * this class.
 */
@ExperimentalAnimationApi
@ExperimentalFoundationApi
@ExperimentalMaterialApi
@ExperimentalComposeUiApi
class ContentManagementActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            SONOCAPlayerTheme {
                // The remembered controller keeps navigation state across recompositions; screens
                // inside the graph navigate through it.
                NavGraph(
                    navController = rememberAnimatedNavController(),
                    startDestination = NavRoute.ManageGraph
                )
            }
        }
    }
}
