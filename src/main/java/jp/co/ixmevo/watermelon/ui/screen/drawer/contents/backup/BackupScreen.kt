/*
 * Shows the backup screen: the user signs in to Google and grants Drive access, the screen then
 * asks the reactor to load backup targets, lists them, and runs a confirm, progress, and then
 * success or failure dialog for the chosen one. The Drive client and the chosen target are kept in
 * local Compose state. Flags derived from the store's `BackupState.isLoading` tell whether the
 * reactor is loading targets or running a backup. The chosen target is the link between them:
 * loading with no target is target loading, and loading with a target is a backup. Analytics
 * logging is tied to the result dialogs.
 */
package jp.co.ixmevo.watermelon.ui.screen.drawer.contents.backup

import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.Divider
import androidx.compose.material.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.navigation.NavController

import com.google.api.services.drive.Drive

import jp.co.ixmevo.watermelon.R
import jp.co.ixmevo.watermelon.common.Analytics
import jp.co.ixmevo.watermelon.common.backupState
import jp.co.ixmevo.watermelon.delegate.BackupDelegateImpl
import jp.co.ixmevo.watermelon.sonocalib.common.BackupExecutor
import jp.co.ixmevo.watermelon.sonocalib.data.entity.Album
import jp.co.ixmevo.watermelon.sonocalib.data.entity.MediaInfo
import jp.co.ixmevo.watermelon.sonocalib.reactor.BackupAction
import jp.co.ixmevo.watermelon.sonocalib.reactor.BackupReactor
import jp.co.ixmevo.watermelon.sonocalib.store.Store
import jp.co.ixmevo.watermelon.sonocalib.store.state.BackupState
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
 * `backupTarget` stays set from tap through confirm, progress and the result dialog. Every dismiss
 * path clears it, and the effects below use it to tell a backup from a target load.
 */
@Composable
fun BackupScreen(
    reactor: BackupReactor? = remember { GlobalContext.get().scopeRegistry.rootScope.get<BackupReactor>() },
    state: BackupState = Store.backupState(),
    controller: NavController
) {
    val context = LocalContext.current
    // Stays null until the sign-in flow below supplies a client, and while null only that flow is
    // drawn.
    var drive: Drive? by remember { mutableStateOf(null) }
    var backupTarget: MediaInfo? by remember { mutableStateOf(null) }
    var showConfirmDialog: Boolean by remember { mutableStateOf(false) }
    var showCompletedDialog: Boolean by remember { mutableStateOf(false) }
    var showEmptyDialog: Boolean by remember { mutableStateOf(false) }
    var isLoadingTargets: Boolean by remember { mutableStateOf(false) }
    var isProcessing: Boolean by remember { mutableStateOf(false) }

    // Keyed on `drive`, so this runs when a client arrives. It installs the shared executor before
    // submitting `LoadTargets`, so the executor is in place when the load is requested.
    LaunchedEffect(drive) {
        drive?.let {
            BackupDelegateImpl.executor = BackupExecutor(context, it)
            reactor?.submit(BackupAction.LoadTargets)
        }
    }

    // Clearing the target to null does not reopen the dialog, because only a non-null value sets
    // the flag.
    LaunchedEffect(backupTarget) {
        backupTarget?.let {
            showConfirmDialog = true
        }
    }

    // The empty check reads `isLoadingTargets` before it is reassigned, so it fires only on a
    // switch from target loading to idle. For example, with `isLoading` true and no target,
    // `isLoadingTargets` becomes true. When `isLoading` then turns false with an empty list, the
    // empty dialog opens.
    LaunchedEffect(state.isLoading) {
        if (isLoadingTargets && !state.isLoading && state.backupTargets.isEmpty()) {
            showEmptyDialog = true
        }
        isLoadingTargets = state.isLoading && backupTarget == null
        isProcessing = state.isLoading && backupTarget != null
    }

    // Completion is shown only when processing ends with the target still set and no error. If the
    // progress dialog was dismissed first, the target is null and no success dialog appears.
    LaunchedEffect(isProcessing) {
        if (!isProcessing && backupTarget != null && state.error == null) {
            showCompletedDialog = true
        }
    }

    EdgeToEdgeScaffold(
        topBar = {
            SONOCAPlayerDefaults.TopAppBar(
                title = R.string.backup,
                navController = controller
            )
        }
    ) { padding ->
        if (drive == null) {
            // Drive authorization is nested inside sign-in. Storing the resulting client triggers
            // the effect keyed on `drive`.
            GoogleSignInRequired { googleSignInAccount ->
                GoogleDriveRequired(
                    account = googleSignInAccount.account!!
                ) { googleDrive ->
                    drive = googleDrive
                }
            }
        } else {
            // The list is replaced by a loading dialog only for target loads. During a backup the
            // list stays and the progress dialog overlays it.
            if (isLoadingTargets) {
                LoadingDialog()
            } else {
                BackupTargetList(
                    modifier = Modifier.padding(padding),
                    targets = state.backupTargets,
                    onClick = { info ->
                        backupTarget = info
                    }
                )
            }
        }
    }

    if (showConfirmDialog) {
        // On confirm, `backupTarget` is kept so the loading that follows is counted as a backup
        // rather than a target load.
        backupTarget?.let { info ->
            ConfirmDialog(
                title = stringResource(R.string.backup),
                text = stringResource(R.string.backup_confirm),
                onConfirm = {
                    reactor?.submit(BackupAction.Backup(info.serialCode))
                    showConfirmDialog = false
                },
                onDismiss = {
                    backupTarget = null
                    showConfirmDialog = false
                }
            )
        }
    }

    if (isProcessing) {
        ProgressDialog(
            text = stringResource(R.string.backup_in_progress),
            progress = state.progress,
            onDismiss = {
                backupTarget = null
            }
        )
    }

    // Dismissing the dialog clears the target and reloads targets, so the list reflects the
    // finished backup.
    if (showCompletedDialog) {
        SimpleDialog(
            text = stringResource(R.string.backup_completed),
            onDismiss = {
                backupTarget = null
                showCompletedDialog = false
                reactor?.submit(BackupAction.LoadTargets)
            }
        )
        // Composed only while the dialog is up and a target is set, so success is logged on
        // entering composition.
        backupTarget?.let { AnalyticsForBackup(it.serialCode) }
    }

    if (showEmptyDialog) {
        SimpleDialog(
            text = stringResource(R.string.backup_target_not_found),
            onDismiss = {
                showEmptyDialog = false
            }
        )
    }

    // Any error in the store shows this dialog. Dismissing it clears the target and submits
    // `StandBy`.
    state.error?.let { throwable ->
        SimpleDialog(
            text = stringResource(R.string.backup_failed),
            onDismiss = {
                backupTarget = null
                reactor?.submit(BackupAction.StandBy)
            }
        )
        // Logs the failure together with the throwable for the chosen target.
        backupTarget?.let { AnalyticsForBackup(it.serialCode, throwable) }
    }
}

@Composable
private fun BackupTargetList(
    modifier: Modifier = Modifier,
    targets: List<MediaInfo>,
    onClick: (MediaInfo) -> Unit
) {
    LazyColumn(
        modifier = modifier,
        contentPadding = WindowInsets.navigationBars.asPaddingValues()
    ) {
        // Dividers go only between items. For example, 5 targets give 4 dividers, with none after
        // index 4.
        items(targets.size) { index ->
            val info = targets[index]
            BackupTargetListItem(info) {
                onClick(info)
            }
            if (index < targets.lastIndex) {
                Divider()
            }
        }
    }
}

@Composable
private fun BackupTargetListItem(
    info: MediaInfo,
    onClick: () -> Unit
) {
    MediaInfoListItem(info, onClick)
}

@Composable
private fun AnalyticsForBackup(serialCode: String, error: Throwable? = null) {
    // Keyed on `Unit`, so the event is logged once per entry into composition and recompositions
    // do not log it again.
    LaunchedEffect(Unit) {
        if (error == null) {
            Analytics.log(Analytics.Event.Backup(serialCode, true))
        } else {
            Analytics.log(Analytics.Event.Backup(serialCode, false, error))
        }
    }
}

@PreviewThemes
@Composable
private fun BackupScreenPreview() {
    // Five placeholder targets with serial codes and ids "0" to "4".
    val targets = ArrayList<MediaInfo>(5).apply {
        repeat(5) {
            add(
                MediaInfo(
                    serialCode = it.toString(),
                    music = Album(
                        id = it.toString(),
                        title = "Title",
                        artist = "Artist",
                        songs = { emptyList() }
                    ),
                )
            )
        }
    }

    // Uses a default `SettingState` for theming in previews.
    SONOCAPlayerTheme(SettingState()) {
        Scaffold {
            BackupTargetList(targets = targets) { }
        }
    }
}
