/*
 * Keeps its dialogs and inputs in local remembered state and mirrors loading and error from the
 * activation state on each recomposition. Three effects form the flow: a non-empty serial code is
 * submitted for lookup, a found target fills the confirmation dialog, and an activation resets the
 * reactor and navigates by content kind. The serial code state is shared with the camera component
 * and with the manual-entry dialog's confirm action.
 */
package jp.co.ixmevo.watermelon.ui.screen.drawer.download

import android.Manifest
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Button
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import com.google.accompanist.permissions.isGranted
import com.google.accompanist.permissions.rememberPermissionState
import java.net.URL
import jp.co.ixmevo.watermelon.R
import jp.co.ixmevo.watermelon.common.activationState
import jp.co.ixmevo.watermelon.sonocalib.data.entity.MediaInfo
import jp.co.ixmevo.watermelon.sonocalib.reactor.ActivationAction
import jp.co.ixmevo.watermelon.sonocalib.reactor.ActivationReactor
import jp.co.ixmevo.watermelon.sonocalib.store.Store
import jp.co.ixmevo.watermelon.sonocalib.store.state.ActivationState
import jp.co.ixmevo.watermelon.ui.component.EdgeToEdgeScaffold
import jp.co.ixmevo.watermelon.ui.component.SONOCAPlayerDefaults
import jp.co.ixmevo.watermelon.ui.component.TextFieldDialog
import jp.co.ixmevo.watermelon.ui.component.dialog.ErrorDialog
import jp.co.ixmevo.watermelon.ui.component.dialog.LoadingDialog
import jp.co.ixmevo.watermelon.ui.navigation.NavRoute
import jp.co.ixmevo.watermelon.ui.screen.drawer.download.component.ActivationDialog
import org.koin.androidx.compose.get

/**
 * Reads a serial code from an activation QR code, or from manual entry, looks its content up, asks
 * whether to activate it, and then opens the content's download detail in place of this screen.
 */
@Composable
fun BarcodeReaderScreen(
    navController: NavController?,
    activationReactor: ActivationReactor? = get(),
    activationState: ActivationState = Store.activationState(),
) {
    val isLoading = remember { mutableStateOf(false) }
    val error = remember { mutableStateOf<Throwable?>(null) }
    val showSerialCodeDialog = remember { mutableStateOf(false) }
    val serialCode = remember { mutableStateOf("") }
    val showActivationDialog = remember { mutableStateOf(false) }
    val content = remember { mutableStateOf<MediaInfo?>(null) }
    val cameraPermission = rememberPermissionState(Manifest.permission.CAMERA)
    // These two values are overwritten from the store on every recomposition, so any other write
    // to them is replaced by the store's value at the next one.
    isLoading.value = activationState.isLoading
    error.value = activationState.error

    // A new code is looked up; its content then asks to be activated.
    LaunchedEffect(serialCode.value) {
        // The effect is keyed on the code value and reruns only when it changes. Entering the same
        // code twice in a row therefore submits once, and an empty value submits nothing.
        if (serialCode.value.isNotEmpty()) {
            activationReactor?.submit(ActivationAction.LoadContent(serialCode.value))
        }
    }
    // The reactor stands by again right after the lookup; the dialog keeps the content until OK or Cancel.
    LaunchedEffect(activationState.target) {
        activationState.target?.let {
            content.value = it
            showActivationDialog.value = true
        }
    }
    // StandBy is submitted before navigating. A non-null music part opens the album detail and
    // anything else opens the movie detail, each with the activated serial code in the route.
    // Keyed on the activated value, so the same value never navigates twice.
    LaunchedEffect(activationState.activated) {
        val activated = activationState.activated ?: return@LaunchedEffect
        activationReactor?.submit(ActivationAction.StandBy)
        if (activated.music != null) {
            navController?.navigate("${NavRoute.DownloadDetailForAlbum}/${activated.serialCode}", NavigateToBarcodeReader1)
        } else {
            navController?.navigate("${NavRoute.DownloadDetailForMovie}/${activated.serialCode}", NavigateToBarcodeReader2)
        }
    }

    EdgeToEdgeScaffold(
        topBar = { SONOCAPlayerDefaults.TopAppBar(title = R.string.qr_reader, navController = navController) },
    ) { padding ->
        Box(Modifier.padding(padding).fillMaxSize()) {
            // Whichever component applies is built and then invoked here. The manual-entry button
            // comes later in the Box, so it is drawn on top and works without camera permission.
            if (cameraPermission.status.isGranted) {
                BarcodeReaderCamera(isLoading, error, showSerialCodeDialog, serialCode)()
            } else {
                PermissionRequestEffect(cameraPermission)()
            }
            Button(
                onClick = ShowSerialCodeDialogAction(showSerialCodeDialog),
                modifier = Modifier.align(Alignment.BottomCenter).padding(24.dp),
            ) {
                Text(stringResource(R.string.input_serial_code))
            }
        }
    }

    if (showSerialCodeDialog.value) {
        TextFieldDialog(
            title = stringResource(R.string.input_serial_code),
            onConfirm = SerialCodeConfirmAction(showSerialCodeDialog, serialCode),
            onCancel = HideSerialCodeDialogAction(showSerialCodeDialog),
        )
    }
    // Copied to a local so the null check can smart-cast; a MutableState's value cannot be
    // smart-cast.
    val target = content.value
    // Dismissing clears the serial code and returns the reactor to StandBy.
    if (showActivationDialog.value && target != null) {
        ActivationDialog(
            mediaInfo = target,
            onDismiss = {
                ClearSerialCodeAction(serialCode, showActivationDialog)()
                activationReactor?.submit(ActivationAction.StandBy)
            },
            onConfirm = ActivateMediaLambda(activationReactor, target, showActivationDialog),
        )
    }
    if (isLoading.value) {
        LoadingDialog()
    }
    error.value?.let {
        ErrorDialog(error = it, onDismiss = ClearSerialCodeLambda(activationReactor, serialCode))
    }
}

/** An activation QR code holds a URL whose query is exactly "s=<serial code>". */
internal fun isActivateUrl(content: String): Boolean = serialCodeOf(content) != null

/**
 * Throws NullPointerException for content that is not an activation URL, so call it only after
 * isActivateUrl returns true.
 */
internal fun getSerialCode(content: String): String = serialCodeOf(content)!!

private fun serialCodeOf(content: String): String? {
    // A string that URL() cannot parse throws, which becomes null here; a URL without a query also
    // gives null.
    val query = runCatching { URL(content).query }.getOrNull() ?: return null
    val params = query.split("=")
    // The query is split on every '=' and is not decoded. "s=AB12" gives [s, AB12] and returns
    // AB12. "s=AB12&x=1" splits into three parts and "s=" has an empty code, so both return null,
    // as does any other parameter name.
    return if (params.size == 2 && params[0] == "s" && params[1].isNotEmpty()) params[1] else null
}
