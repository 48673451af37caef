/*
 * Pairs two integer widths in one value type.
 */
package jp.co.ixmevo.watermelon.ui.component

/**
 * Private, so it is visible only inside this file.
 */
private data class TextLayoutInfo(
    val textWidth: Int,        // 文字列の描画幅
    val containerWidth: Int    // コンテナの幅
)
