/*
 * Contract for reading the logged-in user, logging out, and routing the screen afterwards.
 */
package com.valtavio.consumer.features.authentication;

import com.valtavio.consumer.features.users.models.User;

public interface LoggedInUserDelegate {

    @Deprecated
    User getLoggedInUser();

    void navigateUserAfterLogout();

    void logoutCurrentUser();
}
