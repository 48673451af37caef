/*
 * Returns a shared click handler that does nothing when invoked.
 */
package jp.co.ixmevo.watermelon.ui.screen.tab.song

@Suppress("FunctionName")
internal fun SongListItemNoOp(): () -> Unit = {}
