package jp.co.ixmevo.watermelon.ui.screen.drawer

import android.content.Context
import android.content.Intent
import android.net.Uri

import androidx.compose.material.DrawerState

import jp.co.ixmevo.watermelon.R

import kotlinx.coroutines.CoroutineScope

// Closes the drawer, then opens the user guide in a browser.
internal fun closeDrawerThenOpenUserGuide(
    drawerState: DrawerState,
    context: Context
): suspend CoroutineScope.() -> Unit = {
    drawerState.close()
    val url = context.getString(R.string.user_guide_url)
    context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
}
