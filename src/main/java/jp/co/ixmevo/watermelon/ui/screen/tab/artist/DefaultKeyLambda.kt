/*
 * A shared function object that ignores its argument and returns null.
 */
package jp.co.ixmevo.watermelon.ui.screen.tab.artist

object DefaultKeyLambda : (Any?) -> Any? {
	override fun invoke(item: Any?): Any? = null
}
