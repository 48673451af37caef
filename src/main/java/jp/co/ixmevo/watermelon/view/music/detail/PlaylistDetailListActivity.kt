/*
 * Shows one playlist as a flat list of its items, with each row built as a DetailItemView around a
 * PlaylistItemViewHolder. The playlist is looked up from the intent, and if none is found the
 * activity finishes. All rows share one image loader, one placeholder bitmap and a scheduler over
 * a three-thread pool. That pool's executor is kept in a field so that onDestroy can stop it.
 */
package jp.co.ixmevo.watermelon.view.music.detail

import android.graphics.BitmapFactory
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import jp.co.ixmevo.watermelon.R
import jp.co.ixmevo.watermelon.databinding.ActivityPlaylistDetailListBinding
import jp.co.ixmevo.watermelon.util.ImageLoader
import jp.co.ixmevo.watermelon.model.DetailItemModel
import jp.co.ixmevo.watermelon.model.ListItemModel
import jp.co.ixmevo.watermelon.model.MediaItem
import jp.co.ixmevo.watermelon.model.Playlist
import jp.co.ixmevo.watermelon.view.DetailItemView
import jp.co.ixmevo.watermelon.view.PanelHost

class PlaylistDetailListActivity: BaseDetailActivity(), PanelHost {
    private val binding by lazy {
        ActivityPlaylistDetailListBinding.inflate(layoutInflater)
            .also { setContentView(it.root) }
    }
    override val viewHolder by lazy {
        object : PanelViewHolder {
            override val slidingUpPanelLayout = binding.slidingUpPanelLayout
            override val toolbarLayout = binding.toolbarLayout
            override val backgroundImageView = binding.backgroundImageView
            override val listView = binding.listView
            override val toolbar = binding.toolbar
        }
    }
    /**
     * A missing extra becomes -1, and a null result makes onCreate finish the activity.
     */
    private val playlist by lazy { Playlist.findById(intent.getLongExtra(extraKey(), -1)) }
    override val model: ListItemModel?
        get() = playlist
    /**
     * Set only as a side effect of building the adapter, so it stays null, and onDestroy has
     * nothing to stop, when no playlist was found.
     */
    private var thumbnailExecutor: ExecutorService? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewHolder.bind(this)
        (model as? Playlist)
            ?.also { playlistModel ->
                viewHolder.listView.adapter = object: ArrayAdapter<MediaItem>(this, 0, playlistModel.items) {
                    // The resource id passed to ArrayAdapter is 0 because getView builds every row
                    // itself. The pool is stored in thumbnailExecutor as soon as it is created.
                    private val executor = Executors.newFixedThreadPool(3)
                        .also { thumbnailExecutor = it }
                    private val scheduler = Schedulers.from(executor)
                    private val imageLoader = ImageLoader()
                    // Decoded when the first row is built, not when the adapter is created.
                    private val defaultImage by lazy {
                        BitmapFactory.decodeResource(context.resources, R.drawable.thumbnail_music_120)
                    }
                    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
                        return (getItem(position) as DetailItemModel)
                            .let { item ->
                                DetailItemView(this@PlaylistDetailListActivity)
                                    .also {
                                        it.setConvertView(convertView)
                                        it.setInflater { PlaylistItemViewHolder(this@PlaylistDetailListActivity.layoutInflater) }
                                        it.setItem(item)
                                        it.setImageLoader(imageLoader)
                                        it.setDefaultImage(defaultImage)
                                        it.setScheduler(scheduler)
                                    }
                                    .build()
                            }
                    }
                }
            } ?: finish()
    }

    override fun onDestroy() {
        // shutdownNow interrupts loads still running and drops queued ones rather than waiting for
        // them.
        thumbnailExecutor?.shutdownNow()
        thumbnailExecutor = null
        super.onDestroy()
    }
}
