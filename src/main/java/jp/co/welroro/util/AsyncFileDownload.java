package jp.co.welroro.util;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a URL into a file off the main thread and reports the result (true when the whole
 * body was written) to its CallBackTask on the main thread.
 */
public class AsyncFileDownload extends AsyncTask<Void, Void, Boolean> {
    private static final String TAG = AsyncFileDownload.class.getSimpleName();

    private final Activity mOwner;
    private final String mUrl;
    private final File mOutputFile;
    private CallBackTask mCallBackTask;

    public AsyncFileDownload(Activity owner, String url, File outputFile) {
        this.mOwner = owner;
        this.mUrl = url;
        this.mOutputFile = outputFile;
    }

    public void setOnCallBack(CallBackTask callBackTask) {
        this.mCallBackTask = callBackTask;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(mUrl).openConnection();
            connection.setConnectTimeout(30000);
            connection.setReadTimeout(30000);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return false;
            }
            try (InputStream in = connection.getInputStream();
                 OutputStream out = new FileOutputStream(mOutputFile)) {
                byte[] buffer = new byte[8192];
                int length;
                while ((length = in.read(buffer)) != -1) {
                    if (isCancelled()) {
                        return false;
                    }
                    out.write(buffer, 0, length);
                }
            }
            return true;
        } catch (IOException | IllegalArgumentException e) {
            Log.e(TAG, "download failed: " + mUrl, e);
            return false;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    @Override
    protected void onPostExecute(Boolean result) {
        if (mCallBackTask != null && !mOwner.isFinishing()) {
            mCallBackTask.CallBack(result);
        }
    }

    /**
     * Receives the download result; override CallBack.
     */
    public static class CallBackTask {
        public void CallBack(Boolean result) {
        }
    }
}
