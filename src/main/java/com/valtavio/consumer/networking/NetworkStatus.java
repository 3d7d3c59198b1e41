/*
 * Enumerates the outcomes a network result can report: HTTP status codes from 200 to 504, plus -1,
 * 0 and 1 for no network, unknown and loading.
 */
package com.valtavio.consumer.networking;

public enum NetworkStatus {
    NO_NETWORK(-1),
    UNKNOWN(0),
    LOADING(1),
    SUCCESS(200),
    NO_CONTENT(204),
    BAD_REQUEST(400),
    UNAUTHORIZED(401),
    FORBIDDEN(403),
    NOT_ACCEPTABLE(406),
    CONFLICT(409),
    PRECONDITION_FAILED(412),
    SOCIAL_USER_TAKING_FINANCIAL_ACTION(460),
    INTERNAL_SERVER_ERROR(500),
    BAD_GATEWAY(502),
    SERVICE_UNAVAILABLE(503),
    GATEWAY_TIMEOUT(504);

    NetworkStatus(int statusCode) {
    }
}
