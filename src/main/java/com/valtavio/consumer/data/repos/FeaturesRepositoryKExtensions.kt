/*
 * Returns the session's current user resource from the SessionManager singleton, and throws
 * NullPointerException if no value is set yet.
 */
package com.valtavio.consumer.data.repos

import com.valtavio.consumer.features.authentication.SessionManager
import com.valtavio.consumer.features.users.models.User
import com.valtavio.consumer.networking.NetworkResource

internal fun FeaturesRepositoryK.getLoggedInUser(): NetworkResource<User> {
    return SessionManager.getInstance().user.value!!
}
