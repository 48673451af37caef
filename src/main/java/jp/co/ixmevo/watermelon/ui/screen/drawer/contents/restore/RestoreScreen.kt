/*
 * Drives the restore-from-Google-Drive screen: signing in yields a Drive client, which installs a
 * backup executor and asks the reactor to load restore targets, and tapping a listed target opens
 * a confirmation that submits the restore. The screen keeps its own Compose state beside the
 * shared RestoreState. The selected target is the pivot: it tells whether RestoreState's single
 * loading flag means the list is loading or a restore is running. It also decides whether the
 * completion dialog and analytics fire. Dialogs clear the target on dismissal, which returns the
 * screen to its idle list.
 */
package jp.co.ixmevo.watermelon.ui.screen.drawer.contents.restore

import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material.Divider
import androidx.compose.material.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.navigation.NavController

import com.google.api.services.drive.Drive

import jp.co.ixmevo.watermelon.R
import jp.co.ixmevo.watermelon.common.Analytics
import jp.co.ixmevo.watermelon.common.restoreState
import jp.co.ixmevo.watermelon.delegate.RestoreDelegateImpl
import jp.co.ixmevo.watermelon.sonocalib.common.BackupExecutor
import jp.co.ixmevo.watermelon.sonocalib.data.entity.Album
import jp.co.ixmevo.watermelon.sonocalib.data.entity.MediaInfo
import jp.co.ixmevo.watermelon.sonocalib.reactor.RestoreAction
import jp.co.ixmevo.watermelon.sonocalib.reactor.RestoreException
import jp.co.ixmevo.watermelon.sonocalib.reactor.RestoreReactor
import jp.co.ixmevo.watermelon.sonocalib.store.Store
import jp.co.ixmevo.watermelon.sonocalib.store.state.RestoreState
import jp.co.ixmevo.watermelon.sonocalib.store.state.SettingState
import jp.co.ixmevo.watermelon.ui.component.EdgeToEdgeScaffold
import jp.co.ixmevo.watermelon.ui.component.SONOCAPlayerDefaults
import jp.co.ixmevo.watermelon.ui.component.dialog.ConfirmDialog
import jp.co.ixmevo.watermelon.ui.component.dialog.LoadingDialog
import jp.co.ixmevo.watermelon.ui.component.dialog.ProgressDialog
import jp.co.ixmevo.watermelon.ui.component.dialog.SimpleDialog
import jp.co.ixmevo.watermelon.ui.component.list.item.MediaInfoListItem
import jp.co.ixmevo.watermelon.ui.screen.drawer.component.GoogleDriveRequired
import jp.co.ixmevo.watermelon.ui.screen.drawer.component.GoogleSignInRequired
import jp.co.ixmevo.watermelon.ui.theme.PreviewThemes
import jp.co.ixmevo.watermelon.ui.theme.SONOCAPlayerTheme

import org.koin.core.context.GlobalContext

/**
 * Defaults resolve the reactor from the Koin root scope and the state from the Store. The reactor
 * is nullable, and every submit is skipped when it is null.
 */
@Composable
fun RestoreScreen(
    restoreReactor: RestoreReactor? = remember { GlobalContext.get().scopeRegistry.rootScope.get<RestoreReactor>() },
    restoreState: RestoreState = Store.restoreState(),
    navController: NavController? = null,
) {

    val context = LocalContext.current

    val driveState = remember { mutableStateOf<Drive?>(null) }

    val restoreTargetState = remember { mutableStateOf<MediaInfo?>(null) }

    val showConfirmDialogState = remember { mutableStateOf(false) }

    val showCompletedDialogState = remember { mutableStateOf(false) }

    val isLoadingTargetsState = remember { mutableStateOf(false) }

    val isProcessingState = remember { mutableStateOf(false) }

    // Keyed on the Drive instance, so it runs again only when a new client is set. A null client
    // returns early, so nothing loads before sign-in. The executor is assigned before LoadTargets
    // is submitted.
    LaunchedEffect(driveState.getDrive()) {
        val drive = driveState.getDrive() ?: return@LaunchedEffect
        RestoreDelegateImpl.executor = BackupExecutor(context, drive)
        restoreReactor?.submit(RestoreAction.LoadTargets)
    }

    // Only a non-null target opens the confirmation. Clearing the target does not close the
    // dialog, which is why each dismiss path also resets the flag itself.
    LaunchedEffect(restoreTargetState.getRestoreTarget()) {
        if (restoreTargetState.getRestoreTarget() != null) {
            showConfirmDialogState.setShowConfirmDialog(true)
        }
    }

    // One loading flag is split by whether a target is selected. For example, isLoading true with
    // no target shows the list spinner, and isLoading true after confirming a target shows the
    // progress dialog instead.
    LaunchedEffect(restoreState.isLoading) {
        isLoadingTargetsState.setLoadingTargets(restoreState.isLoading && restoreTargetState.getRestoreTarget() == null)
        isProcessingState.setProcessing(restoreState.isLoading && restoreTargetState.getRestoreTarget() != null)
    }

    // Fires on each change of the processing flag, including the initial false. It shows
    // completion only when processing has ended, a target is still selected and there is no error.
    // If the user dismisses the progress dialog, the target is cleared, so no completion dialog
    // follows.
    LaunchedEffect(isProcessingState.isProcessing()) {
        if (!isProcessingState.isProcessing() && restoreTargetState.getRestoreTarget() != null && restoreState.error == null) {
            showCompletedDialogState.setShowCompletedDialog(true)
        }
    }

    EdgeToEdgeScaffold(
        topBar = {
            SONOCAPlayerDefaults.TopAppBar(R.string.restore, navController = navController)
        },
    ) { paddings ->
        if (driveState.getDrive() == null) {
            // Until a Drive client exists, only the sign-in and Drive-authorisation flow is shown.
            // The client it yields is stored, which re-keys the first effect.
            GoogleSignInRequired { signInAccount ->
                GoogleDriveRequired(account = signInAccount.account!!) { drive ->
                    driveState.setDrive(drive)
                }
            }
            // Stops the scaffold content here, so the list is never built without a Drive client.
            return@EdgeToEdgeScaffold
        }
        // While targets are loading, a loading dialog replaces the list.
        if (!isLoadingTargetsState.isLoadingTargets()) {
            RestoreTargetList(
                modifier = Modifier
                    .padding(paddings),
                targets = restoreState.restoreTargets,
            ) { mediaInfo ->
                restoreTargetState.setRestoreTarget(mediaInfo)
            }
        } else {
            LoadingDialog()
        }
    }

    // Requires both the flag and a target. Confirming keeps the target selected, so the following
    // loading state counts as a restore in progress rather than a list load.
    if (showConfirmDialogState.isShowConfirmDialog()) restoreTargetState.getRestoreTarget()
        ?.let { item ->
            ConfirmDialog(
                title = stringResource(R.string.restore),
                text = stringResource(R.string.restore_confirm),
                onConfirm = {
                    restoreReactor?.submit(RestoreAction.Restore(item.serialCode))
                    showConfirmDialogState.setShowConfirmDialog(false)
                },
                onDismiss = {
                    restoreTargetState.setRestoreTarget(null)
                    showConfirmDialogState.setShowConfirmDialog(false)
                },
            )
        }

    // Progress comes straight from RestoreState. Dismissing only clears the target and submits no
    // action to the reactor.
    if (isProcessingState.isProcessing()) {
        ProgressDialog(
            text = stringResource(R.string.loading),
            progress = restoreState.progress,
            onDismiss = { restoreTargetState.setRestoreTarget(null) },
        )
    }

    // The analytics composable lives only while this dialog and the target are present. Its effect
    // therefore logs once per completion, and dismissal clears the target and removes it.
    if (showCompletedDialogState.isShowCompletedDialog()) {
        SimpleDialog(
            text = stringResource(R.string.restore_completed),
            onDismiss = {
                restoreTargetState.setRestoreTarget(null)
                showCompletedDialogState.setShowCompletedDialog(false)
            },
        )
        restoreTargetState.getRestoreTarget()?.let { item ->
            AnalyticsForRestore(serialCode = item.serialCode)
        }
    }

    // Shown whenever the shared state carries an error, including errors while loading targets. In
    // that case no target is selected and no analytics event is logged. Dismissal submits StandBy
    // to the reactor.
    restoreState.error?.let { e ->
        ErrorDialog(
            error = e,
            onDismiss = {
                restoreTargetState.setRestoreTarget(null)
                restoreReactor?.submit(RestoreAction.StandBy)
            },
        )
        restoreTargetState.getRestoreTarget()?.let { item ->
            AnalyticsForRestore(serialCode = item.serialCode, error = e)
        }
    }
}

/**
 * An AlreadyRegistered error gets its own message. Any other error is formatted into the generic
 * failure string through its string form.
 */
@Composable
private fun ErrorDialog(
    error: Throwable,
    onDismiss: () -> Unit,
) {
    val message = if (error is RestoreException.AlreadyRegistered) {
        stringResource(R.string.cloud_spent_error_message)
    } else {
        stringResource(R.string.restore_failed).format(error)
    }
    SimpleDialog(
        text = message,
        onDismiss = onDismiss,
    )
}

/**
 * Lists targets with navigation-bar insets as content padding. A divider is drawn only between
 * items, so five targets give four dividers and an empty list draws nothing.
 */
@Composable
internal fun RestoreTargetList(
    modifier: Modifier = Modifier,
    targets: List<MediaInfo>,
    onClick: (MediaInfo) -> Unit,
) {
    LazyColumn(
        modifier = modifier,
        contentPadding = WindowInsets.navigationBars.asPaddingValues(),
    ) {
        itemsIndexed(targets) { index, item ->
            RestoreTargetListItem(
                mediaInfo = item,
                onClick = { onClick.invoke(item) },
            )
            if (index < targets.lastIndex) {
                Divider()
            }
        }
    }
}

/**
 * Delegates directly to the shared media list item, passing the click through unchanged.
 */
@Composable
internal fun RestoreTargetListItem(
    mediaInfo: MediaInfo,
    onClick: () -> Unit,
) {
    MediaInfoListItem(
        mediaInfo = mediaInfo,
        onClick = onClick,
    )
}

/**
 * The effect is keyed on Unit, so it logs once each time this enters composition, not on
 * recomposition. Success is true exactly when no error is passed.
 */
@Composable
private fun AnalyticsForRestore(
    serialCode: String,
    error: Throwable? = null,
) {
    LaunchedEffect(Unit) {
        if (error == null) {
            Analytics.log(Analytics.Event.Restore(
                serialCode = serialCode,
                success = true,
            ))
        } else {
            Analytics.log(Analytics.Event.Restore(
                serialCode = serialCode,
                success = false,
                error = error,
            ))
        }
    }
}

/**
 * Five albums with empty song lists, rendered through the list alone, without the screen's Drive
 * or reactor logic.
 */
@PreviewThemes
@Composable
fun RestoreScreenPreview() {
    val dummy = List(5) { index ->
        MediaInfo(
            serialCode = index.toString(),
            music = Album(
                id = index.toString(),
                title = "Title",
                artist = "Artist",
                songs = {
                    emptyList()
                },
            ),
        )
    }

    SONOCAPlayerTheme(
        state = SettingState(),
    ) {
        Scaffold { paddings ->
            RestoreTargetList(
                targets = dummy,
                onClick = {},
            )
        }
    }
}

/**
 * These extensions only read or write the state's value. The Boolean variants all accept any
 * MutableState<Boolean>, so only the caller's choice of state keeps, for example, setProcessing
 * from being applied to the confirm-dialog flag.
 */
private fun MutableState<Drive?>.getDrive(): Drive? {
    return value
}

private fun MutableState<MediaInfo?>.getRestoreTarget(): MediaInfo? {
    return value
}

private fun MutableState<Boolean>.isShowConfirmDialog(): Boolean {
    return value
}

private fun MutableState<Boolean>.setShowConfirmDialog(value: Boolean) {
    this.value = value
}

private fun MutableState<Boolean>.isShowCompletedDialog(): Boolean {
    return value
}

private fun MutableState<Boolean>.setShowCompletedDialog(value: Boolean) {
    this.value = value
}

private fun MutableState<Boolean>.isLoadingTargets(): Boolean {
    return value
}

private fun MutableState<Boolean>.setLoadingTargets(value: Boolean) {
    this.value = value
}

private fun MutableState<Boolean>.isProcessing(): Boolean {
    return value
}

private fun MutableState<Boolean>.setProcessing(value: Boolean) {
    this.value = value
}

private fun MutableState<Drive?>.setDrive(value: Drive?) {
    this.value = value
}

private fun MutableState<MediaInfo?>.setRestoreTarget(value: MediaInfo?) {
    this.value = value
}
