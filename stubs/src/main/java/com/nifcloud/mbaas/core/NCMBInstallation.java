/*
 * Stand-in for the NIFCLOUD mobile backend Android SDK (com.nifcloud.mbaas.core): the device's
 * installation, its FCM device token and custom fields. The mobile backend server can't be had
 * here, so a save keeps the installation where the SDK keeps its current one, a JSON file in the
 * app's files, and gives it an object id on its first save.
 */
package com.nifcloud.mbaas.core;

import com.google.firebase.iid.FirebaseInstanceId;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class NCMBInstallation {
    private static final String FILE_NAME = "currentInstallation";
    private static final String KEY_DEVICE_TOKEN = "deviceToken";
    private static final String KEY_OBJECT_ID = "objectId";
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

    private final JSONObject fields;

    private NCMBInstallation(JSONObject fields) {
        this.fields = fields;
    }

    /**
     * The installation last saved on this device, or a new one; NCMB.initialize must come first.
     */
    public static NCMBInstallation getCurrentInstallation() {
        File file = file();
        try {
            if (file.exists()) {
                return new NCMBInstallation(new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)));
            }
        } catch (IOException | JSONException e) {
            file.delete();
        }
        return new NCMBInstallation(new JSONObject());
    }

    private static File file() {
        return new File(NCMB.context.getFilesDir(), FILE_NAME);
    }

    public void setDeviceToken(String deviceToken) {
        put(KEY_DEVICE_TOKEN, deviceToken);
    }

    public void put(String key, Object value) {
        try {
            fields.put(key, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * The token that FCM handed on last; without one, FCM is asked for it.
     */
    public void getDeviceTokenInBackground(TokenCallback callback) {
        EXECUTOR.execute(() -> {
            String saved = getCurrentInstallation().fields.optString(KEY_DEVICE_TOKEN, null);
            if (saved != null) {
                callback.done(saved, null);
                return;
            }
            try {
                FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(EXECUTOR, task -> {
                    if (task.isSuccessful()) {
                        callback.done(task.getResult().getToken(), null);
                    } else {
                        callback.done(null, new NCMBException(task.getException()));
                    }
                });
            } catch (RuntimeException e) {
                callback.done(null, new NCMBException(e));
            }
        });
    }

    public void saveInBackground(DoneCallback callback) {
        EXECUTOR.execute(() -> {
            try {
                if (!fields.has(KEY_OBJECT_ID)) {
                    fields.put(KEY_OBJECT_ID, UUID.randomUUID().toString());
                }
                Files.write(file().toPath(), fields.toString().getBytes(StandardCharsets.UTF_8));
            } catch (IOException | JSONException e) {
                callback.done(new NCMBException(e));
                return;
            }
            callback.done(null);
        });
    }
}
