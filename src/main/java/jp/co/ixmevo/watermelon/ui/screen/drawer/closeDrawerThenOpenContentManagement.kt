package jp.co.ixmevo.watermelon.ui.screen.drawer

import android.content.Context
import android.content.Intent

import androidx.compose.material.DrawerState

import jp.co.ixmevo.watermelon.ui.screen.drawer.contents.ContentManagementActivity

import kotlinx.coroutines.CoroutineScope

// Closes the drawer, then opens the content management screen.
internal fun closeDrawerThenOpenContentManagement(
    drawerState: DrawerState,
    context: Context
): suspend CoroutineScope.() -> Unit = {
    drawerState.close()
    context.startActivity(Intent(context, ContentManagementActivity::class.java))
}
