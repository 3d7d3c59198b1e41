/*
 * Static predicates that classify a Spring HttpStatusCodeException by checking whether its status
 * code equals one fixed HttpStatus constant, so a caller can branch on why a REST call failed.
 * Each takes the exception and returns true only on that exact match; socialUserException instead
 * inspects the message text of an IllegalArgumentException.
 */
package com.valtavio.consumer.utilities.spring;

import org.springframework.http.HttpStatus;
import org.springframework.web.client.HttpStatusCodeException;

public final class SpringExceptionUtils {


    public static boolean exceptionDueToBadGateway(HttpStatusCodeException e) {
        return HttpStatus.BAD_GATEWAY == e.getStatusCode();
    }


    public static boolean exceptionDueToBadRequest(HttpStatusCodeException e) {
        return HttpStatus.BAD_REQUEST == e.getStatusCode();
    }


    public static boolean exceptionDueToConflict(HttpStatusCodeException e) {
        return HttpStatus.CONFLICT == e.getStatusCode();
    }


    public static boolean exceptionDueToGatewayTimeout(HttpStatusCodeException e) {
        return HttpStatus.GATEWAY_TIMEOUT == e.getStatusCode();
    }


    public static boolean exceptionDueToInternalServerError(HttpStatusCodeException e) {
        return HttpStatus.INTERNAL_SERVER_ERROR == e.getStatusCode();
    }


    public static boolean exceptionDueToPreconditionFailed(HttpStatusCodeException e) {
        return HttpStatus.PRECONDITION_FAILED == e.getStatusCode();
    }


    public static boolean exceptionDueToServiceUnavailable(HttpStatusCodeException e) {
        return HttpStatus.SERVICE_UNAVAILABLE == e.getStatusCode();
    }


    public static boolean forbiddenException(HttpStatusCodeException e) {
        return HttpStatus.FORBIDDEN == e.getStatusCode();
    }


    public static boolean notAcceptableException(HttpStatusCodeException e) {
        return HttpStatus.NOT_ACCEPTABLE == e.getStatusCode();
    }


    /**
     * A null message is treated as empty, so it returns false rather than failing on the message.
     * The check is a plain substring search, so any message containing 460 anywhere, such as one
     * with 4600, also returns true.
     */
    public static boolean socialUserException(IllegalArgumentException e) {
        String errorMessage = (e.getMessage() != null) ? e.getMessage() : "";
        if (errorMessage.contains("460")) {
            return true;
        } else {
            return false;
        }
    }


    public static boolean unauthorizedException(HttpStatusCodeException e) {
        return HttpStatus.UNAUTHORIZED == e.getStatusCode();
    }
}
