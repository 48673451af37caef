/*
 * A screen listing media available for download when the account session is logged in; otherwise
 * it shows a dialog offering sign-in or closing. While logged in, loadDownloads runs on every
 * resume. It shows a loading dialog, puts a fresh BackupListAdapter on the list and subscribes to
 * one media stream twice: once to add items, once to close the loading dialog. Tapping an item
 * pushes it onto DownloadMediaStack and opens the music or movie download screen. An empty-list
 * dialog appears if the list subscription ends with no items and the loading dialog was not
 * cancelled.
 */
package jp.co.ixmevo.watermelon.view.download

import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import com.google.firebase.crashlytics.FirebaseCrashlytics
import jp.co.ixmevo.watermelon.R
import jp.co.ixmevo.watermelon.databinding.DownloadListActivityBinding
import jp.co.ixmevo.watermelon.manager.AccountSession
import jp.co.ixmevo.watermelon.manager.ThemeManager
import jp.co.ixmevo.watermelon.model.DownloadMedia
import jp.co.ixmevo.watermelon.view.AlertDialogFragment
import jp.co.ixmevo.watermelon.view.BackupListAdapter
import jp.co.ixmevo.watermelon.view.DialogDismisser
import jp.co.ixmevo.watermelon.view.DialogUtils
import jp.co.ixmevo.watermelon.view.LoadingDialogFragment
import jp.co.ixmevo.watermelonlibrary.WatermelonLib

internal class DownloadListActivity : b.f.a.g.a.a() {

    private val binding: DownloadListActivityBinding by lazy {
        DownloadListActivityBinding.inflate(this.layoutInflater)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        this.setTheme(ThemeManager.getInstance().themeResId)
        // Unlike the tutorial screen, this lazy binding does not set the content view itself, so
        // it is set here after the theme.
        this.setContentView(this.binding.root)

        this.z(this.binding.toolbar)

        this.s()?.t(true)
        this.s()?.v(true)
        this.s()?.z(this.getString(R.string.download))

        this.binding.barcodeButton.setOnClickListener {
            val intent = Intent(this, BarcodeReaderActivity::class.java)
            this.startActivity(intent)
        }
    }

    private fun loadDownloads() {
        // The same obs is subscribed twice below, once to fill the list and once to manage the
        // loading dialog, before u0 is called on it.
        val obs = AccountSession.fetchDownloadMedia().a0()
        val loadingDialog = LoadingDialogFragment.newInstance()
        DialogUtils.show(loadingDialog, this.supportFragmentManager, LoadingDialogFragment.Companion.toString())

        // A new adapter is built on each call, so every resume replaces the list instead of
        // appending to the old one.
        val adapter = BackupListAdapter(this)
        this.binding.listView.adapter = adapter
        this.binding.listView.setOnItemClickListener { _, _, position, _ ->
            val download = (adapter.getItem(position) as DownloadMedia?)!!
            // An item whose mediaInfo has albumInfo opens MusicDownloadActivity. One with null
            // albumInfo opens MovieDownloadActivity.
            val intent: Intent = if (download.mediaInfo.albumInfo != null) {
                Intent(this, MusicDownloadActivity::class.java)
            } else {
                Intent(this, MovieDownloadActivity::class.java)
            }
            // The chosen item travels through DownloadMediaStack rather than the intent, and is
            // pushed before startActivity.
            DownloadMediaStack.getInstance().push(download)
            this.startActivity(intent)
        }

        obs
                .q(this.e())
                .k0(
                        MediaInfoConsumer(adapter),
                        ErrorIgnoringConsumer
                ) {
                    // Shown only when no item was added and the loading dialog was not cancelled,
                    // so a cancelled load ends silently.
                    if (adapter.isEmpty && !loadingDialog.isCanceled()) {
                        val dialogFragment = AlertDialogFragment()
                        dialogFragment.setTitle(R.string.download)
                        dialogFragment.setMessage(R.string.there_is_no_music_available_for_download)
                        dialogFragment.setPositiveButtonText(R.string.ok)
                        dialogFragment.setOnPositiveClick(DismissDialogAction(dialogFragment))
                        DialogUtils.show(dialogFragment, this.supportFragmentManager, "DialogFragment")
                    }
                }

        // Closes the loading dialog on the first item, an error or completion
        obs.o0(1)
            .q(this.e())
            .k0(
                NoopMediaInfoConsumer,
                DialogErrorConsumer(loadingDialog),
                DialogCompletionAction(loadingDialog)
            )

        obs.u0()
    }

    /**
     * The toolbar's home (up) button closes the screen; every other item goes to the superclass.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean = if (item.itemId == android.R.id.home) {
        this.finish()
        true
    } else {
        super.onOptionsItemSelected(item)
    }

    override fun onResume() {
        super.onResume()
        // Checked on every resume, so returning after sign-in checks the session again and reloads
        // the list.
        if (AccountSession.isLoggedIn()) {
            this.loadDownloads()
        } else {
            val dialogFragment = AlertDialogFragment()
            dialogFragment.setTitle(R.string.download)
            dialogFragment.setMessage(R.string.dialog_need_login_message)
            dialogFragment.setPositiveButtonText(R.string.sign_in)
            // Signing in starts the login intent without finishing this screen; only cancel closes
            // it.
            dialogFragment.setOnPositiveClick({
                this.startActivity(WatermelonLib.getInstance().loginIntent)
            })
            dialogFragment.setNegativeButtonText(R.string.cancel)
            dialogFragment.setOnNegativeClick({
                this.finish()
            })
            DialogUtils.show(dialogFragment, this.supportFragmentManager, AlertDialogFragment::class.java.name)
        }
    }

    private class MediaInfoConsumer(private val adapter: BackupListAdapter) : c.a.c0.f<DownloadMedia> {
        override fun accept(mediaInfo: DownloadMedia) {
            // Items are appended in arrival order, each logged to Crashlytics first.
            FirebaseCrashlytics.getInstance().log("DownloadListActivity onNext(mediaInfo)")
            this.adapter.addItem(mediaInfo)
        }
    }

    /**
     * The dialog subscription needs an item consumer, but only the arrival of one matters to it.
     */
    private object NoopMediaInfoConsumer : c.a.c0.f<DownloadMedia> {
        override fun accept(mediaInfo: DownloadMedia) {}
    }

    private object ErrorIgnoringConsumer : c.a.c0.f<Throwable> {
        /**
         * Errors are dropped on the list subscription because DialogErrorConsumer on the dialog
         * subscription handles them.
         */
        override fun accept(t: Throwable?) {}
    }

    /**
     * The OK action of the empty-list dialog, which dismisses that same dialog.
     */
    private class DismissDialogAction(private val dialogFragment: AlertDialogFragment) : () -> Unit {
        override fun invoke() {
            DialogDismisser.dismiss(this.dialogFragment)
        }
    }

    /**
     * Closes the loading dialog when the stream fails, so it cannot stay open.
     */
    private class DialogErrorConsumer(private val dialogFragment: LoadingDialogFragment) : c.a.c0.f<Throwable> {
        override fun accept(t: Throwable?) {
            FirebaseCrashlytics.getInstance().log("DownloadListActivity onError")
            DialogDismisser.dismiss(this.dialogFragment)
        }
    }

    /**
     * Closes the loading dialog when the stream finishes, which covers a stream that emits no
     * items.
     */
    private class DialogCompletionAction(private val dialogFragment: LoadingDialogFragment) : c.a.c0.a {
        override fun run() {
            FirebaseCrashlytics.getInstance().log("DownloadListActivity onCompleted")
            DialogDismisser.dismiss(this.dialogFragment)
        }
    }
}
