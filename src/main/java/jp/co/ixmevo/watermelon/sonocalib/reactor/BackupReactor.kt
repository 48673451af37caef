/*
 * Binds the Reactor contract to backup actions in and backup reactions out.
 */
package jp.co.ixmevo.watermelon.sonocalib.reactor

import jp.co.ixmevo.watermelon.sonocalib.common.Reactor

interface BackupReactor : Reactor<BackupAction, BackupReaction>
