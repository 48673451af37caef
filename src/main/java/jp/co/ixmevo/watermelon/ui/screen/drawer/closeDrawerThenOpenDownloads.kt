package jp.co.ixmevo.watermelon.ui.screen.drawer

import android.content.Context
import android.content.Intent

import androidx.compose.material.DrawerState

import jp.co.ixmevo.watermelon.ui.screen.drawer.download.DownloadActivity

import kotlinx.coroutines.CoroutineScope

// Closes the drawer, then opens the download screen.
internal fun closeDrawerThenOpenDownloads(
    drawerState: DrawerState,
    context: Context
): suspend CoroutineScope.() -> Unit = {
    drawerState.close()
    context.startActivity(Intent(context, DownloadActivity::class.java))
}
