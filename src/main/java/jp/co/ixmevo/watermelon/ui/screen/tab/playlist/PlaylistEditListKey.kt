/*
 * Keys each playlist row by its item id and ignores the index, so keys follow rows when they move.
 */
package jp.co.ixmevo.watermelon.ui.screen.tab.playlist

import jp.co.ixmevo.watermelon.sonocalib.data.entity.PlaylistItem

/**
 * プレイリスト内の曲を一意に指す key 関数。
 */
object PlaylistEditListKey : (Int, PlaylistItem) -> Any {
    override fun invoke(i: Int, item: PlaylistItem): Any = item.id
}
