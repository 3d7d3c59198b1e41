/*
 * Base for requests sent for a signed-in user; its Params add the logged-in User to the API URL
 * and headers that NetworkRequest.Params carries.
 */
package com.valtavio.consumer.features.shared.spicerequests;

import com.valtavio.consumer.features.users.models.User;
import com.valtavio.consumer.networking.NetworkRequest;

import org.springframework.http.HttpHeaders;

public abstract class BaseLoggedInRequest<T> extends NetworkRequest<T> {


    public BaseLoggedInRequest(Params params) {
        super(params);

        // loggedInUser may be null, so it is checked before any use.
        if (params.loggedInUser != null) {
            params.loggedInUser.getGuid();

        }
    }

    public static class Params extends NetworkRequest.Params {
        public User loggedInUser;

        /**
         * The user is stored as given and may be null.
         */
        public Params(String apiUrl, HttpHeaders httpHeaders, User LoggedInUser) {
            super(apiUrl, httpHeaders);

            this.loggedInUser = LoggedInUser;
        }
    }
}
