package com.valtavio.consumer.utilities.robospice;

import com.octo.android.robospice.persistence.exception.SpiceException;

/**
 * Error handler for RoboSpice request exceptions.
 */
@Deprecated
public interface SpiceExceptionHandler {

    /**
     * Method that handles the logic of a SpiceException (or subclasses of).
     * @param e the non-null instance of SpiceException.
     */
    @Deprecated
    void handleSpiceException(SpiceException e);
}
