/*
 * Binds the generic Reducer contract to download reactions only.
 */
package jp.co.ixmevo.watermelon.sonocalib.reactor

import jp.co.ixmevo.watermelon.sonocalib.common.Reducer

internal interface DownloadReducer : Reducer<DownloadReaction>
