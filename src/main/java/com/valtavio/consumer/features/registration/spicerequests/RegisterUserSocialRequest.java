/*
 * Registers a new user with a POST to User/Register/V2 and returns the LoginResponse parsed from
 * the reply. Email, name, password and zip are sent as given. The birth date and last four SSN
 * digits are encrypted with the embedded public key through RsaEncryptor. Invite code, eligibility
 * guid and the unsubscribe flag are sent only when set. It extends NetworkRequest rather than
 * BaseLoggedInRequest, and its flags go as the string true rather than as Boolean values.
 */
package com.valtavio.consumer.features.registration.spicerequests;

import android.text.TextUtils;

import com.valtavio.consumer.features.authentication.models.LoginResponse;
import com.valtavio.consumer.features.users.models.User;
import com.valtavio.consumer.networking.NetworkRequest;
import com.valtavio.consumer.utilities.DateTimeUtils;
import com.valtavio.consumer.utilities.RsaEncryptor;

import java.util.Map;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.RestTemplate;

public class RegisterUserSocialRequest extends NetworkRequest<LoginResponse> {

    public static final HttpMethod HTTP_METHOD = HttpMethod.POST;

    // Public key used to encrypt sensitive fields before they are sent
    private static final String PUBLIC_KEY = "-----BEGIN PUBLIC KEY-----MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAuoIAjFHBF2J4fQf3Kef3EVnKSRZ+NN83hdU3ZsfnqwaEuVFe8mEaYD0EK9KHsjZi9UHx8mJwIWfyQGJuMGi5wAbfHKAhylo0AOQGJ00OPP+rz3Am83Pjx98hpLcH/j9NPHXIQFxqzBoivh66gRZKlg3L/0LVqYbVOAvOYFJDoKQMFUygjZLx7lNmerYX87Af8JrYmPXdBso8oWheezGitXdd2MjqkRlLvC8LisFqFEIhDg5hE46vUJanBunBmZ/G0oGB29bwUOdMabofxZJQVhJSaqlmCtO6hm3b2MRoEjn7c4ySvwdIDqR3jXniZWyeOG/RB5gwphyTkLjgdgKqBwIDAQAB-----END PUBLIC KEY-----";

    public final User user;

    public RegisterUserSocialRequest(NetworkRequest.Params params, User user) {
        super(params);
        this.user = user;
    }

    @Override
    public LoginResponse loadDataFromNetwork() throws Exception {
        final StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(apiUrl);
        stringBuilder.append("/User/Register/V2");

        final String url = stringBuilder.toString();

        final MultiValueMap<String, Object> requestParams = new LinkedMultiValueMap<>();

        requestParams.add("E", user.getEmail());
        requestParams.add("FN", user.getFirstName());
        requestParams.add("LN", user.getLastName());
        requestParams.add("PD", user.getPassword());
        // The birth date is built from its month, day and year by DateTimeUtils, and only the
        // encrypted form is sent.
        requestParams.add("DOB", RsaEncryptor.encryptStringWithPublicKey(DateTimeUtils.formatDateMMddyyyy(user.getDobMonth(),user.getDobDay(), user.getDobYear()), PUBLIC_KEY));
        requestParams.add("SSN4", RsaEncryptor.encryptStringWithPublicKey(user.getSsnLast4(), PUBLIC_KEY));
        // TextUtils.isEmpty is true for both null and an empty string, so either case leaves IC
        // out of the body.
        if (!TextUtils.isEmpty(user.getInviteCode())) {
            requestParams.add("IC", user.getInviteCode());
        }
        // EGUID follows the same rule, so an eligibility guid is sent only when one is set on the
        // user.
        if (!TextUtils.isEmpty(user.getEligibilityGuid())) {
            requestParams.add("EGUID", user.getEligibilityGuid());
        }
        requestParams.add("Z", user.getZipCode());
        // U is sent only when true, as the text true; false omits the key entirely.
        if (user.unsubscribeFromEmails()) {
            requestParams.add("U", String.valueOf(user.unsubscribeFromEmails()));
        }
        // OP is always the string true here, not a Boolean as in the financial requests.
        requestParams.add("OP", String.valueOf(true));

        // Each key is added at most once, so flattening to one value per key drops nothing.
        final HttpEntity<Map<String, Object>> requestEntity = new HttpEntity<>(requestParams.toSingleValueMap(), httpHeaders);

        final RestTemplate template = createRestTemplate();
        final ResponseEntity<LoginResponse> response = template.exchange(url, HTTP_METHOD, requestEntity, LoginResponse.class);
        return response.getBody();
    }

}
