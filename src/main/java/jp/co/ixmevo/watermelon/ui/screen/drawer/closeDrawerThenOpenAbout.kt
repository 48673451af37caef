package jp.co.ixmevo.watermelon.ui.screen.drawer

import android.content.Context
import android.content.Intent

import androidx.compose.material.DrawerState

import jp.co.ixmevo.watermelon.ui.screen.drawer.about.AboutActivity

import kotlinx.coroutines.CoroutineScope

// Closes the drawer, then opens the about screen.
internal fun closeDrawerThenOpenAbout(
    drawerState: DrawerState,
    context: Context
): suspend CoroutineScope.() -> Unit = {
    drawerState.close()
    context.startActivity(Intent(context, AboutActivity::class.java))
}
