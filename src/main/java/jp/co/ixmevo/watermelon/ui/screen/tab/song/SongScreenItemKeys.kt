/*
 * Turns a two-argument key function into an index-only one by looking up the song at that index in
 * items.
 */
package jp.co.ixmevo.watermelon.ui.screen.tab.song

import jp.co.ixmevo.watermelon.sonocalib.data.entity.Song

@Suppress("FunctionName")
internal fun SongScreenItemKeys(
    key: (Int, Any) -> Any,
    items: List<Song>,
): (Int) -> Any = { index -> key(index, items[index]) }
