/*
 * Handles a VIEW deep link that carries an account token. It checks the link, fetches the user
 * profile with that token, stores the account id and profile image, and then closes. Links with no
 * data, no host, a host starting with "logout", or no token query parameter simply finish. A host
 * starting with "download" also opens the main screen and then the download list.
 */
package jp.co.ixmevo.watermelon.view.setting

import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import com.trello.rxlifecycle3.components.support.RxAppCompatActivity
import jp.co.ixmevo.watermelon.Application
import jp.co.ixmevo.watermelon.databinding.ActivityIntentBinding
import jp.co.ixmevo.watermelon.util.AccountApi
import jp.co.ixmevo.watermelon.util.Analytics
import jp.co.ixmevo.watermelon.util.AnalyticsParams
import jp.co.ixmevo.watermelon.util.AppSettings
import jp.co.ixmevo.watermelon.util.ProfileImageStore
import jp.co.ixmevo.watermelon.util.ThemeManager
import jp.co.ixmevo.watermelon.view.attachTo
import jp.co.ixmevo.watermelon.view.dismissSafely
import jp.co.ixmevo.watermelon.view.LoadingDialogFragment
import jp.co.ixmevo.watermelon.view.MainActivity
import jp.co.ixmevo.watermelon.view.download.DownloadListActivity
import jp.co.ixmevo.watermelonlibrary.WatermelonLib
import java.io.FileOutputStream

class IntentActivity : RxAppCompatActivity() {
  private val binding: ActivityIntentBinding by lazy {
    ActivityIntentBinding.inflate(layoutInflater)
      .also {
        setContentView(it.root)
      }
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)

    // The theme is applied after super.onCreate but before the binding access below sets the
    // content view, so the inflated layout picks it up.
    setTheme(ThemeManager.getInstance().themeResId)

    // inflates the layout and sets it as the content view
    binding

    WatermelonLib.getInstance().initialize(Application.getInstance().applicationContext)

    if (intent.action != Intent.ACTION_VIEW) {
      finish()
      return
    }

    val data = intent.data
    if (data == null) {
      finish()
      return
    }

    val host = data.host
    if (host == null || host.startsWith("logout")) {
      finish()
      return
    }

    val token = data.getQueryParameter("token")
    if (token == null) {
      finish()
      return
    }
    val dialog = LoadingDialogFragment.newInstance()
    dialog.attachTo(supportFragmentManager, LoadingDialogFragment::class.toString())

    AccountApi
      .getUserProfile(token!!)
      .compose(bindToLifecycle())
      .subscribe { profile, throwable ->
        dialog.dismissSafely()
        // Any failure fetching the profile closes the activity with stored settings unchanged.
        if (throwable != null) {
          finish()
          return@subscribe
        }

        // Each id that is non-blank and not the literal text "null" overwrites accountId in turn,
        // so the last one present wins. For example, mail "a@b", facebookId "null" and twitterId
        // "42" leave accountId as "42" and set the Main and Twitter properties.
        profile.mail?.takeIf { m -> m.isNotBlank() && m != "null" }?.let {
          AppSettings.accountId().set(it)

          Analytics.getInstance().setUserProperties(
            AnalyticsParams().put("Main", "true")
          )
        }

        profile.facebookId?.takeIf { f -> f.isNotBlank() && f != "null" }?.let {
          AppSettings.accountId().set(it)

          Analytics.getInstance().setUserProperties(
            AnalyticsParams().put("Facebook", "true")
          )
        }

        profile.twitterId?.takeIf { t -> t.isNotBlank() && t != "null" }?.let {
          AppSettings.accountId().set(it)

          Analytics.getInstance().setUserProperties(
            AnalyticsParams().put("Twitter", "true")
          )
        }

        // The old image is removed first, so a profile without an image leaves no stale file
        // behind.
        if (ProfileImageStore.imageFile().exists()) {
          ProfileImageStore.imageFile().delete()
        }
        profile.image?.also {
          val out = FileOutputStream(ProfileImageStore.imageFile())
          it.compress(Bitmap.CompressFormat.JPEG, 100, out)
          out.close()
        }
        finish()

        // CLEAR_TOP brings an existing main screen forward and clears anything above it; the
        // download list is then started on top of it.
        if (host.startsWith("download")) {
          val intent = Intent(this, MainActivity::class.java)
            .apply {
              addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            }
          startActivity(intent)
          startActivity(Intent(this, DownloadListActivity::class.java))
        }
      }
  }
}
