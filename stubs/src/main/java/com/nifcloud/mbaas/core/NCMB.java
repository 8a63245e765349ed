/*
 * Stand-in for the NIFCLOUD mobile backend Android SDK (com.nifcloud.mbaas.core), which no package
 * registry serves: only the members that the app calls. NCMB keeps the context and the keys.
 */
package com.nifcloud.mbaas.core;

import android.content.Context;

public class NCMB {
    static Context context;
    static String applicationKey;
    static String clientKey;

    public static void initialize(Context context, String applicationKey, String clientKey) {
        NCMB.context = context.getApplicationContext();
        NCMB.applicationKey = applicationKey;
        NCMB.clientKey = clientKey;
    }
}
