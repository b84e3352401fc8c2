// Stand-in for the Firebase class com.google.firebase.messaging.RemoteMessage, because the served
// client needs Google's servers and a configured project, which can't be had here. Written from the
// app's callers: only the members they use.
package com.google.firebase.messaging;

import java.util.Map;

/**
 * A push message carrying its data map.
 */
public class RemoteMessage {

    private final Map<String, String> data;

    public RemoteMessage(Map<String, String> data) {
        this.data = data;
    }

    public Map<String, String> getData() {
        return data;
    }
}
