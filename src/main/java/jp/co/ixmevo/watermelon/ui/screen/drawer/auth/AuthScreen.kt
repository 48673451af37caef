/*
 * Runs one auth step based on the token in the launching intent's data URI. With a token it asks
 * the reactor to fetch the user profile, and without one it asks the reactor to delete it. It then
 * follows the shared auth state: a spinner shows while loading, the host activity finishes when
 * loading ends with no error, and an error dialog shows otherwise.
 */
package jp.co.ixmevo.watermelon.ui.screen.drawer.auth

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.tooling.preview.Preview
import jp.co.ixmevo.watermelon.common.authState
import jp.co.ixmevo.watermelon.sonocalib.reactor.AuthAction
import jp.co.ixmevo.watermelon.sonocalib.reactor.AuthReactor
import jp.co.ixmevo.watermelon.sonocalib.store.Store
import jp.co.ixmevo.watermelon.sonocalib.store.state.AuthState
import jp.co.ixmevo.watermelon.ui.component.dialog.ErrorDialog
import org.koin.core.context.GlobalContext

@Composable
fun AuthScreen(
    reactor: AuthReactor? = remember {
        // The preview passes null here, so every submit below is skipped.
        GlobalContext.get().scopeRegistry.rootScope.get<AuthReactor>()
    },
    state: AuthState = Store.authState(),
) {
    val context = LocalContext.current
    val activity: AuthActivity? = remember { context as? AuthActivity }
    val token = remember { activity?.intent?.data?.getQueryParameter("token") }
    // Holds the loading flag from the last effect run. It lags state.isLoading by one pass, so the
    // check below can see a change from true to false.
    val isLoading = remember { mutableStateOf(state.isLoading) }

    // Loading has just finished without an error: close the screen.
    if (isLoading.value == true && state.isLoading == false && state.error == null) {
        println("_/_/ DONE")
        activity?.finish()
    }

    // This effect runs after composition, so the check above sees the old value first. For
    // example, with a copy of true and a new state of false, the activity finishes once, and only
    // then is the copy set to false.
    LaunchedEffect(state.isLoading) {
        isLoading.value = state.isLoading
    }

    LaunchedEffect(Unit) {
        // The Unit key makes this run once when the screen enters composition. If a load is
        // already under way, no new action is sent.
        if (isLoading.value == false) {
            println("_/_/ token: ${if (token != null) "***" else null}")
            if (null != token) {
                println("_/_/ SIGN-IN")
                reactor?.submit(AuthAction.FetchUserProfile(token))
            } else {
                println("_/_/ SIGN-OUT")
                reactor?.submit(AuthAction.DeleteUserProfile)
            }
        }
    }

    if (isLoading.value == true) {
        Column(
            modifier = Modifier.fillMaxSize(),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Center
        ) {
            CircularProgressIndicator()
        }
    }
    state.error?.let {
        ErrorDialog(error = it) {
            reactor?.submit(AuthAction.StandBy)
            activity?.finish()
        }
    }
}

@Preview
@Composable
fun AuthScreenPreview() {
    AuthScreen(null, AuthState(isLoading = true))
}
