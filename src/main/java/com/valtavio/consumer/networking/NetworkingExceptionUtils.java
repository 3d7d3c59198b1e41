/*
 * Classifies exceptions raised by network calls, either as a single NetworkStatus or through one
 * yes-or-no test per status. Status checks are delegated to SpiceExceptionUtils for RoboSpice
 * SpiceExceptions and to SpringExceptionUtils for Spring HttpStatusCodeExceptions, while
 * SocketException and ResourceAccessException count as connection failures with no status code.
 * convertExceptionToNetworkStatus never throws its own error and yields UNKNOWN for anything it
 * cannot place. The boolean tests accept only a fixed set of types and throw
 * IllegalArgumentException, with the input as cause, for anything else, so the status handlers
 * that call them pass that exception on.
 */
package com.valtavio.consumer.networking;

import com.octo.android.robospice.persistence.exception.SpiceException;
import com.valtavio.consumer.utilities.robospice.SpiceExceptionUtils;
import com.valtavio.consumer.utilities.spring.SpringExceptionUtils;

import java.net.SocketException;

import org.springframework.web.client.HttpStatusCodeException;
import org.springframework.web.client.ResourceAccessException;

/**
 * Holds only static methods and no state.
 */
public final class NetworkingExceptionUtils {

    /**
     * Returns the status of the first check that accepts the exception, so the order of checks
     * decides the result if a delegate would accept more than one. For example, a SpiceException
     * the bad-request check accepts returns BAD_REQUEST before the unauthorized check runs. A
     * SpiceException or HttpStatusCodeException that no check accepts, an IllegalArgumentException
     * that is not a social-user case, any other type, and null all reach the final UNKNOWN.
     */
    public static NetworkStatus convertExceptionToNetworkStatus(Exception e) {
        if (e instanceof SpiceException) {
            // This branch runs all eleven checks, and it is the only one that tests the
            // social-user case on the same exception type as the HTTP statuses.
            SpiceException se = (SpiceException) e;

            if (SpiceExceptionUtils.exceptionDueToBadRequest(se)) {
                return NetworkStatus.BAD_REQUEST;
            }

            if (SpiceExceptionUtils.unauthorizedException(se)) {
                return NetworkStatus.UNAUTHORIZED;
            }

            if (SpiceExceptionUtils.forbiddenException(se)) {
                return NetworkStatus.FORBIDDEN;
            }

            if (SpiceExceptionUtils.notAcceptableException(se)) {
                return NetworkStatus.NOT_ACCEPTABLE;
            }

            if (SpiceExceptionUtils.exceptionDueToConflict(se)) {
                return NetworkStatus.CONFLICT;
            }

            if (SpiceExceptionUtils.exceptionDueToPreconditionFailed(se)) {
                return NetworkStatus.PRECONDITION_FAILED;
            }

            if (SpiceExceptionUtils.socialUserException(se)) {
                return NetworkStatus.SOCIAL_USER_TAKING_FINANCIAL_ACTION;
            }

            if (SpiceExceptionUtils.exceptionDueToInternalServerError(se)) {
                return NetworkStatus.INTERNAL_SERVER_ERROR;
            }

            if (SpiceExceptionUtils.exceptionDueToBadGateway(se)) {
                return NetworkStatus.BAD_GATEWAY;
            }

            if (SpiceExceptionUtils.exceptionDueToServiceUnavailable(se)) {
                return NetworkStatus.SERVICE_UNAVAILABLE;
            }

            if (SpiceExceptionUtils.exceptionDueToGatewayTimeout(se)) {
                return NetworkStatus.GATEWAY_TIMEOUT;
            }
        } else if (e instanceof HttpStatusCodeException) {
            // Spring responses go through the same checks in the same order, minus the social-user
            // test, which for Spring is made on IllegalArgumentException below.
            HttpStatusCodeException hse = (HttpStatusCodeException) e;

            if (SpringExceptionUtils.exceptionDueToBadRequest(hse)) {
                return NetworkStatus.BAD_REQUEST;
            }

            if (SpringExceptionUtils.unauthorizedException(hse)) {
                return NetworkStatus.UNAUTHORIZED;
            }

            if (SpringExceptionUtils.forbiddenException(hse)) {
                return NetworkStatus.FORBIDDEN;
            }

            if (SpringExceptionUtils.notAcceptableException(hse)) {
                return NetworkStatus.NOT_ACCEPTABLE;
            }

            if (SpringExceptionUtils.exceptionDueToConflict(hse)) {
                return NetworkStatus.CONFLICT;
            }

            if (SpringExceptionUtils.exceptionDueToPreconditionFailed(hse)) {
                return NetworkStatus.PRECONDITION_FAILED;
            }

            if (SpringExceptionUtils.exceptionDueToInternalServerError(hse)) {
                return NetworkStatus.INTERNAL_SERVER_ERROR;
            }

            if (SpringExceptionUtils.exceptionDueToBadGateway(hse)) {
                return NetworkStatus.BAD_GATEWAY;
            }

            if (SpringExceptionUtils.exceptionDueToServiceUnavailable(hse)) {
                return NetworkStatus.SERVICE_UNAVAILABLE;
            }

            if (SpringExceptionUtils.exceptionDueToGatewayTimeout(hse)) {
                return NetworkStatus.GATEWAY_TIMEOUT;
            }
        } else if (e instanceof IllegalArgumentException) {
            // Here an IllegalArgumentException carries the social-user case, and any other
            // IllegalArgumentException falls through to UNKNOWN.
            IllegalArgumentException iae = (IllegalArgumentException) e;

            if (SpringExceptionUtils.socialUserException(iae)) {
                return NetworkStatus.SOCIAL_USER_TAKING_FINANCIAL_ACTION;
            }
        } else if (e instanceof SocketException) {
            // Socket-level failures and Spring's ResourceAccessException both map to NO_NETWORK
            // without inspecting the exception, the same two types that
            // exceptionDueToInabilityToConnect accepts.
            return NetworkStatus.NO_NETWORK;
        } else if (e instanceof ResourceAccessException) {
            return NetworkStatus.NO_NETWORK;
        }

        // Reached by null, by unrecognised types, and by recognised types that no check accepted.
        return NetworkStatus.UNKNOWN;
    }

    /**
     * The predicates from here on share one shape. They delegate for SpiceException and
     * HttpStatusCodeException and answer false for the two connection-failure types, which carry
     * no HTTP status. Anything else throws, including null, since instanceof is false in every
     * branch.
     */
    public static boolean exceptionDueToBadGateway(Exception e) {
        if (e instanceof SpiceException) {
            SpiceException se = (SpiceException) e;

            return SpiceExceptionUtils.exceptionDueToBadGateway(se);
        } else if (e instanceof HttpStatusCodeException) {
            HttpStatusCodeException hse = (HttpStatusCodeException) e;

            return SpringExceptionUtils.exceptionDueToBadGateway(hse);
        } else if (e instanceof SocketException) {
            return false;
        } else if (e instanceof ResourceAccessException) {
            return false;
        } else {
            // The thrown exception keeps the rejected one as its cause, and with null input the
            // cause is null.
            throw new IllegalArgumentException("Could not process Exception", e);
        }
    }

    /**
     * Checks whether an Exception was thrown because of a bad request.
     *
     * @param e exception
     * @return true if caused by a bad request, else false
     */
    public static boolean exceptionDueToBadRequest(Exception e) {
        if (e instanceof SpiceException) {
            SpiceException se = (SpiceException) e;

            return SpiceExceptionUtils.exceptionDueToBadRequest(se);
        } else if (e instanceof HttpStatusCodeException) {
            HttpStatusCodeException hse = (HttpStatusCodeException) e;

            return SpringExceptionUtils.exceptionDueToBadRequest(hse);
        } else if (e instanceof SocketException) {
            return false;
        } else if (e instanceof ResourceAccessException) {
            return false;
        } else {
            throw new IllegalArgumentException("Could not process Exception", e);
        }
    }

    /**
     * Answers the same question as the CONFLICT case of convertExceptionToNetworkStatus, but
     * throws instead of yielding UNKNOWN for unrecognised types.
     */
    public static boolean exceptionDueToConflict(Exception e) {
        if (e instanceof SpiceException) {
            SpiceException se = (SpiceException) e;

            return SpiceExceptionUtils.exceptionDueToConflict(se);
        } else if (e instanceof HttpStatusCodeException) {
            HttpStatusCodeException hse = (HttpStatusCodeException) e;

            return SpringExceptionUtils.exceptionDueToConflict(hse);
        } else if (e instanceof SocketException) {
            return false;
        } else if (e instanceof ResourceAccessException) {
            return false;
        } else {
            throw new IllegalArgumentException("Could not process Exception", e);
        }
    }

    /**
     * NetworkStatusHandlerDefault calls this after exceptionDueToServiceUnavailable. Both paths
     * post a status and make a device request, so an exception that both delegates accept would
     * trigger two requests.
     */
    public static boolean exceptionDueToGatewayTimeout(Exception e) {
        if (e instanceof SpiceException) {
            SpiceException se = (SpiceException) e;

            return SpiceExceptionUtils.exceptionDueToGatewayTimeout(se);
        } else if (e instanceof HttpStatusCodeException) {
            HttpStatusCodeException hse = (HttpStatusCodeException) e;

            return SpringExceptionUtils.exceptionDueToGatewayTimeout(hse);
        } else if (e instanceof SocketException) {
            return false;
        } else if (e instanceof ResourceAccessException) {
            return false;
        } else {
            throw new IllegalArgumentException("Could not process Exception", e);
        }
    }

    /**
     * Inverts the usual pattern: the status-bearing types answer false without delegation, and
     * only the two connection-failure types answer true. Any other type still throws, which makes
     * this the first point of failure in NetworkStatusHandlerDefault.handleException.
     */
    public static boolean exceptionDueToInabilityToConnect(Exception e) {
        if (e instanceof SpiceException) {
            return false;
        } else if (e instanceof HttpStatusCodeException) {
            return false;
        } else if (e instanceof SocketException) {
            return true;
        } else if (e instanceof ResourceAccessException) {
            return true;
        } else {
            throw new IllegalArgumentException("Could not process Exception", e);
        }
    }

    /**
     * Matches the INTERNAL_SERVER_ERROR case of convertExceptionToNetworkStatus for the same two
     * delegates.
     */
    public static boolean exceptionDueToInternalServerError(Exception e) {
        if (e instanceof SpiceException) {
            SpiceException se = (SpiceException) e;

            return SpiceExceptionUtils.exceptionDueToInternalServerError(se);
        } else if (e instanceof HttpStatusCodeException) {
            HttpStatusCodeException hse = (HttpStatusCodeException) e;

            return SpringExceptionUtils.exceptionDueToInternalServerError(hse);
        } else if (e instanceof SocketException) {
            return false;
        } else if (e instanceof ResourceAccessException) {
            return false;
        } else {
            throw new IllegalArgumentException("Could not process Exception", e);
        }
    }

    /**
     * NetworkStatusHandlerLoggedIn consults this before the default checks run, so a precondition
     * failure is posted ahead of any connection or availability status.
     */
    public static boolean exceptionDueToPreconditionFailed(Exception e) {
        if (e instanceof SpiceException) {
            SpiceException se = (SpiceException) e;

            return SpiceExceptionUtils.exceptionDueToPreconditionFailed(se);
        } else if (e instanceof HttpStatusCodeException) {
            HttpStatusCodeException hse = (HttpStatusCodeException) e;

            return SpringExceptionUtils.exceptionDueToPreconditionFailed(hse);
        } else if (e instanceof SocketException) {
            return false;
        } else if (e instanceof ResourceAccessException) {
            return false;
        } else {
            throw new IllegalArgumentException("Could not process Exception", e);
        }
    }

    /**
     * When this is true, NetworkStatusHandlerDefault both posts SERVICE_UNAVAILABLE and calls
     * App.app.doMakeDeviceRequest.
     */
    public static boolean exceptionDueToServiceUnavailable(Exception e) {
        if (e instanceof SpiceException) {
            SpiceException se = (SpiceException) e;

            return SpiceExceptionUtils.exceptionDueToServiceUnavailable(se);
        } else if (e instanceof HttpStatusCodeException) {
            HttpStatusCodeException hse = (HttpStatusCodeException) e;

            return SpringExceptionUtils.exceptionDueToServiceUnavailable(hse);
        } else if (e instanceof SocketException) {
            return false;
        } else if (e instanceof ResourceAccessException) {
            return false;
        } else {
            throw new IllegalArgumentException("Could not process Exception", e);
        }
    }

    /**
     * The logged-in handler uses this to post FORBIDDEN, and any posts from the default checks
     * that follow come after it.
     */
    public static boolean forbiddenException(Exception e) {
        if (e instanceof SpiceException) {
            SpiceException se = (SpiceException) e;

            return SpiceExceptionUtils.forbiddenException(se);
        } else if (e instanceof HttpStatusCodeException) {
            HttpStatusCodeException hse = (HttpStatusCodeException) e;

            return SpringExceptionUtils.forbiddenException(hse);
        } else if (e instanceof SocketException) {
            return false;
        } else if (e instanceof ResourceAccessException) {
            return false;
        } else {
            throw new IllegalArgumentException("Could not process Exception", e);
        }
    }

    /**
     * Matches the NOT_ACCEPTABLE case of convertExceptionToNetworkStatus for the same two
     * delegates.
     */
    public static boolean notAcceptableException(Exception e) {
        if (e instanceof SpiceException) {
            SpiceException se = (SpiceException) e;

            return SpiceExceptionUtils.notAcceptableException(se);
        } else if (e instanceof HttpStatusCodeException) {
            HttpStatusCodeException hse = (HttpStatusCodeException) e;

            return SpringExceptionUtils.notAcceptableException(hse);
        } else if (e instanceof SocketException) {
            return false;
        } else if (e instanceof ResourceAccessException) {
            return false;
        } else {
            throw new IllegalArgumentException("Could not process Exception", e);
        }
    }

    /**
     * Unlike its siblings, this accepts IllegalArgumentException instead of
     * HttpStatusCodeException, mirroring convertExceptionToNetworkStatus. An
     * HttpStatusCodeException therefore reaches the throwing branch.
     */
    public static boolean socialUserException(Exception e) {
        if (e instanceof SpiceException) {
            SpiceException se = (SpiceException) e;

            return SpiceExceptionUtils.socialUserException(se);
        } else if (e instanceof IllegalArgumentException) {
            IllegalArgumentException iae = (IllegalArgumentException) e;

            return SpringExceptionUtils.socialUserException(iae);
        } else if (e instanceof SocketException) {
            return false;
        } else if (e instanceof ResourceAccessException) {
            return false;
        } else {
            throw new IllegalArgumentException("Could not process Exception", e);
        }
    }

    /**
     * Checks whether an Exception was thrown because a user was not authorized to make a request.
     *
     * @param e exception
     * @return true if caused by an unauthorized request, else false
     */
    public static boolean unauthorizedException(Exception e) {
        // NetworkStatusHandlerLoggedIn calls this first, so for an unrecognised exception type its
        // throw happens before any status is posted.
        if (e instanceof SpiceException) {
            SpiceException se = (SpiceException) e;

            return SpiceExceptionUtils.unauthorizedException(se);
        } else if (e instanceof HttpStatusCodeException) {
            HttpStatusCodeException hse = (HttpStatusCodeException) e;

            return SpringExceptionUtils.unauthorizedException(hse);
        } else if (e instanceof SocketException) {
            return false;
        } else if (e instanceof ResourceAccessException) {
            return false;
        } else {
            throw new IllegalArgumentException("Could not process Exception", e);
        }
    }

}
