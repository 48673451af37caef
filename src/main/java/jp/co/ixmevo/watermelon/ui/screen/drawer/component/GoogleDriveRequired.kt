/*
 * Builds a Google Drive client for one Android account and passes it to composable content. A
 * credential with the full Drive scope and the account selected feeds a Drive service named after
 * the app; both are remembered, so recompositions reuse them.
 */
package jp.co.ixmevo.watermelon.ui.screen.drawer.component

import android.accounts.Account
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential
import com.google.api.client.http.javanet.NetHttpTransport
import com.google.api.client.json.gson.GsonFactory
import com.google.api.services.drive.Drive
import jp.co.ixmevo.watermelon.R

@Composable
fun GoogleDriveRequired(
    account: Account,
    onConnect: @Composable (Drive) -> Unit
) {
    val context = LocalContext.current

    // With no remember key, a later call with another account keeps the credential built for the
    // first one.
    val credential by remember {
        mutableStateOf(
            GoogleAccountCredential.usingOAuth2(
                context,
                listOf("https://www.googleapis.com/auth/drive")
            ).also { credential ->
                credential.selectedAccount = account
            }
        )
    }
    val service by remember {
        mutableStateOf(
            Drive.Builder(
                NetHttpTransport(),
                GsonFactory(),
                credential
            ).setApplicationName(
                context.getString(R.string.app_name)
            ).apply {
                // A run may point the client at another Drive with -Dwatermelon.drive.url.
                System.getProperty("watermelon.drive.url")?.let { rootUrl = it }
            }.build()
        )
    }
    // Called on each recomposition, always with the same remembered service.
    onConnect(service)
}
