/*
 * Binds the generic Reactor to download actions and download reactions.
 */
package jp.co.ixmevo.watermelon.sonocalib.reactor

import jp.co.ixmevo.watermelon.sonocalib.common.Reactor

internal interface DownloadReactor : Reactor<DownloadAction, DownloadReaction>
