/*
 * Stand-in for the NIFCLOUD mobile backend Android SDK (com.nifcloud.mbaas.core): the callback of
 * a save; e is null on success.
 */
package com.nifcloud.mbaas.core;

public interface DoneCallback {
    void done(NCMBException e);
}
