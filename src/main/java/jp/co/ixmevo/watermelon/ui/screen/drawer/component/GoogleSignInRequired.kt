/*
 * Shows the caller's content only after a Google sign-in that also asks for Drive access and the
 * email address. On first composition a launcher opens the sign-in screen, and its result intent
 * is kept in state. A change to that state starts an effect that turns the intent into an account.
 * Storing the account triggers recomposition, which hands it to the caller's content, while a
 * failed lookup opens sign-in again.
 */
package jp.co.ixmevo.watermelon.ui.screen.drawer.component

import android.app.Activity
import android.content.Intent
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.Scope

@Composable
fun GoogleSignInRequired(
    onSuccess: @Composable (GoogleSignInAccount) -> Unit
) {
    val context = LocalContext.current
    // Stays null until an account is found, so nothing from onSuccess is drawn before then.
    val account = remember { mutableStateOf<GoogleSignInAccount?>(null) }
    val intentForSignIn = remember {
        val options = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
            .requestScopes(Scope("https://www.googleapis.com/auth/drive"))
            .requestEmail()
            .build()
        // This value is never reassigned, so the effect keyed on it launches sign-in only when it
        // enters composition.
        mutableStateOf(GoogleSignIn.getClient(context, options).signInIntent)
    }
    val intentForAccount = remember {
        mutableStateOf<Intent?>(null)
    }
    val launcher = rememberLauncherForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        // A cancelled sign-in stores null, so the lookup effect does nothing and sign-in is not
        // reopened.
        intentForAccount.value = if (it.resultCode == Activity.RESULT_OK) {
            it.data
        } else {
            null
        }
    }
    LaunchedEffect(intentForSignIn.value) {
        launcher.launch(intentForSignIn.value)
    }
    // Runs again for each new result intent; the listeners fire when the lookup task finishes.
    LaunchedEffect(intentForAccount.value) {
        intentForAccount.value?.let { intent ->
            GoogleSignIn.getSignedInAccountFromIntent(intent)
                .addOnSuccessListener {
                    account.value = it
                }
                .addOnFailureListener {
                    // A failure shows the sign-in screen again so the user can retry or cancel.
                    launcher.launch(intentForSignIn.value)
                }
        }
    }
    account.value?.let {
        onSuccess(it)
    }
}
