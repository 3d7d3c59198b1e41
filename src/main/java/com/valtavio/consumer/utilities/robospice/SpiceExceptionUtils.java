/*
 * Tells whether a failed RoboSpice request failed in a given way, by handing the SpiceException's
 * direct cause to the SpringExceptionUtils method of the same name. Every method is static and
 * keeps no state, so callers may test one exception against several checks in any order. Ten of
 * the eleven checks need a HttpStatusCodeException cause, and socialUserException alone needs an
 * IllegalArgumentException. Only one level of cause is read, so a HttpStatusCodeException wrapped
 * inside another exception gives false.
 */
package com.valtavio.consumer.utilities.robospice;

import com.octo.android.robospice.persistence.exception.SpiceException;
import com.valtavio.consumer.utilities.spring.SpringExceptionUtils;

import org.springframework.web.client.HttpStatusCodeException;

/**
 * The SpringExceptionUtils checks, applied to the exception that a RoboSpice request failed with
 * (the SpiceException's cause). A cause of another type gives false.
 */
public final class SpiceExceptionUtils {


    public static boolean exceptionDueToBadGateway(SpiceException se) {
        // The instanceof test runs first and && short-circuits, so a null cause or a cause of
        // another type returns false before the cast could throw ClassCastException; for example,
        // a SpiceException wrapping an IOException gives false.
        return se.getCause() instanceof HttpStatusCodeException
                && SpringExceptionUtils.exceptionDueToBadGateway((HttpStatusCodeException) se.getCause());
    }


    public static boolean exceptionDueToBadRequest(SpiceException se) {
        return se.getCause() instanceof HttpStatusCodeException
                && SpringExceptionUtils.exceptionDueToBadRequest((HttpStatusCodeException) se.getCause());
    }


    public static boolean exceptionDueToConflict(SpiceException se) {
        // Subclasses of HttpStatusCodeException, such as Spring's client and server error
        // exceptions, also pass the instanceof test and reach SpringExceptionUtils.
        return se.getCause() instanceof HttpStatusCodeException
                && SpringExceptionUtils.exceptionDueToConflict((HttpStatusCodeException) se.getCause());
    }


    public static boolean exceptionDueToGatewayTimeout(SpiceException se) {
        return se.getCause() instanceof HttpStatusCodeException
                && SpringExceptionUtils.exceptionDueToGatewayTimeout((HttpStatusCodeException) se.getCause());
    }


    public static boolean exceptionDueToInternalServerError(SpiceException se) {
        return se.getCause() instanceof HttpStatusCodeException
                && SpringExceptionUtils.exceptionDueToInternalServerError((HttpStatusCodeException) se.getCause());
    }


    public static boolean exceptionDueToPreconditionFailed(SpiceException se) {
        return se.getCause() instanceof HttpStatusCodeException
                && SpringExceptionUtils.exceptionDueToPreconditionFailed((HttpStatusCodeException) se.getCause());
    }


    public static boolean exceptionDueToServiceUnavailable(SpiceException se) {
        return se.getCause() instanceof HttpStatusCodeException
                && SpringExceptionUtils.exceptionDueToServiceUnavailable((HttpStatusCodeException) se.getCause());
    }


    public static boolean forbiddenException(SpiceException se) {
        return se.getCause() instanceof HttpStatusCodeException
                && SpringExceptionUtils.forbiddenException((HttpStatusCodeException) se.getCause());
    }


    public static boolean notAcceptableException(SpiceException se) {
        return se.getCause() instanceof HttpStatusCodeException
                && SpringExceptionUtils.notAcceptableException((HttpStatusCodeException) se.getCause());
    }


    /**
     * The social-user status arrives as an IllegalArgumentException naming 460, as on the Spring
     * side.
     */
    public static boolean socialUserException(SpiceException se) {
        // The cast is to IllegalArgumentException, so a HttpStatusCodeException cause that passes
        // the other ten checks gives false here, and the reverse also holds.
        return se.getCause() instanceof IllegalArgumentException
                && SpringExceptionUtils.socialUserException((IllegalArgumentException) se.getCause());
    }


    public static boolean unauthorizedException(SpiceException se) {
        return se.getCause() instanceof HttpStatusCodeException
                && SpringExceptionUtils.unauthorizedException((HttpStatusCodeException) se.getCause());
    }
}
