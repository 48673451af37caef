/*
 * A headless activity that runs Google Drive authorization and starts a backup when it succeeds.
 * onCreate shows an empty view and launches GoogleDriveAuthorizeActivity for a result.
 * onActivityResult starts GoogleDriveSyncService with the backup action only when both the request
 * code and the authorized result code match.
 */
package jp.co.ixmevo.watermelon.view

import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.appcompat.app.AppCompatActivity

import jp.co.ixmevo.watermelon.view.download.GoogleDriveAuthorizeActivity
import jp.co.ixmevo.watermelon.view.download.GoogleDriveSyncService
import jp.co.ixmevo.watermelon.view.setting.BaseActivity

class BackupAllActivity : AppCompatActivity() {

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == BaseActivity.constants.authorizeRequestCode() && resultCode == GoogleDriveAuthorizeActivity.authorizedResultCode()) {
            val intent = Intent(this, GoogleDriveSyncService::class.java)
            intent.action = GoogleDriveSyncService.actionBackup

            startService(intent)
        }
        // The activity finishes in every case, including cancellation or failed authorization, so
        // it never stays on screen.
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(View(this))

        startActivityForResult(
            Intent(this, GoogleDriveAuthorizeActivity::class.java),
            BaseActivity.constants.authorizeRequestCode()
        )
    }
}
