/*
 * Binds the generic Reactor contract to InformationAction inputs and InformationReaction outputs.
 */
package jp.co.ixmevo.watermelon.sonocalib.reactor

import jp.co.ixmevo.watermelon.sonocalib.common.Reactor

interface InformationReactor : Reactor<InformationAction, InformationReaction>
