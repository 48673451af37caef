package jp.co.ixmevo.watermelon.ui.screen.drawer

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build

import androidx.compose.material.DrawerState

import jp.co.ixmevo.watermelon.R

import kotlinx.coroutines.CoroutineScope

// Closes the drawer, then opens the contact page with app and API versions as query parameters.
internal fun closeDrawerThenOpenContact(
    drawerState: DrawerState,
    context: Context
): suspend CoroutineScope.() -> Unit = {
    drawerState.close()
    val builder = Uri.parse(context.getString(R.string.contact_url)).buildUpon()
    builder.appendQueryParameter("app_ver", "4.1.10")
    builder.appendQueryParameter("android_api", Build.VERSION.SDK_INT.toString())
    val uri = builder.build()
    context.startActivity(Intent(Intent.ACTION_VIEW, uri))
}
