/*
 * Listens for broadcasts and, when built with an observer, looks up the active network each time.
 * It calls onConnect if that network is connected or still connecting, and onDisconnect otherwise,
 * including when there is no active network.
 */
package jp.co.welroro.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class ConnectionReceiver extends BroadcastReceiver {

    private Observer mObserver;

    public ConnectionReceiver() {

    }

    public ConnectionReceiver(Observer observer) {
        this.mObserver = observer;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A receiver made with the no-argument constructor has no observer and ignores every
        // broadcast.
        if (mObserver != null) {
            ConnectivityManager cm =
                    (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            // 生存確認
            if (activeNetwork != null && activeNetwork.isConnectedOrConnecting()) {
                mObserver.onConnect();
            } else {
                mObserver.onDisconnect();
            }
        }
    }

    // インターフェース
    public interface Observer {
        void onConnect();

        void onDisconnect();
    }
}
