/*
 * Specializes the common Reducer contract to playback reactions.
 */
package jp.co.ixmevo.watermelon.sonocalib.reactor

import jp.co.ixmevo.watermelon.sonocalib.common.Reducer

interface PlaybackReducer: Reducer<PlaybackReaction>
