/*
 * Hello flow reactions: Loading, DoneLoad carrying a string, or Failure carrying a Throwable.
 */
package jp.co.ixmevo.watermelon.sonocalib.reactor

import jp.co.ixmevo.watermelon.sonocalib.common.Reaction

internal sealed class HelloReaction : Reaction {
    object Loading : HelloReaction()
    data class DoneLoad(val hello: String) : HelloReaction()
    data class Failure(val error: Throwable) : HelloReaction()
}
