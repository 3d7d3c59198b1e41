/*
 * Holds the JSON reply that CipUserRequest and RegisterUserFinancialRequest parse, binding the
 * AccountGUID and Message keys to two public fields. Unknown keys are ignored, so extra server
 * fields do not break parsing.
 */
package com.valtavio.consumer.features.registration.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class FinancialRegistrationResponse {

    public static final String ALIAS_ACCOUNT_GUID = "AccountGUID";
    public static final String ALIAS_MESSAGE = "Message";

    @JsonProperty(ALIAS_ACCOUNT_GUID)
    public String accountGuid;

    @JsonProperty(ALIAS_MESSAGE)
    public String message;

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "{ " +
                "accountGuid: " + accountGuid + ", " +
                "message: " + message +
                " }";
    }

}
