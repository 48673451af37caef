/*
 * Results of auth work: DoneFetchUserProfile and DoneLoadUserProfile each carry a UserProfile,
 * Failure wraps any Throwable, and the rest carry nothing.
 */
package jp.co.ixmevo.watermelon.sonocalib.reactor

import jp.co.ixmevo.watermelon.sonocalib.common.Reaction
import jp.co.ixmevo.watermelon.sonocalib.data.entity.UserProfile

sealed class AuthReaction : Reaction {
    object Loading : AuthReaction()
    data class DoneFetchUserProfile(val userProfile: UserProfile) : AuthReaction()
    data class DoneLoadUserProfile(val userProfile: UserProfile) : AuthReaction()
    object DoneDeleteUserProfile : AuthReaction()
    object DoneStandBy : AuthReaction()
    data class Failure(val error: Throwable) : AuthReaction()
}
