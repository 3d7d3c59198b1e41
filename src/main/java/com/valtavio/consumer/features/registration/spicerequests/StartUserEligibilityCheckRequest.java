/*
 * Builds and sends a POST that starts a user eligibility check. The constructor turns a User into
 * a form-style map once: date of birth and the last four SSN digits are encrypted under the
 * embedded RSA public key, and the other fields are sent as plain values. loadDataFromNetwork
 * later posts that map to the User/Eligibility endpoint and returns no body.
 */
package com.valtavio.consumer.features.registration.spicerequests;

import com.valtavio.consumer.features.users.models.User;
import com.valtavio.consumer.networking.NetworkRequest;
import com.valtavio.consumer.utilities.RsaEncryptor;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.RestTemplate;

import timber.log.Timber;

public class StartUserEligibilityCheckRequest extends NetworkRequest<Void> {

    public static final HttpMethod HTTP_METHOD = HttpMethod.POST;

    /**
     * PEM-encoded public key that RsaEncryptor uses for the DOB and SSN4 values.
     */
    private static final String RSA_PUBLIC_KEY = "-----BEGIN PUBLIC KEY-----MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAuoIAjFHBF2J4fQf3Kef3EVnKSRZ+NN83hdU3ZsfnqwaEuVFe8mEaYD0EK9KHsjZi9UHx8mJwIWfyQGJuMGi5wAbfHKAhylo0AOQGJ00OPP+rz3Am83Pjx98hpLcH/j9NPHXIQFxqzBoivh66gRZKlg3L/0LVqYbVOAvOYFJDoKQMFUygjZLx7lNmerYX87Af8JrYmPXdBso8oWheezGitXdd2MjqkRlLvC8LisFqFEIhDg5hE46vUJanBunBmZ/G0oGB29bwUOdMabofxZJQVhJSaqlmCtO6hm3b2MRoEjn7c4ySvwdIDqR3jXniZWyeOG/RB5gwphyTkLjgdgKqBwIDAQAB-----END PUBLIC KEY-----";

    public final MultiValueMap<String, Object> body;

    public StartUserEligibilityCheckRequest(Params params, User user) {
        super(params);
        this.body = createPostBody(user);
    }

    /**
     * If any getter or encryption call throws, the error is logged and the map is returned holding
     * only the entries added before the failure.
     */
    public static MultiValueMap<String, Object> createPostBody(User user) {
        MultiValueMap<String, Object> signupValues = new LinkedMultiValueMap<>();

        try {

            signupValues.add("FN", user.getFirstName());
            signupValues.add("LN", user.getLastName());

            // Month, day and year are joined with slashes as returned, e.g. 4, 9 and 1990 give
            // "4/9/1990", with no zero padding added here.
            String dobParams = user.getDobMonth() + "/" + user.getDobDay() + "/" + user.getDobYear();
            signupValues.add("DOB", RsaEncryptor.encryptStringWithPublicKey(dobParams, RSA_PUBLIC_KEY));

            signupValues.add("Z", user.getZipCode());
            signupValues.add("SSN4", RsaEncryptor.encryptStringWithPublicKey(user.getSsnLast4(), RSA_PUBLIC_KEY));
            signupValues.add("IC", user.getInviteCode());

            signupValues.add("EGUID", user.getEligibilityGuid());


        } catch (Exception e) {
            Timber.e(e);
        }

        return signupValues;
    }

    @Override
    public Void loadDataFromNetwork() throws Exception {
        String url = apiUrl + "/User/Eligibility/";

        // toSingleValueMap keeps the first value for each key, so each field is sent as a single
        // value.
        HttpEntity<?> entity = new HttpEntity<>(body.toSingleValueMap(), httpHeaders);
        RestTemplate restTemplate = createRestTemplate();
        ResponseEntity<Void> response = restTemplate
                .exchange(url, HTTP_METHOD, entity, Void.class);
        return response.getBody();
    }
}
