/*
 * Shows one artist as an expandable list where each group row is an album and each child row is
 * one of that album's items. The activity looks up the artist from the intent, builds an
 * ArtistDetailAdapter over its albums and wires a ChildClickListener that starts playback. The
 * adapter owns a three-thread pool whose scheduler goes to every group row, and onDestroy shuts
 * that pool down. If no artist is found, the activity finishes right after setup.
 */
package jp.co.ixmevo.watermelon.view.music.detail

import android.graphics.BitmapFactory
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.BaseExpandableListAdapter
import io.reactivex.schedulers.Schedulers
import jp.co.ixmevo.watermelon.R
import jp.co.ixmevo.watermelon.databinding.ActivityArtistDetailListBinding
import jp.co.ixmevo.watermelon.util.ImageLoader
import jp.co.ixmevo.watermelon.model.Album
import jp.co.ixmevo.watermelon.model.Artist
import jp.co.ixmevo.watermelon.model.DetailItemModel
import jp.co.ixmevo.watermelon.model.ListItemModel
import jp.co.ixmevo.watermelon.view.DetailItemView
import jp.co.ixmevo.watermelon.view.ListItemView
import jp.co.ixmevo.watermelon.view.PanelHost
import jp.co.ixmevo.watermelon.view.music.holder.ThumbnailViewHolder
import java.util.concurrent.Executors

class ArtistDetailListActivity: BaseDetailActivity(), PanelHost {
    override val layoutId = 55
    /**
     * The first access both inflates the layout and installs it as the content view, so whichever
     * member touches binding first decides when setContentView runs.
     */
    private val binding by lazy {
        ActivityArtistDetailListBinding.inflate(layoutInflater)
            .also { setContentView(it.root) }
    }
    override val viewHolder by lazy {
        object : PanelViewHolder {
            override val slidingUpPanelLayout = binding.slidingUpPanelLayout
            override val toolbarLayout = binding.toolbarLayout
            override val backgroundImageView = binding.backgroundImageView
            override val listView = binding.expandableListView
            override val toolbar = binding.toolbar
        }
    }
    /**
     * A missing extra falls back to -1, and the lookup may return null; in that case onCreate
     * finishes the activity without setting an adapter.
     */
    private val artist by lazy { Artist.findById(intent.getLongExtra(extraKey(), -1)) }

    override val model: ListItemModel?
        get() = artist

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewHolder.bind(this)

        (model as? Artist)
            ?.also { artist ->
                val adapter = ArtistDetailAdapter(this@ArtistDetailListActivity, artist)
                binding.expandableListView.setAdapter(adapter)
                // 展開アイコンの表示を無効化
                binding.expandableListView.setGroupIndicator(null)
                // 子軌動タップ時に再生を行うクリックリスナーを設定
                binding.expandableListView.setOnChildClickListener(ChildClickListener(adapter, artist))
                // アルバムが4件未満の場合はすべて展開する
                if (artist.albums.size < 4) {
                    // Fewer than four albums start fully expanded: with 3 albums groups 0, 1 and 2
                    // open, while with 4 or more every group stays collapsed.
                    for (i in 0 until artist.albums.size) {
                        binding.expandableListView.expandGroup(i)
                    }
                }
            } ?: finish()
    }

    /**
     * If no ArtistDetailAdapter was set, as after the early finish, the safe cast gives null and
     * no shutdown is attempted.
     */
    override fun onDestroy() {
        (binding.expandableListView.expandableListAdapter as? ArtistDetailAdapter)?.shutdown()
        super.onDestroy()
    }

    /**
     * Albums are the groups, in artist.albums order, and each album's items are its children. Ids
     * are just positions, which matches hasStableIds returning false.
     */
    class ArtistDetailAdapter(val context: ArtistDetailListActivity, private val artist: Artist) : BaseExpandableListAdapter() {
        /**
         * At most three tasks run at once on this pool. shutdown lets queued work finish but
         * accepts no new tasks.
         */
        private val executor = Executors.newFixedThreadPool(3)
        private val scheduler = Schedulers.from(executor)
        private val imageLoader = ImageLoader()
        /**
         * Decoded once per adapter and shared by all group rows as their placeholder.
         */
        private val defaultImageBitmap = BitmapFactory.decodeResource(context.resources, R.drawable.thumbnail_music_120)

        fun shutdown() {
            executor.shutdown()
        }
        override fun getGroup(groupPosition: Int): Any? {
            return artist.albums[groupPosition]
        }

        override fun getGroupId(groupPosition: Int): Long {
            return groupPosition.toLong()
        }

        override fun getChild(groupPosition: Int, childPosition: Int): Any? {
            return (getGroup(groupPosition) as Album).items[childPosition]
        }

        override fun getChildId(groupPosition: Int, childPosition: Int): Long {
            return childPosition.toLong()
        }

        /**
         * A fresh ListItemView is configured on every call with the album, the shared loader, the
         * placeholder and the scheduler; build returns the row view.
         */
        override fun getGroupView(groupPosition: Int, isExpanded: Boolean, convertView: View?, parent: ViewGroup?): View {
            return (getGroup(groupPosition) as ListItemModel)
                .let { item ->
                    ListItemView(context)
                        .also {
                            it.setConvertView(convertView)
                            it.setInflater { ThumbnailViewHolder(context.layoutInflater, 80, 0.1f) }
                            it.setItem(item)
                            it.setImageLoader(imageLoader)
                            it.setDefaultImage(defaultImageBitmap)
                            it.setScheduler(scheduler)
                        }
                        .build()
                }
        }

        /**
         * Child rows get no image loader, placeholder or scheduler, unlike group rows.
         */
        override fun getChildView(groupPosition: Int, childPosition: Int, isLastChild: Boolean, convertView: View?, parent: ViewGroup?): View {
            return (getChild(groupPosition, childPosition) as DetailItemModel)
                .let { item ->
                    DetailItemView(context)
                        .also {
                            it.setConvertView(convertView)
                            it.setInflater { MediaItemViewHolder(context.layoutInflater) }
                            it.setItem(item)
                        }
                        .build()
                }
        }

        override fun isChildSelectable(groupPosition: Int, childPosition: Int): Boolean {
            return true
        }

        override fun hasStableIds(): Boolean {
            return false
        }

        override fun getChildrenCount(groupPosition: Int): Int {
            return (getGroup(groupPosition) as Album).items.size
        }

        override fun getGroupCount(): Int {
            return artist.albums.size
        }
    }
}
