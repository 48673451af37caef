/*
 * Logs download analytics: a success event for each download-completed notification, and a failure
 * event whenever the download state's error changes to non-null.
 */
package jp.co.ixmevo.watermelon.ui.screen.drawer.download.component

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import jp.co.ixmevo.watermelon.common.Analytics
import jp.co.ixmevo.watermelon.common.NotificationCenter
import jp.co.ixmevo.watermelon.sonocalib.store.state.DownloadState
import kotlinx.coroutines.flow.map

/**
 * Composable component that handles download-related analytics tracking.
 * Subscribes to download completion notifications and logs analytics events
 * for both successful and failed downloads.
 */
@Composable
fun AnalyticsForDownload(
    downloadState: DownloadState,
    serialCode: String
) {
    // Keyed on Unit, so the subscription starts once per composition and is not restarted when the
    // parameters change.
    LaunchedEffect(Unit) {
        // Success events use the notification's serial code, not the serialCode parameter.
        NotificationCenter.publisher(NotificationCenter.Notification.DownloadCompleted::class)
            .map { it.content.serialCode }
            .collect { serialCode ->
                Analytics.log(Analytics.Event.Download(serialCode, true))
            }
    }
    // Re-runs only when the error value changes, so one error logs once.
    LaunchedEffect(downloadState.error) {
        downloadState.error?.let { error ->
            Analytics.log(
                Analytics.Event.Download(
                    serialCode,
                    false,
                    error
                )
            )
        }
    }
}
