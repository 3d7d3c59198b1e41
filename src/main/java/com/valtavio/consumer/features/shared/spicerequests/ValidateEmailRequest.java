/*
 * Asks the API whether an email can be used for sign-up. The address is RSA-encrypted with an
 * embedded public key and POSTed as the only form field, Email, to apiUrl + "/User/SignUp/". The
 * reply is mapped onto Response, and the plaintext address is then attached as checkedEmail. The
 * plain address stays in this request; only the encrypted form goes into the body.
 */
package com.valtavio.consumer.features.shared.spicerequests;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.valtavio.consumer.networking.NetworkRequest;
import com.valtavio.consumer.utilities.RsaEncryptor;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;

public class ValidateEmailRequest extends NetworkRequest<ValidateEmailRequest.Response> {

    public static final HttpMethod HTTP_METHOD = HttpMethod.POST;
    public final String email;

    public ValidateEmailRequest(Params params, String email) {
        super(params);
        this.email = email;
    }

    @Override
    public Response loadDataFromNetwork() throws Exception {
        String url = apiUrl + "/User/SignUp/";

        MultiValueMap<String, String> map = new LinkedMultiValueMap<>();
        // Encrypts on every call with the PEM-formatted public key given inline, and sends the
        // result in place of the plain address.
        String encryptedEmail = RsaEncryptor.encryptStringWithPublicKey(email, "-----BEGIN PUBLIC KEY-----MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAuoIAjFHBF2J4fQf3Kef3EVnKSRZ+NN83hdU3ZsfnqwaEuVFe8mEaYD0EK9KHsjZi9UHx8mJwIWfyQGJuMGi5wAbfHKAhylo0AOQGJ00OPP+rz3Am83Pjx98hpLcH/j9NPHXIQFxqzBoivh66gRZKlg3L/0LVqYbVOAvOYFJDoKQMFUygjZLx7lNmerYX87Af8JrYmPXdBso8oWheezGitXdd2MjqkRlLvC8LisFqFEIhDg5hE46vUJanBunBmZ/G0oGB29bwUOdMabofxZJQVhJSaqlmCtO6hm3b2MRoEjn7c4ySvwdIDqR3jXniZWyeOG/RB5gwphyTkLjgdgKqBwIDAQAB-----END PUBLIC KEY-----");

        map.add("Email", encryptedEmail);

        HttpEntity<?>httpEntity = new HttpEntity<>(map.toSingleValueMap(), this.httpHeaders);

        ResponseEntity<Response> response = createRestTemplate().exchange(url, HTTP_METHOD, httpEntity, Response.class);
        // Both getBody calls return the same object, so the email set here appears in the returned
        // Response, and each result shows which address it answers.
        response.getBody().checkedEmail = email;
        return response.getBody();
    }

    /**
     * Unknown properties are ignored, so extra fields in the reply don't fail deserialization.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Response {
        /**
         * Has no JSON mapping of its own and is filled by loadDataFromNetwork after the reply is
         * parsed.
         */
        public String checkedEmail;
        @JsonProperty("Success")
        public boolean success;
        @JsonProperty("SignUpEmailExists")
        public boolean signUpEmailExists;
        /**
         * This JSON name is lower camel case, unlike the two above, so the reply's key must match
         * it exactly.
         */
        @JsonProperty("userExists")
        public boolean userExists;

        @Override
        public String toString() {
            // Prints all four fields in braces, so a null checkedEmail shows as "null".
            return "{ " +
                    "checkedEmail: " + checkedEmail + ", " +
                    "success: " + success + ", " +
                    "signUpEmailExists: " + signUpEmailExists+", "+
                    "userExists: "+userExists+" "+
                    "}";
        }
    }
}
