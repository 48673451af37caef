/*
 * Builds the settings screen: it applies the current skin, inflates the layout, sets up the
 * toolbar, then wires four sections for theme choice, user info, content management and about.
 * Theme and switch changes are written straight to AppSettings.LoginStateRelay through the
 * listener classes at the end of the file. Backup and restore first check WatermelonLib for a
 * usable account. The back key and the toolbar home button both leave through returnToMain instead
 * of a plain finish.
 */
package jp.co.ixmevo.watermelon.view.setting

import android.content.Intent
import android.content.pm.PackageManager
import android.view.KeyEvent
import android.view.MenuItem
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.CompoundButton
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import jp.co.ixmevo.watermelon.R
import jp.co.ixmevo.watermelon.d.SettingBinding
import jp.co.ixmevo.watermelon.e.AnalyticsEvent
import jp.co.ixmevo.watermelon.e.AnalyticsTracker
import jp.co.ixmevo.watermelon.e.AppSettings
import jp.co.ixmevo.watermelon.e.ThemeManager
import jp.co.ixmevo.watermelon.view.AlertDialogFragment
import jp.co.ixmevo.watermelon.view.DialogUtils
import jp.co.ixmevo.watermelon.view.MainActivity
import jp.co.ixmevo.watermelonlibrary.WatermelonLib

class SettingActivity : AppCompatActivity() {

    /**
     * Inflating also installs the layout as the content view, so the first access to binding
     * decides when the views are built; that access must come after setTheme in onCreate, or the
     * views would be inflated with the previous theme.
     */
    private val binding by lazy {
        SettingBinding.inflate(layoutInflater).also {
            setContentView(it.root)
        }
    }

    /*********************************************************************************
     * Override method
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs before binding is first touched on the next line, so the lazy inflation already
        // uses the chosen skin's style.
        setTheme(ThemeManager.currentSkin().styleResId())
        setSupportActionBar(binding.toolbar)
        supportActionBar?.let { actionBar ->
            actionBar.t(true)
            actionBar.v(true)
            actionBar.z(getString(R.string.setting))
        }
        setupThemeSpinner()
        setupUserInfo()
        setupContentsManagement()
        setupAboutSection()
    }

    /*********************************************************************************
     * Private method
     */

    private fun setupThemeSpinner() {
        val themes =
            arrayOf(getString(R.string.theme_miku), getString(R.string.theme_rinlen), getString(R.string.theme_luka))
        binding.spinner.adapter = ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, themes)
        // Maps the stored skin value to a skin and matches its text against the three titles. For
        // example, a match with the second title gives 1 and the spinner starts there. With no
        // match (-1) the spinner keeps its default first item.
        val selectedTheme = themes.indexOf(ThemeManager.skinOf(AppSettings.LoginStateRelay.skinTheme().get()).toString())
        if (selectedTheme != -1) {
            binding.spinner.setSelection(selectedTheme)
        }
        // Attached after setSelection. The listener's flag drops the first callback the spinner
        // fires for that starting selection, so opening the screen does not rewrite the setting or
        // log an analytics event.
        binding.spinner.setOnItemSelectedListener(ThemeSpinnerListener())
    }

    /** ユーザ情報をタップしたイベントの処理  */
    private fun setupUserInfo() {
        binding.userInfoLayout.setOnClickListener {
            val intent = Intent(this@SettingActivity, UserInfoActivity::class.java)
            startActivity(intent)
        }
    }

    private fun setupContentsManagement() {
        binding.contentsManagementLayout.setOnClickListener {
            // Each tap flips the sub-layout between GONE and VISIBLE and swaps the arrow icon to
            // match; any non-GONE state, INVISIBLE included, collapses to GONE.
            binding.contentsManagementSubLayout.apply {
                if (visibility == View.GONE) {
                    visibility = View.VISIBLE
                    binding.contentsManagementArrowImageView.setImageResource(R.drawable.menu_up_allow)
                } else {
                    visibility = View.GONE
                    binding.contentsManagementArrowImageView.setImageResource(R.drawable.menu_down_allow)
                }
            }
        }
        // Each switch gets its stored value before its listener is attached, so this initial
        // assignment does not write the value back.
        binding.cloudFileSyncSwitch.isChecked = AppSettings.LoginStateRelay.cloudFileSync().get()
        binding.cloudFileSyncSwitch.setOnCheckedChangeListener(CloudFileSyncListener)
        binding.largeFileSwitch.isChecked = AppSettings.LoginStateRelay.largeFile().get()
        binding.largeFileSwitch.setOnCheckedChangeListener(LargeFileSwitchListener)
        // Backup and restore share the same gate: without an available WatermelonLib account an
        // OK-only alert says login is needed; otherwise the matching screen opens.
        binding.backupLayout.setOnClickListener {
            val lib = WatermelonLib.getInstance()
            if (!lib.isAvailableAccount) {
                val dialog = AlertDialogFragment()
                dialog.setTitle(R.string.manage_contents)
                dialog.setMessage(R.string.manage_contents_need_login)
                dialog.setPositiveButton(R.string.ok)
                DialogUtils.showDialog(dialog, supportFragmentManager, AlertDialogFragment::class.java.name)
            } else {
                val intent = Intent(this@SettingActivity, BackupActivity::class.java)
                startActivity(intent)
            }
        }
        binding.restoreLayout.setOnClickListener {
            val lib = WatermelonLib.getInstance()
            if (!lib.isAvailableAccount) {
                val dialog = AlertDialogFragment()
                dialog.setTitle(R.string.manage_contents)
                dialog.setMessage(R.string.manage_contents_need_login)
                dialog.setPositiveButton(R.string.ok)
                DialogUtils.showDialog(dialog, supportFragmentManager, AlertDialogFragment::class.java.name)
            } else {
                val intent = Intent(this@SettingActivity, RestoreActivity::class.java)
                startActivity(intent)
            }
        }
    }

    private fun setupAboutSection() {
        binding.aboutLayout.setOnClickListener {
            binding.aboutSubLayout.apply {
                if (visibility == View.GONE) {
                    visibility = View.VISIBLE
                    binding.aboutArrowImageView.setImageResource(R.drawable.menu_up_allow)
                } else {
                    visibility = View.GONE
                    binding.aboutArrowImageView.setImageResource(R.drawable.menu_down_allow)
                }
            }
        }
        // If the package lookup throws, the version text keeps what the layout set, and the links
        // below are still wired.
        try {
            val packageInfo = packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES)
            binding.versionTextView.text = packageInfo.versionName
        } catch (e: Exception) {
            /** バージョン名を取得できない場合は何もしない  */
        }
        binding.termsOfUseLayout.setOnClickListener {
            val intent = Intent(this@SettingActivity, TermsOfUseActivity::class.java)
            startActivity(intent)
        }
        binding.valvoTiaLayout.setOnClickListener {
            val intent = Intent(this@SettingActivity, ValvoTiaActivity::class.java)
            startActivity(intent)
        }
        binding.licenseLayout.setOnClickListener {
            val intent = Intent(this@SettingActivity, LicenseActivity::class.java)
            startActivity(intent)
        }
    }

    /**
     * With CLEAR_TOP, an existing MainActivity in this task has the activities above it removed
     * and comes to the front, instead of a new copy stacking on top; finish then drops this screen
     * either way.
     */
    private fun returnToMain() {
        val intent = Intent(this@SettingActivity, MainActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        startActivity(intent)
        finish()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // Returning true consumes the back key, so the default back handling never runs and the
        // screen exits through returnToMain.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            returnToMain()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    /*********************************************************************************
     * Override method of Appcompat Activity
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // The toolbar's up button leaves the same way as the back key.
            android.R.id.home -> {
                returnToMain()
                return true
            }
            else -> {
            }
        }
        return super.onOptionsItemSelected(item)
    }

    /*********************************************************************************
     * Inner class
     */
    /**
     * テーマ選択リスナ
     */
    private class ThemeSpinnerListener : AdapterView.OnItemSelectedListener {
        // The spinner reports its initial selection at first layout; that callback is not a user choice.
        private var initialSelectionPending = true

        /**
         * After the skipped first call, a String item is saved as the name of the skin matched
         * from its title, and a SkinThemeChange event is sent; non-String items are ignored.
         */
        override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
            if (initialSelectionPending) {
                initialSelectionPending = false
                return
            }
            val item = parent?.getItemAtPosition(position)
            if (item is String) {
                AppSettings.LoginStateRelay.skinTheme().set(ThemeManager.skinOfTitle(item).name)
                AnalyticsTracker.instance().send(AnalyticsEvent("SkinThemeChange"))
            }
        }

        override fun onNothingSelected(parent: AdapterView<*>?) {}
    }

    /**
     * Stateless objects, so one shared instance serves every callback; each writes the new checked
     * state straight to its preference.
     */
    private object CloudFileSyncListener : CompoundButton.OnCheckedChangeListener {
        override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
            AppSettings.LoginStateRelay.cloudFileSync().set(isChecked == true)
        }
    }

    private object LargeFileSwitchListener : CompoundButton.OnCheckedChangeListener {
        override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
            AppSettings.LoginStateRelay.largeFile().set(isChecked == true)
        }
    }
}
