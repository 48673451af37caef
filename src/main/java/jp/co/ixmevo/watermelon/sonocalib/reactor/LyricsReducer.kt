/*
 * Declares the reducer type that LyricsReactorImpl takes for LyricsReaction values.
 */
package jp.co.ixmevo.watermelon.sonocalib.reactor

import jp.co.ixmevo.watermelon.sonocalib.common.Reducer

interface LyricsReducer : Reducer<LyricsReaction>
