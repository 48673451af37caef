/*
 * Reducer contract specialised to information reactions.
 */
package jp.co.ixmevo.watermelon.sonocalib.reactor

import jp.co.ixmevo.watermelon.sonocalib.common.Reducer

interface InformationReducer: Reducer<InformationReaction> {
}
