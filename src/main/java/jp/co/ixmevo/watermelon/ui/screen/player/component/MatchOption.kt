/*
 * Three match modes, each carrying a string code in its value property.
 */
package jp.co.ixmevo.watermelon.ui.screen.player.component

enum class MatchOption(val value: String) {
    Forward("0"),
    Partial("1"),
    Exact("2")
}
