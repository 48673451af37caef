/*
 * Hello flow actions; the single Load action carries no data.
 */
package jp.co.ixmevo.watermelon.sonocalib.reactor

import jp.co.ixmevo.watermelon.sonocalib.common.Action

internal sealed class HelloAction : Action {
    object Load : HelloAction()
}
