/*
 * Logs a user in by POSTing a body to /Auth/Token that carries an RSA-encrypted credential string
 * together with the tokens from an earlier CsrfTokenResponse. Both constructors copy the CSRF
 * token and join the two anti-forgery tokens. One constructor keeps raw credentials, which
 * loadDataFromNetwork encrypts on first use. The other takes a string that is already encrypted.
 * The public static helper lets callers build that encrypted string in advance.
 */
package com.valtavio.consumer.features.authentication.networking;

import android.text.TextUtils;

import androidx.annotation.CheckResult;
import androidx.annotation.Nullable;

import com.valtavio.consumer.features.authentication.models.CsrfTokenResponse;
import com.valtavio.consumer.features.authentication.models.LoginResponse;
import com.valtavio.consumer.networking.NetworkRequest;
import com.valtavio.consumer.utilities.RsaEncryptor;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;

public class LoginRequest extends NetworkRequest<LoginResponse> {
    public static final HttpMethod HTTP_METHOD = HttpMethod.POST;

    public String email;
    public String password;
    public String fingerPrint;
    public String csrfToken;

    // this is cookie token + ":" + form token
    public String antiForgeryToken;

    // may be supplied up front; in that case we don't use the email, password, and fingerprint
    public String encryptedAuthString;

    public LoginRequest(Params params, CsrfTokenResponse csrfTokenResponse, String email,
                        String password, String fingerPrint) {
        super(params);
        this.csrfToken = csrfTokenResponse.getCsrfToken();

        String cookie = csrfTokenResponse.getAntiForgeryCookieToken();
        String token = csrfTokenResponse.getAntiForgeryFormToken();
        // For example, cookie token abc and form token xyz give abc:xyz. String concatenation
        // writes a null part as the text null.
        this.antiForgeryToken = cookie + ":" + token;

        this.email = email;
        this.password = password;
        this.fingerPrint = fingerPrint;
    }

    /**
     * This constructor leaves email, password and fingerPrint null. They are read only when
     * encryptedAuthString is empty, so a non-empty value here means they are never needed.
     */
    public LoginRequest(Params params, CsrfTokenResponse csrfTokenResponse, String encryptedAuthString) {
        super(params);
        this.csrfToken = csrfTokenResponse.getCsrfToken();

        String cookie = csrfTokenResponse.getAntiForgeryCookieToken();
        String token = csrfTokenResponse.getAntiForgeryFormToken();
        this.antiForgeryToken = cookie + ":" + token;

        this.encryptedAuthString = encryptedAuthString;
    }

    @CheckResult
    @Override
    public LoginResponse loadDataFromNetwork() throws Exception {

        //if we didn't get encryptedAuthString in the request, create it from the credentials
        if (TextUtils.isEmpty(encryptedAuthString)) {
            // The result is stored in the field, so a later call reuses it instead of encrypting
            // again. If encryption fails, the field stays null, lauth holds null, and the next
            // call tries to encrypt again.
            encryptedAuthString = createEncryptedAuthString(email, password, fingerPrint);
        }

        String url = apiUrl + "/Auth/Token";
        HttpHeaders headers = this.httpHeaders;

        // LinkedMultiValueMap keeps insertion order, and toSingleValueMap keeps the first value
        // for each key. The four fields therefore go out once each, in this order, with the shared
        // headers.
        MultiValueMap<String, String> body = new LinkedMultiValueMap<>();
        body.add("lauth", encryptedAuthString);
        body.add("_csrf", csrfToken);
        body.add("aft", antiForgeryToken);
        body.add("mode", "C");
        HttpEntity<?> httpEntity = new HttpEntity<>(body.toSingleValueMap(), headers);

        ResponseEntity<LoginResponse> response = createRestTemplate().exchange(url, HTTP_METHOD, httpEntity, LoginResponse.class);
        return response.getBody();
    }

    /**
     * Builds the encrypted auth string from the login parameters.
     *
     * @param email Email address of the user
     * @param password Login password
     * @param fingerPrint Fingerprint string
     * @return Encrypted string that contains the login parameters, or null if encryption fails
     */
    @Nullable
    public static String createEncryptedAuthString(String email, String password, String fingerPrint) {
        String authString = TextUtils.join(",", new String[]{email, password, fingerPrint});

        String encryptedAuthString = null;
        try {
            // Any exception from encryption is printed and swallowed, so the method returns the
            // null set above.
            encryptedAuthString = RsaEncryptor.encryptStringWithPublicKey(authString,
                    "-----BEGIN PUBLIC KEY-----MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAuoIAjFHBF2J4fQf3Kef3EVnKSRZ+NN83hdU3ZsfnqwaEuVFe8mEaYD0EK9KHsjZi9UHx8mJwIWfyQGJuMGi5wAbfHKAhylo0AOQGJ00OPP+rz3Am83Pjx98hpLcH/j9NPHXIQFxqzBoivh66gRZKlg3L/0LVqYbVOAvOYFJDoKQMFUygjZLx7lNmerYX87Af8JrYmPXdBso8oWheezGitXdd2MjqkRlLvC8LisFqFEIhDg5hE46vUJanBunBmZ/G0oGB29bwUOdMabofxZJQVhJSaqlmCtO6hm3b2MRoEjn7c4ySvwdIDqR3jXniZWyeOG/RB5gwphyTkLjgdgKqBwIDAQAB-----END PUBLIC KEY-----");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return encryptedAuthString;
    }
}
