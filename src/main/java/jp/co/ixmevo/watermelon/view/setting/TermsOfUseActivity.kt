/*
 * Shows the terms-of-use layout under a toolbar titled with the terms string, styled with the
 * current skin, and closes with finish when the home button is pressed.
 */
package jp.co.ixmevo.watermelon.view.setting

import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import jp.co.ixmevo.watermelon.R
import jp.co.ixmevo.watermelon.d.TermsOfUseBinding
import jp.co.ixmevo.watermelon.e.ThemeManager

/**
 * 利用規約を表示する画面。<br></br>
 */
class TermsOfUseActivity : AppCompatActivity() {

    private val binding by lazy {
        TermsOfUseBinding.inflate(layoutInflater).also {
            setContentView(it.root)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs before the first binding access, which inflates and sets the content view, so the
        // layout picks up this skin.
        setTheme(ThemeManager.currentSkin().styleResId())

        setSupportActionBar(binding.toolbar)
        supportActionBar?.let {
            it.t(true)
            it.v(true)
            it.z(getString(R.string.terms_of_use))
        }
    }

    /**
     * Only the home item is handled here; every other item goes to the superclass.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                finish()
                return true
            }
            else -> {}
        }
        return super.onOptionsItemSelected(item)
    }
}
