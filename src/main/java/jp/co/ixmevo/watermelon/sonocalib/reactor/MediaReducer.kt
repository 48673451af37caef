/*
 * Marks the reducer type that handles MediaReaction values.
 */
package jp.co.ixmevo.watermelon.sonocalib.reactor

import jp.co.ixmevo.watermelon.sonocalib.common.Reducer

interface MediaReducer : Reducer<MediaReaction>
