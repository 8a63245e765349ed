/*
 * Stand-in for the NIFCLOUD mobile backend Android SDK (com.nifcloud.mbaas.core): the Application
 * that the app extends. The app calls nothing of its own on it.
 */
package com.nifcloud.mbaas.core;

import android.app.Application;

public class NCMBApplicationController extends Application {
}
