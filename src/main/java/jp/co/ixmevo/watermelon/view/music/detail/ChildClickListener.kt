/*
 * Turns a tap on a child row of the artist list into playback: it takes the tapped item from the
 * adapter, then hands PlaybackController first the whole artist and then that item.
 */
package jp.co.ixmevo.watermelon.view.music.detail

import android.view.View
import android.widget.ExpandableListView
import jp.co.ixmevo.watermelon.model.Artist
import jp.co.ixmevo.watermelon.model.MediaItem
import jp.co.ixmevo.watermelon.player.PlaybackController

class ChildClickListener(private val adapter: ArtistDetailListActivity.ArtistDetailAdapter, private val artist: Artist) : ExpandableListView.OnChildClickListener {
    override fun onChildClick(parent: ExpandableListView?,
                              v: View?,
                              groupPosition: Int,
                              childPosition: Int,
                              id: Long): Boolean {
        (adapter.getChild(groupPosition, childPosition) as MediaItem)
            .also {
                PlaybackController.playArtist(artist)
                PlaybackController.playItem(it)
            }
        // Returning true tells the ExpandableListView the click was handled.
        return true
    }
}
