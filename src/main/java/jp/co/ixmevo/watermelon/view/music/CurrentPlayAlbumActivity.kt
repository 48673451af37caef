/*
 * Shows the tracks of one album as a list inside the detail screen that DetailActivity provides.
 * The album id comes from the intent, the layout's views reach DetailActivity through detailView,
 * and each row is built by a DetailRow with a DetailItemView holder.
 */
package jp.co.ixmevo.watermelon.view.music

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.ListView
import androidx.appcompat.widget.Toolbar
import jp.co.ixmevo.watermelon.d.CurrentPlayAlbumBinding
import jp.co.ixmevo.watermelon.f.Album
import jp.co.ixmevo.watermelon.f.DetailItemModel
import jp.co.ixmevo.watermelon.f.MediaItem
import jp.co.ixmevo.watermelon.view.DetailRow
import jp.co.ixmevo.watermelon.view.music.detail.DetailActivity
import jp.co.ixmevo.watermelon.view.music.detail.DetailItemView
import jp.co.ixmevo.watermelon.view.music.detail.DetailView

class CurrentPlayAlbumActivity : DetailActivity() {
    private val binding: CurrentPlayAlbumBinding by lazy {
        CurrentPlayAlbumBinding.inflate(layoutInflater).also { setContentView(it.root) }
    }

    override val detailView: DetailView by lazy {
        object : DetailView {
            override val listView: ListView = binding.listView
            override val coverImage: ImageView = binding.backgroundImageView
            override val toolbar: Toolbar = binding.toolbar
        }
    }

    /**
     * -1 is used when the extra is missing. findById may return null, and in that case onCreate
     * finishes the activity.
     */
    override val album by lazy { Album.findById(intent.getLongExtra(extraKey, -1)) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val album = album ?: return finish()


        // Resource id 0 is never inflated, because getView builds every row itself. Each album
        // item must also be a DetailItemModel, or the cast fails.
        detailView.listView.adapter = object : ArrayAdapter<MediaItem>(this, 0, album.items) {
            override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
                val detailItem = getItem(position) as DetailItemModel
                return DetailRow(this@CurrentPlayAlbumActivity).apply {
                    setConvertView(convertView)
                    setHolderFactory { DetailItemView(this@CurrentPlayAlbumActivity.layoutInflater) }
                    setItem(detailItem)
                }.createView()
            }
        }
    }
}
