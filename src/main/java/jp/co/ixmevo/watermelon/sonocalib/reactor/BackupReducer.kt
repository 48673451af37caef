/*
 * Reducer contract specialised to the reactions produced for backup actions.
 */
package jp.co.ixmevo.watermelon.sonocalib.reactor

import jp.co.ixmevo.watermelon.sonocalib.common.Reducer

interface BackupReducer : Reducer<BackupReaction>
