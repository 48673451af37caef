/*
 * Shows the download screen, where the user can start a QR-code download or pick from the contents
 * available for activation. Auth and activation state come from the Store. Once the user profile
 * has a non-empty name, the screen asks the activation reactor to load available contents, and it
 * cancels the reactor when the screen leaves composition. The body shows exactly one view, chosen
 * by priority: the sign-in dialog, a spinner, a no-contents dialog, or a list whose items open
 * album or movie details by serial code. Any activation error appears in a dialog, and dismissing
 * it sends the reactor back to standby.
 */
package jp.co.ixmevo.watermelon.ui.screen.drawer.download

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material.Button
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.Divider
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController

import jp.co.ixmevo.watermelon.R
import jp.co.ixmevo.watermelon.common.activationState
import jp.co.ixmevo.watermelon.common.authState
import jp.co.ixmevo.watermelon.sonocalib.reactor.ActivationAction
import jp.co.ixmevo.watermelon.sonocalib.reactor.ActivationReactor
import jp.co.ixmevo.watermelon.sonocalib.store.Store
import jp.co.ixmevo.watermelon.sonocalib.store.state.ActivationState
import jp.co.ixmevo.watermelon.sonocalib.store.state.AuthState
import jp.co.ixmevo.watermelon.sonocalib.store.state.SettingState
import jp.co.ixmevo.watermelon.ui.component.EdgeToEdgeScaffold
import jp.co.ixmevo.watermelon.ui.component.RationaleDialog
import jp.co.ixmevo.watermelon.ui.component.SONOCAPlayerDefaults
import jp.co.ixmevo.watermelon.ui.component.dialog.ErrorDialog
import jp.co.ixmevo.watermelon.ui.component.list.item.MediaInfoListItem
import jp.co.ixmevo.watermelon.ui.navigation.NavRoute
import jp.co.ixmevo.watermelon.ui.navigation.navigate
import jp.co.ixmevo.watermelon.ui.screen.drawer.download.component.SignInDialog
import jp.co.ixmevo.watermelon.ui.theme.PreviewThemes
import jp.co.ixmevo.watermelon.ui.theme.SONOCAPlayerTheme

import org.koin.core.context.GlobalContext

/**
 * The reactor is resolved from the Koin root scope inside remember, so the lookup is not repeated
 * on recomposition. Every call on it uses ?., so a null reactor silently skips loading, cancelling
 * and error dismissal.
 */
@Composable
fun DownloadScreen(
    authState: AuthState = Store.authState(),
    activationReactor: ActivationReactor? = remember { GlobalContext.get().scopeRegistry.rootScope.get<ActivationReactor>() },
    activationState: ActivationState = Store.activationState(),
    navController: NavController? = null,
) {
    // Keyed on authState, this effect restarts whenever that state changes. Each restart with a
    // non-empty name submits another load.
    LaunchedEffect(authState) {
        if (authState.userProfile.name.isNotEmpty()) {
            activationReactor?.submit(ActivationAction.LoadAvailableContents)
        }
    }
    // Keying on Unit means the effect is set up once, and cancel runs only when the screen leaves
    // composition.
    DisposableEffect(Unit) {
        onDispose {
            activationReactor?.cancel()
        }
    }
    EdgeToEdgeScaffold(
        topBar = {
            SONOCAPlayerDefaults.TopAppBar(title = R.string.download, navController = navController)
        },
    ) { paddingValues ->
        Column(
            modifier = Modifier
                .padding(paddingValues)
                .fillMaxWidth(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Button(
                modifier = Modifier
                    .padding(vertical = 16.dp)
                    .align(Alignment.CenterHorizontally),
                onClick = {
                    navController?.navigate(NavRoute.BarcodeReader)
                },
            ) {
                Text(text = "QRコードからダウンロード")
            }
            // Branch order matters: a missing name shows the sign-in dialog even while activation
            // is loading or already holds contents.
            if (authState.userProfile.name.isEmpty()) {
                SignInDialog()
            } else if (activationState.isLoading) {
                LoadingView()
            } else if (activationState.contents.isEmpty()) {
                RationaleDialog(
                    title = stringResource(R.string.download),
                    text = stringResource(R.string.there_is_no_music_available_for_download),
                )
            } else {
                // Padding the list by the navigation bar insets lets the last rows scroll clear of
                // the system bar.
                LazyColumn(
                    contentPadding = WindowInsets.navigationBars.asPaddingValues(),
                ) {
                    // The index is used only to decide where dividers go.
                    itemsIndexed(activationState.contents) { index, mediaInfo ->
                        MediaInfoListItem(
                            mediaInfo = mediaInfo,
                            onClick = {
                                when {
                                    // Music is checked first, so an item with both music and movie
                                    // opens the album detail. An item with neither does nothing
                                    // when clicked.
                                    mediaInfo.music != null -> {
                                        navController?.navigate("${NavRoute.DownloadDetailForAlbum}/${mediaInfo.serialCode}")
                                    }
                                    mediaInfo.movie != null -> {
                                        navController?.navigate("${NavRoute.DownloadDetailForMovie}/${mediaInfo.serialCode}")
                                    }
                                }
                            },
                        )
                        // Dividers go only between rows: with three items, they follow indices 0
                        // and 1 but not 2.
                        if (index < activationState.contents.lastIndex) {
                            Divider()
                        }
                    }
                }
            }
        }
        // This sits outside the Column, so the error dialog can appear on top of whichever branch
        // is showing.
        activationState.error?.let {
            ErrorDialog(
                error = it,
                onDismiss = { activationReactor?.submit(ActivationAction.StandBy) },
            )
        }
    }
}

/**
 * Fills all the space it is given and centres a spinner in it.
 */
@Composable
private fun LoadingView() {
    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.Center,
    ) {
        CircularProgressIndicator()
    }
}

/**
 * The preview passes no arguments, so the defaults still read the Store and look up the reactor in
 * Koin.
 */
@PreviewThemes
@Composable
private fun DownloadScreenPreview() {
    SONOCAPlayerTheme(SettingState()) {
        DownloadScreen()
    }
}
