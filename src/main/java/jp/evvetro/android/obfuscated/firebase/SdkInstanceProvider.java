package jp.evvetro.android.obfuscated.firebase;

import android.content.Context;

import com.google.firebase.FirebaseApp;

import java.util.List;

/**
 * The FirebaseApp the SDK's FCM calls go through: the app's default one, set up here when the app
 * has not done it yet. The SDK's tokens are asked for with its own sender ID.
 */
public final class SdkInstanceProvider {
    private static SdkInstanceProvider instance;

    private SdkInstanceProvider() {
    }

    public static synchronized SdkInstanceProvider getInstance() {
        if (instance == null) {
            instance = new SdkInstanceProvider();
        }
        return instance;
    }

    public synchronized void initFirebase(Context context) {
        List<FirebaseApp> apps = FirebaseApp.getApps(context);
        if (apps == null || apps.isEmpty()) {
            FirebaseApp.initializeApp(context.getApplicationContext());
        }
    }

    public FirebaseApp getFirebaseApp(Context context) {
        initFirebase(context);
        return FirebaseApp.getInstance();
    }
}
