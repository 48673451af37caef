/*
 * Binds the generic Reactor to auth actions and reactions.
 */
package jp.co.ixmevo.watermelon.sonocalib.reactor

import jp.co.ixmevo.watermelon.sonocalib.common.Reactor

interface AuthReactor : Reactor<AuthAction, AuthReaction>
