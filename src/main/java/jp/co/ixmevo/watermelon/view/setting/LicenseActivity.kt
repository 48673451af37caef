/*
 * Shows the app's bundled license page from assets in a WebView, under a themed toolbar whose Up
 * button closes the screen.
 */
package jp.co.ixmevo.watermelon.view.setting

import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import jp.co.ixmevo.watermelon.R
import jp.co.ixmevo.watermelon.databinding.ActivityLicenseBinding
import jp.co.ixmevo.watermelon.util.ThemeManager

class LicenseActivity : AppCompatActivity() {
  private val binding: ActivityLicenseBinding by lazy {
    ActivityLicenseBinding.inflate(layoutInflater)
      .also { setContentView(it.root) }
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)

    // The theme is set before binding is first read in setSupportActionBar, which is when the
    // layout is inflated and set as the content view.
    setTheme(ThemeManager.getInstance().themeResId)

    setSupportActionBar(binding.toolbar)
    supportActionBar?.setDisplayHomeAsUpEnabled(true)
    supportActionBar?.setHomeButtonEnabled(true)
    supportActionBar?.title = getString(R.string.license)
    binding.webView.loadUrl("file:///android_asset/licenses.html")
  }

  override fun onOptionsItemSelected(item: MenuItem): Boolean {
    if (item.itemId == android.R.id.home) {
      finish()
      return true
    }
    return super.onOptionsItemSelected(item)
  }
}
