/*
 * Shows the credit screen titled by powered_by_valvoTia, with a link view that hands a fixed web
 * address to whatever app handles ACTION_VIEW, and closes on the home button.
 */
package jp.co.ixmevo.watermelon.view.setting

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import jp.co.ixmevo.watermelon.R
import jp.co.ixmevo.watermelon.d.ValvoTiaBinding
import jp.co.ixmevo.watermelon.e.ThemeManager

class ValvoTiaActivity : AppCompatActivity() {

    private val binding by lazy {
        ValvoTiaBinding.inflate(layoutInflater).also {
            setContentView(it.root)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Set ahead of the first binding access so the inflated toolbar and link use the current
        // skin.
        setTheme(ThemeManager.currentSkin().styleResId())

        setSupportActionBar(binding.toolbar)
        supportActionBar?.let {
            it.t(true)
            it.v(true)
            it.z(getString(R.string.powered_by_valvoTia))
        }
        // Each tap parses the address again and starts an implicit view intent, leaving the choice
        // of app to the system.
        binding.valvoTiaLink.setOnClickListener {
            val uri = Uri.parse("http://valvotia.com/")
            startActivity(Intent(Intent.ACTION_VIEW, uri))
        }
    }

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
