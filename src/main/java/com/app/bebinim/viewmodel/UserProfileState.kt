/*
 * States of a public-profile load: Idle when none is shown, Loading, the loaded profile, or an
 * error message.
 */
package com.app.bebinim.viewmodel

import com.app.bebinim.data.model.UserPublicProfile

sealed class UserProfileState {
    object Idle : UserProfileState()
    object Loading : UserProfileState()
    data class Success(val profile: UserPublicProfile) : UserProfileState()
    data class Error(val message: String) : UserProfileState()
}
