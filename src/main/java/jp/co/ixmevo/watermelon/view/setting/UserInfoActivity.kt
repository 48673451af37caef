/*
 * Shows the signed-in user's name and icon, or a signed-out placeholder, with one button that
 * starts WatermelonLib's logout or login flow. The display and the button's action are rebuilt in
 * onResume rather than onCreate, so returning from either flow shows the new session state.
 */
package jp.co.ixmevo.watermelon.view.setting

import android.graphics.BitmapFactory
import android.os.Bundle
import android.view.MenuItem
import b.f.a.g.a.a_2
import jp.co.ixmevo.watermelon.R
import jp.co.ixmevo.watermelon.d.UserInfoBinding
import jp.co.ixmevo.watermelon.e.AccountSession
import jp.co.ixmevo.watermelon.e.AppSettings
import jp.co.ixmevo.watermelon.e.ProfileImageStore
import jp.co.ixmevo.watermelon.e.ThemeManager
import jp.co.ixmevo.watermelonlibrary.WatermelonLib

/** ユーザ情報を表示する画面。<br></br> */
class UserInfoActivity : a_2() {

    private val binding by lazy {
        UserInfoBinding.inflate(layoutInflater).also {
            setContentView(it.root)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Set before binding inflates the layout on the next line.
        setTheme(ThemeManager.currentSkin().styleResId())
        setSupportActionBar(binding.toolbar)
        supportActionBar?.let { actionBar ->
            actionBar.t(true)
            actionBar.v(true)
            actionBar.z(getString(R.string.user_info))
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

    override fun onResume() {
        super.onResume()

        // AccountSession decides which branch runs, and the button listener is replaced on every
        // resume so its action always matches the text it shows.
        if (AccountSession.isSignedIn()) {
            binding.userNameTextView.text = AppSettings.LoginStateRelay.userName().get()
            binding.signInOutButton.setText(R.string.sign_out)
            ProfileImageStore.profileImageFile()
            // decodeFile yields null when the stored profile image is missing or cannot be
            // decoded, and that case falls back to the default login icon.
            var bitmap = BitmapFactory.decodeFile(ProfileImageStore.profileImageFile().absolutePath)
            if (bitmap != null) {
                binding.userIconImageView.setImageBitmap(bitmap)
            } else {
                binding.userIconImageView.setImageResource(R.drawable.icon_login_sonoca)
            }
            binding.signInOutButton.setOnClickListener{
                val lib = WatermelonLib.getInstance()
                startActivity(lib.logoutIntent)
            }
        } else {
            // When signed out, the name is blanked and the icon reset, so nothing from an earlier
            // session stays on screen.
            binding.userNameTextView.text = ""
            binding.signInOutButton.setText(R.string.sign_in)
            binding.userIconImageView.setImageResource(R.drawable.icon_login_sonoca)
            binding.signInOutButton.setOnClickListener{
                val intent = WatermelonLib.getInstance().loginIntent
                startActivity(intent)
            }
        }
    }
}
