/*
 * Holds composable lambdas as fields of one object so each is built once and reused. The last one,
 * lambda_6, opens a ModalDrawer in the Open state and fills it with DrawerScreen. DrawerScreen
 * gets a made-up profile, with only its email set, and default settings. The drawer's main content
 * is the empty lambda_5.
 */
package jp.co.ixmevo.watermelon.ui.screen.drawer

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.DrawerValue
import androidx.compose.material.ModalDrawer
import androidx.compose.material.rememberDrawerState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import jp.co.ixmevo.watermelon.R
import jp.co.ixmevo.watermelon.sonocalib.data.entity.UserProfile
import jp.co.ixmevo.watermelon.sonocalib.store.state.AuthState
import jp.co.ixmevo.watermelon.sonocalib.store.state.SettingState
import jp.co.ixmevo.watermelon.ui.component.Text

object `ComposableSingletons$DrawerScreenKt` {

  /**
   * Row content that shows only the sign-in string resource.
   */
  internal var lambda_1: @Composable RowScope.() -> Unit = {
    Text(R.string.sign_in)
  }

  /**
   * Same as lambda_1, but with the sign-out string.
   */
  internal var lambda_2: @Composable RowScope.() -> Unit = {
    Text(R.string.sign_out)
  }

  /**
   * Empty row content; it draws nothing.
   */
  internal var lambda_3: @Composable RowScope.() -> Unit = {}

  /**
   * Takes a Modifier but ignores it and draws nothing.
   */
  internal var lambda_4: @Composable BoxScope.(Modifier) -> Unit = {}

  /**
   * Empty; lambda_6 passes it as the ModalDrawer's main content, so only the drawer shows
   * anything.
   */
  internal var lambda_5: @Composable () -> Unit = {}

  /**
   * Drawer starts Open so its content is visible without a gesture.
   */
  internal var lambda_6: @Composable () -> Unit = {
    val drawerState = rememberDrawerState(DrawerValue.Open)
    ModalDrawer(
      drawerContent = {
        // 가상의 유저를 생성
        val user = UserProfile().copy(email = "sonoca@example.com")

        DrawerScreen(
          drawerState = drawerState,
          authState = AuthState(profile = user),
          settingState = SettingState()
        )
      },
      drawerState = drawerState,
      content = lambda_5
    )
  }
}
