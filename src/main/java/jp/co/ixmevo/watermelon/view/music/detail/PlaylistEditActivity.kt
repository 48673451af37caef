/*
 * Lets the user reorder and delete items of one playlist by drag and swipe. The adapter works on a
 * copy of the playlist's items, while ItemMovedListener and ItemDeleteListener write each change
 * through PlaylistEditor. DragCheck limits drags to the handle area.
 */
package jp.co.ixmevo.watermelon.view.music.detail

import android.os.Bundle
import android.view.MenuItem
import java.util.ArrayList
import jp.co.ixmevo.watermelon.databinding.ActivityPlaylistEditBinding
import jp.co.ixmevo.watermelon.util.AnalyticsEvent
import jp.co.ixmevo.watermelon.util.AnalyticsTracker
import jp.co.ixmevo.watermelon.util.ThemeManager
import jp.co.ixmevo.watermelon.model.MediaItem
import jp.co.ixmevo.watermelon.model.Playlist
import b.f.a.g.a.a_2

class PlaylistEditActivity: a_2() {
    private val binding by lazy {
        ActivityPlaylistEditBinding.inflate(layoutInflater)
            .also { setContentView(it.root) }
    }
    /**
     * Uses the same intent key as the detail screens. When the lookup returns null, onCreate
     * leaves the list without an adapter instead of finishing.
     */
    val playlist by lazy { Playlist.findById(intent.getLongExtra(BaseDetailActivity.extraKey(), -1)) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Sent on every onCreate, so a recreated activity records the event again.
        AnalyticsTracker.getInstance().send(AnalyticsEvent("EditPlaylist"))
        setTheme(ThemeManager.getInstance().theme)
        setSupportActionBar(binding.toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        playlist?.also { playlist ->
            supportActionBar?.title = playlist.name
            // playlist.items is copied into a new ArrayList, so the adapter does not hold the
            // playlist's own list.
            val adapter = PlaylistEditAdapter(this, ArrayList<MediaItem>(playlist.items.toList()))
            binding.listView.adapter = adapter
            binding.listView.enableDragAndDrop()
            binding.listView.setDraggableManager(DragCheck)
            binding.listView.setOnItemMovedListener(ItemMovedListener(playlist))
            binding.listView.enableSwipeToDismiss(ItemDeleteListener(adapter, playlist))
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                this.finish()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }
}
