/*
 * Keeps ready-made composable lambdas as shared values of one object, so each is created once
 * rather than per call.
 */
package jp.co.ixmevo.watermelon.ui.screen.drawer.contents

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.google.accompanist.navigation.animation.rememberAnimatedNavController
import jp.co.ixmevo.watermelon.sonocalib.data.entity.Setting
import jp.co.ixmevo.watermelon.sonocalib.store.state.SettingState

object ContentManagementScreenSingletons {
    /**
     * The Modifier argument is ignored and is not passed to the image.
     */
    val lambda1: @Composable BoxScope.(Modifier) -> Unit = { GoogleSignInImage() }
    val lambda2: @Composable BoxScope.(Modifier) -> Unit = { GoogleSignInImage() }
    /**
     * Renders the screen as if signed in, with a new remembered controller and null for the second
     * argument.
     */
    val `lambda3`: @Composable () -> Unit = {
        ContentManagementScreen(
            rememberAnimatedNavController(),
            null,
            SettingState(setting = Setting(isSignedIn = true))
        )
    }
}
