/*
 * A function that returns null for any item, so no item gets a key.
 */
package jp.co.ixmevo.watermelon.ui.screen.drawer.download

private object NullKey : (Any?) -> Nothing? {
  override fun invoke(item: Any?): Nothing? = null
}
