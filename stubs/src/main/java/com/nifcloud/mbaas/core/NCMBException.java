/*
 * Stand-in for the NIFCLOUD mobile backend Android SDK (com.nifcloud.mbaas.core): the error that
 * its callbacks hand on.
 */
package com.nifcloud.mbaas.core;

public class NCMBException extends Exception {
    public NCMBException(Throwable cause) {
        super(cause);
    }
}
