/*
 * Binds the generic Reactor to playback actions and their reactions.
 */
package jp.co.ixmevo.watermelon.sonocalib.reactor

import jp.co.ixmevo.watermelon.sonocalib.common.Reactor

interface PlaybackReactor : Reactor<PlaybackAction, PlaybackReaction>
