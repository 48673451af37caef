/*
 * Hosts the main screen: a navigation drawer that switches between music and movie modes, one
 * content fragment kept under a fixed tag, and an options menu whose search box feeds a query
 * stream. Drawer choices only write the listMode or mediaMode settings, or start another activity.
 * The fragment swap happens in two chains built on permissionStatusRelay in onCreate. Each chain
 * gets a filter that passes only ALLOWED and a function that switches to one setting's subject.
 * The storage permission request at the end of onCreate is what pushes a status into that relay.
 */
package jp.co.ixmevo.watermelon.view

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.FrameLayout
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.widget.SearchView
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import com.google.firebase.crashlytics.FirebaseCrashlytics
import jp.co.ixmevo.watermelon.R
import jp.co.ixmevo.watermelon.databinding.MainBinding
import jp.co.ixmevo.watermelon.databinding.NavHeaderBinding
import jp.co.ixmevo.watermelon.util.AppSettings
import jp.co.ixmevo.watermelon.util.ContentType
import jp.co.ixmevo.watermelon.util.ListMode
import jp.co.ixmevo.watermelon.util.PermissionHandler
import jp.co.ixmevo.watermelon.util.PermissionStatus
import jp.co.ixmevo.watermelon.util.PermissionType
import jp.co.ixmevo.watermelon.util.ThemeManager
import jp.co.ixmevo.watermelon.util.ThemeUtil
import jp.co.ixmevo.watermelon.view.download.DownloadListActivity
import jp.co.ixmevo.watermelon.view.movie.MovieFragment
import jp.co.ixmevo.watermelon.view.music.list.AlbumListFragment
import jp.co.ixmevo.watermelon.view.music.list.ArtistListFragment
import jp.co.ixmevo.watermelon.view.music.list.PlaylistListFragment
import jp.co.ixmevo.watermelon.view.music.list.SearchableHost
import jp.co.ixmevo.watermelon.view.music.list.SongListFragment
import jp.co.ixmevo.watermelon.view.setting.SettingActivity
import jp.co.ixmevo.watermelonlibrary.WatermelonLib

/**
 * Implements PermissionHandler for the storage request and SearchableHost and PanelHost so other
 * code can reach the query stream and the panel helper.
 */
class MainActivity : b.f.a.g.a.a(), PermissionHandler, SearchableHost, PanelHost {
    companion object {
        /**
         * Uses identity comparison, which holds for enum constants; NOT_DETERMINED and DENIED are
         * rejected.
         */
        private val PermissionAllowedFilter: c.a.c0.h<PermissionStatus> =
            c.a.c0.h { it === PermissionStatus.ALLOWED }
        /**
         * Ignores the incoming status and always returns the stored list-mode subject, so later
         * changes to that setting flow on after permission passes.
         */
        private val ListModeSource: c.a.c0.g<PermissionStatus, c.a.j0.d<String>> =
            c.a.c0.g { AppSettings.LoginState.listMode.asSubject() }
        private val StorageAllowedFilter: c.a.c0.h<PermissionStatus> =
            c.a.c0.h { it === PermissionStatus.ALLOWED }
        /**
         * Same as ListModeSource but for the media-mode setting, which the drawer writes when a
         * mode item is picked.
         */
        private val MediaModeSource: c.a.c0.g<PermissionStatus, c.a.j0.d<String>> =
            c.a.c0.g { AppSettings.LoginState.mediaMode.asSubject() }
    }

    /**
     * Adds nothing to ActionBarDrawerToggle; it only gives drawerToggle its own type.
     */
    class MainDrawerToggle(
        activity: Activity,
        drawerLayout: DrawerLayout,
        openDrawerContentDescRes: Int,
        closeDrawerContentDescRes: Int
    ) : ActionBarDrawerToggle(activity, drawerLayout, openDrawerContentDescRes, closeDrawerContentDescRes)

    /**
     * The first access inflates the layout and calls setContentView, so whichever line touches
     * binding first decides when the view exists.
     */
    private val binding by lazy { MainBinding.inflate(layoutInflater).also { setContentView(it.root) } }
    /**
     * Binds the drawer's first header view, which holds the mode button, title and icon.
     */
    private val headerBinding by lazy { NavHeaderBinding.bind(binding.navigationView.getHeaderView(0)) }
    /**
     * Exposes the sliding panel and toolbar container from the same binding to PanelHost callers.
     */
    private val panelHelper by lazy {
        object : PanelHelper {
            private val slidingUpPanel = binding.slidingUpPanelLayout
            private val toolbarContainer = binding.toolbarLayout

            override fun getSlidingUpPanelLayout(): SlidingUpPanelLayout {
                return slidingUpPanel
            }

            override fun getToolbarLayout(): FrameLayout {
                return toolbarContainer
            }
        }
    }

    private val requestCode = 1
    /**
     * Receives every search text change from onCreateOptionsMenu and is handed out as-is by
     * getSearchQueryStream.
     */
    private val searchQueryRelay = c.a.j0.b.w0<String>()
    /**
     * Every content fragment is added under this tag, so later swaps can find the current one.
     */
    private val contentsFragmentTag = "TAG_CONTENTS_FRAGMENT"
    /**
     * Created with NOT_DETERMINED; only requestStoragePermission and onRequestPermissionsResult
     * push new values.
     */
    private val permissionStatusRelay = c.a.j0.a.x0(PermissionStatus.NOT_DETERMINED)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Must run before the first binding access (through panelHelper on the next line) so the
        // theme applies to the inflated views.
        setTheme(ThemeManager.getInstance().getThemeResId())

        panelHelper.setupPanel(this)

        FirebaseCrashlytics.getInstance().log("MainActivity onCreate")

        WatermelonLib.getInstance().initialize(this)

        ThemeUtil.setup(this)

        // ツールバー設定
        setSupportActionBar(binding.toolbar)
        supportActionBar?.t(true)
        supportActionBar?.v(true)

        // ナビゲーションドロワーにハンバーガーメニュー設定
        binding.drawerLayout.a(drawerToggle)
        drawerToggle.j()

        // モード選択メニューの表示/非表示を切り替える
        headerBinding.modeChangeButton.setOnClickListener {
            FirebaseCrashlytics.getInstance().log("modeChangeButton.OnClick")
            // True when the menu now contains nav_music_mode, meaning the mode-choice menu is
            // showing; despite the name, it does not read the stored media mode.
            val isMusicMode = binding.navigationView.menu.findItem(R.id.nav_music_mode) != null
            binding.navigationView.menu.clear()
            if (!isMusicMode) {
                headerBinding.modeChangeButton.setImageResource(R.drawable.menu_up_allow)
                binding.navigationView.inflateMenu(R.menu.activity_main_drawer_mode)
            } else if (ContentType.fromName(AppSettings.LoginState.mediaMode.get()) === ContentType.MOVIE) {
                headerBinding.modeChangeButton.setImageResource(R.drawable.menu_down_allow)
                binding.navigationView.inflateMenu(R.menu.activity_main_drawer_movie)
            } else {
                headerBinding.modeChangeButton.setImageResource(R.drawable.menu_down_allow)
                binding.navigationView.inflateMenu(R.menu.activity_main_drawer_music)
            }
        }

        // ナビゲーションドロワーのメニュー選択時処理
        binding.navigationView.setNavigationItemSelectedListener {
            FirebaseCrashlytics.getInstance().log("navigationView.navigationItemSelected")
            when (it.itemId) {
                R.id.nav_song -> {
                    AppSettings.LoginState.listMode.set(ListMode.SONG.name)
                }
                R.id.nav_album -> {
                    AppSettings.LoginState.listMode.set(ListMode.ALBUM.name)
                }
                R.id.nav_artist -> {
                    AppSettings.LoginState.listMode.set(ListMode.ARTIST.name)
                }
                R.id.nav_playlist -> {
                    AppSettings.LoginState.listMode.set(ListMode.PLAYLIST.name)
                }
                R.id.nav_music_mode -> {
                    AppSettings.LoginState.mediaMode.set(ContentType.MUSIC.name)
                }
                R.id.nav_movie_mode -> {
                    AppSettings.LoginState.mediaMode.set(ContentType.MOVIE.name)
                }
                R.id.nav_download -> {
                    val intent = Intent(this, DownloadListActivity::class.java)
                    startActivity(intent)
                }
                R.id.nav_setting -> {
                    val intent = Intent(this, SettingActivity::class.java)
                    startActivity(intent)
                }
            }
            // Resets the arrow because any pick leaves the mode-choice menu behind.
            headerBinding.modeChangeButton.setImageResource(R.drawable.menu_down_allow)
            binding.drawerLayout.d(GravityCompat.START)
            // Returning false stops NavigationView from marking the picked item as selected.
            false
        }

        // Passes each list-mode value through ListMode.fromName to rebuild the content; for
        // example, picking nav_album stores "ALBUM" and leads to an AlbumListFragment.
        permissionStatusRelay.I(PermissionAllowedFilter)
            .K(ListModeSource)
            .q(e())
            .i0 {
                replaceListFragment(ListMode.fromName(it))
            }

        // Runs the media-mode value through the filter and source above and redraws the drawer
        // menu, header and content for that mode.
        permissionStatusRelay.I(StorageAllowedFilter)
            .K(MediaModeSource)
            .q(e())
            .i0 {
                // ナビゲーションドロワーにメニュー設定
                val navigationView = binding.navigationView
                // Clears first so the inflated menu replaces the old one rather than adding to it.
                navigationView.menu.clear()
                if (it == ContentType.MUSIC.name) {
                    binding.navigationView.inflateMenu(R.menu.activity_main_drawer_music)
                    headerBinding.modeTitle.setText(R.string.music)
                    headerBinding.modeIcon.setImageResource(R.drawable.menu_music_mode)

                    // Switching back to music restores the last stored list mode instead of a
                    // fixed default.
                    replaceListFragment(ListMode.fromName(AppSettings.LoginState.listMode.get()))
                } else {
                    // Reuses the container of the current tagged fragment if its view has a
                    // ViewGroup parent; otherwise contentsFrameLayout.
                    val fragment = supportFragmentManager.findFragmentByTag(contentsFragmentTag)
                    val fragmentId = (fragment?.view?.parent as? ViewGroup)?.id
                        ?: binding.contentsFrameLayout.id
                    binding.navigationView.inflateMenu(R.menu.activity_main_drawer_movie)
                    headerBinding.modeTitle.setText(R.string.movie)
                    headerBinding.modeIcon.setImageResource(R.drawable.menu_movie_mode)
                    supportActionBar?.z(getString(R.string.movie))

                    val transaction = supportFragmentManager.beginTransaction()
                    transaction.n(
                        fragmentId,
                        MovieFragment(), contentsFragmentTag
                    )
                    transaction.g()
                }

                // Makes the system call onCreateOptionsMenu again so the toolbar menu matches the
                // new mode.
                invalidateOptionsMenu()
            }

        // The tutorial opens on top, but the permission request below still runs in this call.
        if (!AppSettings.LoginState.tutorialShown.get()) {
            val intent = Intent(this, TutorialActivity::class.java)
            startActivity(intent)
        }

        // Called last so both chains already exist when the status changes.
        requestStoragePermission()
    }

    private fun requestStoragePermission() {
        // API 29 and up picks STORAGE_R; for example, API 28 picks STORAGE_RW.
        val permissionType = if (Build.VERSION.SDK_INT >= 29) {
            PermissionType.STORAGE_R
        } else {
            PermissionType.STORAGE_RW
        }
        if (hasPermission(this, permissionType)) {
            permissionStatusRelay.c(PermissionStatus.ALLOWED)
        } else {
            // The callback pushes DENIED; ALLOWED on this path comes only from
            // onRequestPermissionsResult.
            requestPermissionThen(this, permissionType, requestCode) {
                permissionStatusRelay.c(PermissionStatus.DENIED)
            }
        }
    }

    /**
     * Picks the fragment class and action-bar string for the list mode, then hands the new
     * fragment to a transaction with the container id and contentsFragmentTag.
     */
    private fun replaceListFragment(listMode: ListMode) {
        FirebaseCrashlytics.getInstance().log("onChangeMusicMode: ${listMode.name}")
        val fragment = supportFragmentManager.findFragmentByTag(contentsFragmentTag)
        // Same container lookup as the movie branch: the parent of the tagged fragment's view, or
        // contentsFrameLayout when there is no fragment, no view or no ViewGroup parent.
        val fragmentId = (fragment?.view?.parent as? ViewGroup)?.id ?: binding.contentsFrameLayout.id
        when (listMode) {
            ListMode.SONG -> {
                supportActionBar?.z(getString(R.string.song_list))
                val transaction = supportFragmentManager.beginTransaction()
                transaction.n(
                    fragmentId,
                    SongListFragment(), contentsFragmentTag
                )
                transaction.g()
            }
            ListMode.ALBUM -> {
                supportActionBar?.z(getString(R.string.album_list))
                val transaction = supportFragmentManager.beginTransaction()
                transaction.n(
                    fragmentId,
                    AlbumListFragment(), contentsFragmentTag
                )
                transaction.g()
            }
            ListMode.ARTIST -> {
                supportActionBar?.z(getString(R.string.artist_list))
                val transaction = supportFragmentManager.beginTransaction()
                transaction.n(
                    fragmentId,
                    ArtistListFragment(), contentsFragmentTag
                )
                transaction.g()
            }
            ListMode.PLAYLIST -> {
                supportActionBar?.z(getString(R.string.playlist_list))
                val transaction = supportFragmentManager.beginTransaction()
                transaction.n(
                    fragmentId,
                    PlaylistListFragment(), contentsFragmentTag
                )
                transaction.g()
            }
        }
    }

    /**
     * Message text the PermissionHandler side can show for the storage request.
     */
    override fun getPermissionMessage(): String {
        return getString(R.string.permission_message_storage)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Cleared each time because invalidateOptionsMenu reruns this method on the same menu.
        menu.clear()
        // Only an exact "MUSIC" gets the music menu; any other stored value, including an unset
        // one, gets the movie menu.
        if (AppSettings.LoginState.mediaMode.get() == ContentType.MUSIC.name) {
            menuInflater.inflate(R.menu.main_music, menu)
        } else {
            menuInflater.inflate(R.menu.main_movie, menu)
        }

        menu.findItem(R.id.action_search)?.let {
            // Skips search wiring if the item has no SearchView action view.
            val searchView = it.actionView as? SearchView ?: return@let
            // Each rebuild wires the new SearchView's text changes into searchQueryRelay, logging
            // each query.
            b.f.a.i.a.b(searchView.queryTextChanges(), searchView)
                .i0 {
                    FirebaseCrashlytics.getInstance().log("Search text $it")
                    searchQueryRelay.c(it)
                }
            searchView.setOnQueryTextFocusChangeListener { v, hasFocus ->
                FirebaseCrashlytics.getInstance().log("searchView OnQueryTextFocusChange")
                // Hides the keyboard only when focus is lost; gaining focus does nothing.
                if (hasFocus) return@setOnQueryTextFocusChangeListener
                val inputMethodManager =
                    getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
                inputMethodManager?.hideSoftInputFromWindow(
                    v?.windowToken,
                    InputMethodManager.HIDE_NOT_ALWAYS
                )
            }
        }
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The toggle gets first chance so the home button works the drawer before normal item
        // handling.
        if (drawerToggle.onOptionsItemSelected(item)) {
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onBackPressed() {
        // Back is used by the drawer when the start-edge check passes; otherwise normal back
        // handling runs.
        if (binding.drawerLayout.C(GravityCompat.START)) {
            binding.drawerLayout.d(GravityCompat.START)
        } else {
            super.onBackPressed()
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        // An empty result counts as denied, and one denial among several results is enough; for
        // example, [GRANTED, DENIED] gives DENIED.
        if (grantResults.isEmpty() || grantResults.any {
                it == PackageManager.PERMISSION_DENIED
            }) {
            permissionStatusRelay.c(PermissionStatus.DENIED)
        } else {
            permissionStatusRelay.c(PermissionStatus.ALLOWED)
        }
    }

    /**
     * Returns the same relay the search box feeds, so callers see live query text.
     */
    override fun getSearchQueryStream(): c.a.j0.b<String> {
        return searchQueryRelay
    }

    override fun getPanelHelper(): PanelHelper {
        return panelHelper
    }

    /**
     * Declared last but lazy, so it is created on first use in onCreate once binding exists.
     */
    val drawerToggle by lazy {
        MainDrawerToggle(this, binding.drawerLayout, R.string.navigation_drawer_open, R.string.navigation_drawer_close)
    }
}
