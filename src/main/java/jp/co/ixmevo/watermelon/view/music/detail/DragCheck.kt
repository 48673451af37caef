/*
 * Decides, for the drag-and-drop playlist list, whether a touch may start dragging a row.
 */
package jp.co.ixmevo.watermelon.view.music.detail

import android.view.View
import android.widget.ImageView
import com.nhaarman.listviewanimations.itemmanipulation.dragdrop.DraggableManager

// ドラッグハンドル画像の範囲内をタッチした場合のみドラッグ可能
object DragCheck: DraggableManager {
    override fun isDraggable(view: View, position: Int, x: Float, y: Float): Boolean {
        return view.findViewWithTag<ImageView>(PlaylistItemViewHolder.dragHandleTag)
            ?.let {
                // Left and top edges count as inside, right and bottom do not: with left 0 and
                // right 48, x 47.9 passes but x 48 fails.
                it.left <= x && x < it.right
                    && it.top <= y && y < it.bottom
            } ?: false
    }

}
