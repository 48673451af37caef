/*
 * A composable effect that launches the system request for the permission tracked by the given
 * Accompanist PermissionState.
 */
package jp.co.ixmevo.watermelon.ui.screen.drawer.download

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import com.google.accompanist.permissions.ExperimentalPermissionsApi
import com.google.accompanist.permissions.PermissionState

internal class PermissionRequestEffect(
    private val permissionState: PermissionState,
) {
    @OptIn(ExperimentalPermissionsApi::class)
    @Composable
    operator fun invoke() {
        // Keyed on Unit, so the request runs once when this enters composition and not on each
        // recomposition.
        LaunchedEffect(Unit) {
            permissionState.launchPermissionRequest()
        }
    }
}
