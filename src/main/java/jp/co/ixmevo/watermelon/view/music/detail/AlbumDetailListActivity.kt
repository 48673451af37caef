/*
 * Shows an album's track list on a detail screen that holds a SlidingUpPanelLayout. It follows the
 * same steps as CurrentPlayAlbumActivity: read the album id from the intent, look the album up,
 * and fill the list with DetailRow views. It also exposes the panel and toolbar layout through
 * PanelDetailView and acts as PanelHost itself.
 */
package jp.co.ixmevo.watermelon.view.music.detail

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ListView
import androidx.appcompat.widget.Toolbar
import jp.co.ixmevo.watermelon.d.AlbumDetailListBinding
import jp.co.ixmevo.watermelon.f.Album
import jp.co.ixmevo.watermelon.f.DetailItemModel
import jp.co.ixmevo.watermelon.f.MediaItem
import jp.co.ixmevo.watermelon.view.DetailRow
import jp.co.ixmevo.watermelon.view.PanelHost
import jp.co.ixmevo.watermelon.view.SlidingUpPanelLayout

class AlbumDetailListActivity: DetailActivity(), PanelHost {
    /**
     * The first read of binding inflates the layout and sets it as the content view, so every
     * detailView field comes from that one inflation.
     */
    val binding: AlbumDetailListBinding by lazy {
        AlbumDetailListBinding.inflate(layoutInflater).also { setContentView(it.root) }
    }

    override val detailView by lazy {
        object : PanelDetailView {
            override val slidingPanel: SlidingUpPanelLayout = binding.slidingUpPanelLayout

            override val toolbarLayout: FrameLayout = binding.toolbarLayout

            override val coverImage: ImageView = binding.backgroundImageView
            override val listView: ListView = binding.listView
            override val toolbar: Toolbar = binding.toolbar
        }
    }
    override val album by lazy { Album.findById(intent.getLongExtra(extraKey, -1)) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // This runs before the album check, so it happens even when the album is missing and the
        // activity then finishes.
        detailView.bindTo(this)
        val album = album ?: return finish()

        binding.listView.adapter = object : ArrayAdapter<MediaItem>(this, 0, album.items) {
            override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
                val detailItem = getItem(position) as DetailItemModel
                return DetailRow(this@AlbumDetailListActivity).apply {
                    setConvertView(convertView)
                    setHolderFactory { DetailItemView(this@AlbumDetailListActivity.layoutInflater) }
                    setItem(detailItem)
                }.createView()
            }
        }
    }
}
