/*
 * Passes the request code and sid straight to the repository's download-completed notification.
 */
package jp.co.ixmevo.watermelon.sonocalib.repository

internal suspend fun notifyCompleted(
    repository: DownloadRepositoryImpl,
    requestCode: String,
    sid: String
) {
    repository.notifyDownloadCompleted(
        requestCode,
        sid
    )
}
