/*
 * Binds the generic reactor contract to lyrics actions and their reactions.
 */
package jp.co.ixmevo.watermelon.sonocalib.reactor

import jp.co.ixmevo.watermelon.sonocalib.common.Reactor

interface LyricsReactor : Reactor<LyricsAction, LyricsReaction>
