// Stand-in for the Firebase class com.google.firebase.messaging.FirebaseMessagingService, because
// the served client needs Google's servers and a configured project, which can't be had here, and
// the push service is not rebuilt. Written from the app's callers: only the members they use.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * An Android service whose subclass receives push messages and new tokens. Here messages arrive
 * only when a caller (a test) hands a RemoteMessage to onMessageReceived.
 */
public class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    public void onNewToken(String token) {
    }

    /**
     * The service allows no binding.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
