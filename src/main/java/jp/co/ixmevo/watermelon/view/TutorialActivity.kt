/*
 * A tutorial screen with two buttons, and both finish it. The login button first starts the intent
 * from the library's loginForDownload, while the close button just finishes.
 */
package jp.co.ixmevo.watermelon.view

import android.os.Bundle
import jp.co.ixmevo.watermelon.databinding.TutorialActivityBinding
import jp.co.ixmevo.watermelon.manager.AppSettings
import jp.co.ixmevo.watermelon.manager.ThemeManager
import jp.co.ixmevo.watermelonlibrary.WatermelonLib

class TutorialActivity : b.f.a.g.a.a() {
    // Inflating the binding also makes it the content view
    private val binding: TutorialActivityBinding by lazy {
        val binding = TutorialActivityBinding.inflate(this.layoutInflater)
        this.setContentView(binding.root)
        return@lazy binding
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The lazy binding is first read on the next line, so the layout is inflated only after
        // this theme is set.
        this.setTheme(ThemeManager.getInstance().themeResId)

        binding.loginButton.setOnClickListener {
            val intent = WatermelonLib.getInstance().loginForDownload()
            this.startActivity(intent)
            this.finish()
        }

        binding.closeButton.setOnClickListener {
            this.finish()
        }
    }

    override fun onResume() {
        super.onResume()
        // True is handed to the login-state relay's subject on each resume, including the first.
        AppSettings.LoginStateRelay.subject().c(true)
    }
}
