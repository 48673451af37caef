/*
 * Launches one system request covering every permission tracked by the given multiple-permissions
 * state.
 */
package jp.co.ixmevo.watermelon.ui.screen

import com.google.accompanist.permissions.ExperimentalPermissionsApi
import com.google.accompanist.permissions.MultiplePermissionsState

@OptIn(ExperimentalPermissionsApi::class)
internal fun uiMainPermissionRequest(permissionsState: MultiplePermissionsState) {
    permissionsState.launchMultiplePermissionRequest()
}
