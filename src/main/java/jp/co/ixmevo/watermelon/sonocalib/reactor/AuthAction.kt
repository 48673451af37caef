/*
 * Requests the auth flow accepts; only FetchUserProfile carries data, a token string.
 */
package jp.co.ixmevo.watermelon.sonocalib.reactor

import jp.co.ixmevo.watermelon.sonocalib.common.Action

sealed class AuthAction : Action {
    data class FetchUserProfile(val token: String) : AuthAction()
    object LoadUserProfile : AuthAction()
    object DeleteUserProfile : AuthAction()
    object StandBy : AuthAction()
}
