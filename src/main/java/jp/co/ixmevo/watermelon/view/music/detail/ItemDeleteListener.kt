/*
 * Applies swipe-to-dismiss deletions to both the on-screen adapter and the stored playlist, one
 * position at a time.
 */
package jp.co.ixmevo.watermelon.view.music.detail

import android.view.ViewGroup
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.nhaarman.listviewanimations.itemmanipulation.swipedismiss.OnDismissCallback
import jp.co.ixmevo.watermelon.model.Playlist
import jp.co.ixmevo.watermelon.model.PlaylistEditor

class ItemDeleteListener(private val adapter: PlaylistEditAdapter, private val playlist: Playlist) : OnDismissCallback {
    override fun onDismiss(parent: ViewGroup, reverseSortedPositions: IntArray) {
        // Positions arrive highest first, so removing one never shifts a later, lower position;
        // each index is removed from the adapter and the playlist alike.
        reverseSortedPositions
            .forEach { position ->
                FirebaseCrashlytics.getInstance().log("Delete index: ${position.toString()}")
                adapter.removeItem(position)
                PlaylistEditor.deleteAt(playlist, position)
            }
    }
}
