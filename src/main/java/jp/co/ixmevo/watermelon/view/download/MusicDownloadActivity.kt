/*
 * Shows a downloaded music album: artist, song count and a track list. The lazily built binding
 * applies the current theme and sets the content view the first time it is read. The views the
 * base download activity uses all come from that binding. startAlbumDetail leaves this screen for
 * the album's detail, with the main screen beneath it.
 */
package jp.co.ixmevo.watermelon.view.download

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import jp.co.ixmevo.watermelon.R
import jp.co.ixmevo.watermelon.d.MusicDownloadBinding
import jp.co.ixmevo.watermelon.e.AppSettings
import jp.co.ixmevo.watermelon.e.ContentType
import jp.co.ixmevo.watermelon.e.ThemeManager
import jp.co.ixmevo.watermelon.f.DetailItemModel
import jp.co.ixmevo.watermelon.f.DownloadMedia
import jp.co.ixmevo.watermelon.f.MediaItem
import jp.co.ixmevo.watermelon.view.ListItemBinder
import jp.co.ixmevo.watermelon.view.MainActivity
import jp.co.ixmevo.watermelon.view.music.detail.AlbumDetailArgs
import jp.co.ixmevo.watermelon.view.music.detail.AlbumDetailListActivity
import jp.co.ixmevo.watermelon.view.music.detail.DetailItemViewHolder
import java.util.Date

class MusicDownloadActivity: BaseDownloadActivity() {

	class ItemViewHolder(inflater: LayoutInflater): DetailItemViewHolder(inflater) {

		init {
			// INVISIBLE rather than GONE, so each row keeps the time field's space while hiding
			// its text.
			binding.timeTextView.visibility = View.INVISIBLE
		}
	}

	/**
	 * The theme is set before inflation so the inflated views pick up its attributes.
	 */
	private val binding: MusicDownloadBinding by lazy {
		val theme = ThemeManager.instance.themeResId
		setTheme(theme)
		MusicDownloadBinding.inflate(layoutInflater).also {
			setContentView(it.root)
		}
	}

	/**
	 * Every getter reads binding, so the first view lookup inflates the layout if onCreate has not
	 * yet.
	 */
	override val viewRefs: DownloadViews by lazy {
		object : DownloadViews() {
			override val backgroundImageView: ImageView get() = binding.backgroundImageView
			override val titleTextView: TextView get() = binding.titleTextView
			override val toolbar: Toolbar get() = binding.toolbar
			override val thumbnailImageView: ImageView get() = binding.thumbnailImageView
			override val downloadButton: Button get() = binding.downloadButton
		}
	}
	override val mainHandler: Handler = Handler(Looper.getMainLooper())
	override val model: DownloadMedia get() = downloadMedia
	/**
	 * Stays -1 until set elsewhere, and startAlbumDetail sends whatever value it holds as the
	 * album extra.
	 */
	override var selectedId: Long = -1

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		val downloadMedia = this.downloadMedia
		// A various-artists album shows a fixed label in place of any single artist name.
		if (downloadMedia.isVariousArtists) {
			binding.artistTextView.text = getText(R.string.various_artists)
		} else {
			binding.artistTextView.text = downloadMedia.artistName
		}
		val format = getString(R.string.list_item_num_of_songs)
		// For example, a songCount of 12 fills the format's placeholder with 12.
		val text = String.format(format, downloadMedia.songCount)
		binding.songCountTextView.text = text
		// Resource id 0 is unused because getView builds every row through ListItemBinder, passing
		// convertView so a recycled row can be reused.
		binding.listView.adapter = object : ArrayAdapter<MediaItem>(this, 0, downloadMedia.items) {
			override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
				// Throws ClassCastException if an item is not a DetailItemModel.
				val item = getItem(position) as DetailItemModel
				val binder = ListItemBinder(this@MusicDownloadActivity)
				binder.convertView = convertView
				binder.holderFactory = { ItemViewHolder(this@MusicDownloadActivity.layoutInflater) }
				binder.item = item
				return binder.createView()
			}
		}
	}

	override fun startAlbumDetail() {
		// SINGLE_TOP keeps an existing MainActivity at the top instead of stacking a new one.
		val flags = Intent.FLAG_ACTIVITY_SINGLE_TOP
		val main = Intent(this, MainActivity::class.java)
		main.addFlags(flags)
		AppSettings.LoginStateRelay.instance().accept(ContentType.MUSIC.name)
		val detail = Intent(this, AlbumDetailListActivity::class.java)
		detail.putExtra(AlbumDetailArgs.Keys.album, selectedId)
		val key = AlbumDetailArgs.Keys.source
		val name = MusicDownloadActivity::class.java.simpleName
		val value = "$name: onSuccessDownload"
		detail.putExtra(key, value)
		detail.putExtra(AlbumDetailArgs.Keys.time, Date().time)
		// Order matters: main sits below detail, so Back from detail returns to main, and finish
		// drops this screen from the stack.
		val intents = arrayOf(main, detail)
		startActivities(intents)
		finish()
	}
}
