/*
 * Lists the backup files stored on the device and uploads a chosen one to Google Drive. Each
 * resume rescans the backup directory through loadBackupList, which fills a list adapter and keeps
 * each file paired with its media info. Tapping a row looks up that pair by serial code and asks
 * for confirmation. A confirmed backup runs the upload on an IO thread, using the Drive client
 * emitted by getDriveObservable. Either result dialog rescans the list once it is closed.
 */
package jp.co.ixmevo.watermelon.view.setting

import android.os.Bundle
import com.google.api.services.drive.Drive
import com.google.firebase.crashlytics.FirebaseCrashlytics
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import io.reactivex.android.schedulers.AndroidSchedulers
import java.io.File
import jp.co.ixmevo.watermelon.R
import jp.co.ixmevo.watermelon.model.DownloadMedia
import jp.co.ixmevo.watermelon.util.Analytics
import jp.co.ixmevo.watermelon.util.AnalyticsEvent
import jp.co.ixmevo.watermelon.view.attachTo
import jp.co.ixmevo.watermelon.view.dismissSafely
import jp.co.ixmevo.watermelon.view.LoadingDialogFragment
import jp.co.ixmevo.watermelon.view.ProgressDialogFragment
import jp.co.ixmevo.watermelon.view.AlertDialogFragment
import jp.co.ixmevo.watermelon.view.BackupListAdapter
import jp.co.ixmevo.watermelon.view.download.CloudDriveCallbacks
import jp.co.ixmevo.watermelonlibrary.WMLFileSystem
import jp.co.ixmevo.watermelonlibrary.WMLMediaInfo

class BackupActivity : BaseActivity(), CloudDriveCallbacks {
  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    supportActionBar?.title = getString(R.string.backup)
  }

  override fun onResume() {
    super.onResume()
    FirebaseCrashlytics.getInstance().log(BackupActivity::class.java.simpleName + " : onResume")
    loadBackupList()
  }

  /**
   * Wraps the blocking upload in a Completable so it can run inside the Rx chain; uploadFile
   * returning false becomes an error, which startBackup turns into the failure dialog.
   */
  private fun createBackupCompletable(drive: Drive, file: File): Completable =
    Completable.create { completable ->
      val parentReference = getParentReference(drive)
      if (uploadFile(drive, file, parentReference)) {
        completable.onComplete()
      } else {
        completable.onError(Exception())
      }
    }

  private fun showConfirmDialog(file: File) {
    AlertDialogFragment().apply {
      title(R.string.backup)
      message(R.string.backup_confirm)
      positiveButton(R.string.ok)
      onPositive {
        startBackup(file)
      }
      negativeButton(R.string.cancel)
    }.also {
      it.attachTo(supportFragmentManager, AlertDialogFragment::class.java.name)
    }
  }

  private fun startBackup(file: File) {
    // The dialog cannot be canceled, so it stays up until the upload's success or error callback
    // dismisses it.
    val progressDialog = LoadingDialogFragment.newInstance().apply {
      progressText(R.string.backup_in_progress)
      setCancelable(false)
    }
    progressDialog.attachTo(supportFragmentManager, ProgressDialogFragment::class.java.name)

    // flatMapCompletable runs one upload per Drive client emitted; subscribeOn(io) keeps the
    // network work off the main thread, and observeOn moves the dialog handling back onto it.
    val backupObs = getDriveObservable()
      .compose(bindToLifecycle())
      .flatMapCompletable { createBackupCompletable(it, file) }
      .subscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread())
    backupObs.subscribe(
      {
        progressDialog.dismissSafely()
        showBackupCompletedDialog()
      },
      {
        progressDialog.dismissSafely()
        showBackupFailedDialog()
      }
    )
  }

  /**
   * Builds a cold stream of (file, media) pairs from the backup directory; a null listing becomes
   * an empty stream. Files whose names getMediaInfo cannot resolve are dropped, so three files
   * with one unrecognized name yield two pairs.
   */
  private fun listBackupFiles() =
    File(WMLFileSystem.getBackupDir()).listFiles()?.toList().orEmpty()
      .let { list ->
        return@let Observable.fromIterable(list)
          .map { it to WMLMediaInfo.getMediaInfo(it.name) }
          .filter { it.second != null }
          .map { it.first to DownloadMedia(it.second!!) }
      }
      .subscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread())

  private fun showBackupFailedDialog() {
    AlertDialogFragment()
      .apply {
        message(R.string.backup_failed)
      }
      .also {
        it.attachTo(supportFragmentManager, AlertDialogFragment::class.java.name)
      }
      .apply {
        positiveButton(R.string.ok)
        // Closing the result dialog rescans the directory so the list matches what is now on disk.
        onClose {
          loadBackupList()
        }
      }

    Analytics.getInstance().logEvent(
      AnalyticsEvent("Backup").param("Result", "failed")
    )
  }

  private fun showBackupCompletedDialog() {
    AlertDialogFragment()
      .apply {
        message(R.string.backup_completed)
      }
      .also {
        it.attachTo(supportFragmentManager, AlertDialogFragment::class.java.name)
      }
      .apply {
        positiveButton(R.string.ok)
        onClose {
          loadBackupList()
        }
      }

    Analytics.getInstance().logEvent(
      AnalyticsEvent("Backup").param("Result", "success")
    )
  }

  private fun loadBackupList() {
    // When isReady() is false nothing is scanned; the next onResume calls this again.
    if (!isReady()) {
      return
    }

    // One shared scan feeds both the list and the progress dialog; it starts on connect()
    val backupObservable = listBackupFiles().publish()

    val progressDialog = LoadingDialogFragment.newInstance()
    progressDialog.attachTo(supportFragmentManager, LoadingDialogFragment.toString())

    val adapter = BackupListAdapter(this)
    binding.listView.adapter = adapter

    // The adapter holds only the DownloadMedia, so this list keeps the File beside each item for
    // the click handler to resolve a row back to its file.
    val list = arrayListOf<Pair<File, DownloadMedia>>()
    backupObservable
      .compose(bindToLifecycle())
      .subscribe(
        {
          FirebaseCrashlytics.getInstance().log("BackupActivity onNext(mediaInfo)")
          adapter.addItem(it.second)
          list.add(it)
        },
        {
          // do nothing
        },
        {
          // Runs only on normal completion, so a scan error shows nothing. The not-found dialog
          // closes the activity and is skipped if the user has canceled the loading dialog.
          if (adapter.isEmpty && !progressDialog.isCanceled()) {
            AlertDialogFragment()
              .apply {
                title(R.string.backup)
                message(R.string.backup_target_not_found)
                positiveButton(R.string.ok)
                onClose {
                  finish()
                }
              }
              .also {
                it.attachTo(supportFragmentManager, AlertDialogFragment::class.java.name)
              }
          }
        }
      )

    // take(1) completes after the first pair arrives, so the loading dialog closes as soon as one
    // backup is listed, or on an error, or when an empty scan completes.
    backupObservable.take(1)
      .compose(bindToLifecycle())
      .subscribe(
        {
          // do nothing
        },
        {
          FirebaseCrashlytics.getInstance().log("BackupActivity onError")
          progressDialog.dismissSafely()
        },
        {
          FirebaseCrashlytics.getInstance().log("BackupActivity onCompleted")
          progressDialog.dismissSafely()
        }
      )

    // Rows are matched to files by serial code rather than by position; if no pair matches, the
    // tap does nothing.
    binding.listView.setOnItemClickListener { _, _, position, _ ->
      val media = adapter.getItem(position) as DownloadMedia?
      val file = list.find { it.second.mediaInfo.serialcode == media!!.mediaInfo.serialcode }
      file?.let {
        showConfirmDialog(it.first)
      }
    }

    // Connecting only after both subscribers and the click listener are in place means neither
    // subscriber misses the first pairs.
    backupObservable.connect()
  }
}
