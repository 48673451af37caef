/*
 * Base playback action type, with StandBy as its only direct case.
 */
package jp.co.ixmevo.watermelon.sonocalib.reactor

import jp.co.ixmevo.watermelon.sonocalib.common.Action

sealed class PlaybackAction : Action {
    object StandBy : PlaybackAction()
}
