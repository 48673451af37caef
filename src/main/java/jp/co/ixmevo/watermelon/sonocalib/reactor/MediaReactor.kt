/*
 * Binds the generic Reactor to media actions and media reactions.
 */
package jp.co.ixmevo.watermelon.sonocalib.reactor

import jp.co.ixmevo.watermelon.sonocalib.common.Reactor

interface MediaReactor : Reactor<MediaAction, MediaReaction>
