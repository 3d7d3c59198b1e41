/*
 * Posts a logged-in user's email, name, address, phone, birth date and last four SSN digits to
 * Consumer/Application/ and returns the parsed FinancialRegistrationResponse. The phone, birth
 * date and SSN4 values are encrypted with the embedded public key through RsaEncryptor; the rest
 * are sent as given. All fields are gathered in a LinkedMultiValueMap and flattened to one value
 * per key. The result is sent as the request body with the headers from BaseLoggedInRequest. The
 * payload matches CipUserRequest except for the added E key and the endpoint.
 */
package com.valtavio.consumer.features.registration.spicerequests;

import com.valtavio.consumer.features.registration.models.FinancialRegistrationResponse;
import com.valtavio.consumer.features.shared.spicerequests.BaseLoggedInRequest;
import com.valtavio.consumer.features.users.models.User;
import com.valtavio.consumer.utilities.DateTimeUtils;
import com.valtavio.consumer.utilities.RsaEncryptor;

import java.util.Map;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.RestTemplate;

public class RegisterUserFinancialRequest extends BaseLoggedInRequest<FinancialRegistrationResponse> {

    public static final HttpMethod HTTP_METHOD = HttpMethod.POST;

    // Public key used to encrypt sensitive fields before they are sent
    private static final String PUBLIC_KEY = "-----BEGIN PUBLIC KEY-----MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAuoIAjFHBF2J4fQf3Kef3EVnKSRZ+NN83hdU3ZsfnqwaEuVFe8mEaYD0EK9KHsjZi9UHx8mJwIWfyQGJuMGi5wAbfHKAhylo0AOQGJ00OPP+rz3Am83Pjx98hpLcH/j9NPHXIQFxqzBoivh66gRZKlg3L/0LVqYbVOAvOYFJDoKQMFUygjZLx7lNmerYX87Af8JrYmPXdBso8oWheezGitXdd2MjqkRlLvC8LisFqFEIhDg5hE46vUJanBunBmZ/G0oGB29bwUOdMabofxZJQVhJSaqlmCtO6hm3b2MRoEjn7c4ySvwdIDqR3jXniZWyeOG/RB5gwphyTkLjgdgKqBwIDAQAB-----END PUBLIC KEY-----";

    public final User user;

    public RegisterUserFinancialRequest(BaseLoggedInRequest.Params params, User user) {
        super(params);
        this.user = user;
    }

    @Override
    public FinancialRegistrationResponse loadDataFromNetwork() throws Exception {
        final StringBuilder stringBuilder = new StringBuilder();
        // apiUrl and the path are joined directly, giving apiUrl/Consumer/Application/ with a
        // trailing slash.
        stringBuilder.append(apiUrl);
        stringBuilder.append("/Consumer/Application/");

        final String url = stringBuilder.toString();

        final MultiValueMap<String, Object> requestParams = new LinkedMultiValueMap<>();

        requestParams.add("E", user.getEmail());
        requestParams.add("FN", user.getFirstName());
        requestParams.add("LN", user.getLastName());
        requestParams.add("A1", user.getAddressLine1());
        // A2 is sent as an empty string every time; no second address line is read.
        requestParams.add("A2", "");
        requestParams.add("C", user.getCity());
        requestParams.add("S", user.getState());
        requestParams.add("SA", user.getStateAbbreviation());
        requestParams.add("Z", user.getZipCode());
        // Only digits are kept before encrypting, e.g. 555-123-4567 becomes 5551234567. A null
        // phone number fails with NullPointerException.
        requestParams.add("PH", RsaEncryptor.encryptStringWithPublicKey(user.getPhoneNumber().replaceAll("[^0-9]", ""), PUBLIC_KEY));
        // The birth date text comes from DateTimeUtils using the month, day and year parts, and
        // only its encrypted form is sent.
        requestParams.add("DOB", RsaEncryptor.encryptStringWithPublicKey(DateTimeUtils.formatDateMMddyyyy(user.getDobMonth(),user.getDobDay(), user.getDobYear()), PUBLIC_KEY));
        requestParams.add("SSN4", RsaEncryptor.encryptStringWithPublicKey(user.getSsnLast4(), PUBLIC_KEY));

        // CT, SFCS and OP do not depend on the user: CT goes into the map as an Integer, SFCS and
        // OP as Booleans.
        requestParams.add("CT", 2);
        requestParams.add("SFCS", true);
        requestParams.add("SMS", user.receiveSms());

        // OIWP appears only when true; false leaves the key out rather than sending false.
        if (user.getOptInWithPartner()) {
            requestParams.add("OIWP", user.getOptInWithPartner());
        }

        // U is always present, true or false, unlike OIWP.
        requestParams.add("U", user.unsubscribeFromEmails());
        requestParams.add("OP", true);

        // toSingleValueMap keeps the first value of each key; each key here has a single value, so
        // nothing is dropped.
        final HttpEntity<Map<String, Object>> requestEntity = new HttpEntity<>(requestParams.toSingleValueMap(), httpHeaders);

        final RestTemplate template = createRestTemplate();
        // getBody returns null if the reply has no body, and that null is what callers receive.
        final ResponseEntity<FinancialRegistrationResponse> response = template.exchange(url, HTTP_METHOD, requestEntity, FinancialRegistrationResponse.class);
        return response.getBody();
    }

}
