/*
 * Stand-in for the NIFCLOUD mobile backend Android SDK (com.nifcloud.mbaas.core): the callback of
 * the device token look-up; e is null on success.
 */
package com.nifcloud.mbaas.core;

public interface TokenCallback {
    void done(String token, NCMBException e);
}
