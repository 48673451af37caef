/*
 * Logs which items sat at the two positions of a finished drag, then forwards the move to
 * PlaylistEditor.
 */
package jp.co.ixmevo.watermelon.view.music.detail

import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.nhaarman.listviewanimations.itemmanipulation.dragdrop.OnItemMovedListener
import jp.co.ixmevo.watermelon.model.Playlist
import jp.co.ixmevo.watermelon.model.PlaylistEditor

class ItemMovedListener(private val playlist: Playlist) : OnItemMovedListener {
    override fun onItemMoved(origin: Int, desc: Int) {
        // Both logs read playlist.items before the move, so they show the titles as they were
        // before it.
        FirebaseCrashlytics.getInstance().log("Original(${origin}) item : ${playlist.items[origin].title}")
        FirebaseCrashlytics.getInstance().log("New(${desc}) item : ${playlist.items[desc].title}")
        PlaylistEditor.move(playlist, origin, desc)
    }
}
