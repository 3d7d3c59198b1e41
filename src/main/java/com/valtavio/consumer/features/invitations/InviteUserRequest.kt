/*
 * Sends an invitation for a new user to the backend as a POST to the Consumer/Invitation path. It
 * builds on NetworkRequest, which supplies apiUrl, httpHeaders and the REST template. The invite's
 * names and optional phone number go into a form as plain text, while the e-mail is RSA-encrypted
 * first. toSingle wraps the blocking call so the subscriber decides which thread it runs on, and
 * the reply body carries no data.
 */
package com.valtavio.consumer.features.invitations

import android.text.TextUtils
import com.valtavio.consumer.networking.NetworkRequest
import com.valtavio.consumer.utilities.RsaEncryptor
import io.reactivex.Single
import org.springframework.http.HttpEntity
import org.springframework.http.HttpMethod
import org.springframework.util.LinkedMultiValueMap
import org.springframework.web.util.UriComponentsBuilder

class InviteUserRequest(params: NetworkRequest.Params, val invite: Invite) : NetworkRequest<Unit>(params) {

    companion object {
        /**
         * Public so callers can build authenticated headers for the same method before creating
         * the request, as InviteUserViewModel does.
         */
        val HTTP_METHOD = HttpMethod.POST
    }

    /**
     * A new Single is built on each access. The network call runs only when it is subscribed, and
     * any exception thrown by the exchange becomes the Single's error.
     */
    val toSingle: Single<Unit>
        get() = Single.fromCallable { loadDataFromNetwork() }

    override fun loadDataFromNetwork() {

        val restTemplate = createRestTemplate()
        // For example, an apiUrl ending in /api yields a URL ending in /api/Consumer/Invitation.
        val url = UriComponentsBuilder.fromUriString(apiUrl)
            .pathSegment("Consumer", "Invitation")
            .build().toUriString()

        // The e-mail address is sent RSA-encrypted with the backend's public key
        val form = LinkedMultiValueMap<String, String>()
        form.add("FN", invite.firstName)
        form.add("LN", invite.lastName)
        form.add(
            "E",
            RsaEncryptor.encryptStringWithPublicKey(
                invite.email,
                "-----BEGIN PUBLIC KEY-----MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAuoIAjFHBF2J4fQf3Kef3EVnKSRZ+NN83hdU3ZsfnqwaEuVFe8mEaYD0EK9KHsjZi9UHx8mJwIWfyQGJuMGi5wAbfHKAhylo0AOQGJ00OPP+rz3Am83Pjx98hpLcH/j9NPHXIQFxqzBoivh66gRZKlg3L/0LVqYbVOAvOYFJDoKQMFUygjZLx7lNmerYX87Af8JrYmPXdBso8oWheezGitXdd2MjqkRlLvC8LisFqFEIhDg5hE46vUJanBunBmZ/G0oGB29bwUOdMabofxZJQVhJSaqlmCtO6hm3b2MRoEjn7c4ySvwdIDqR3jXniZWyeOG/RB5gwphyTkLjgdgKqBwIDAQAB-----END PUBLIC KEY-----"
            )
        )
        // The PH key is omitted entirely when the number is null or empty, rather than being sent
        // blank.
        if (!TextUtils.isEmpty(invite.phoneNumber)) {
            form.add("PH", invite.phoneNumber)
        }

        // Each key is added at most once, so flattening to a single-value map drops nothing.
        val entity = HttpEntity<Map<String, String>>(form.toSingleValueMap(), httpHeaders)

        val response: Unit? =
            restTemplate.exchange(url, HTTP_METHOD, entity, Unit::class.java).body
    }

}
