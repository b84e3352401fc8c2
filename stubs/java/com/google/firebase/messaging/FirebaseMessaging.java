// Stand-in for the Firebase class com.google.firebase.messaging.FirebaseMessaging, because the
// served client gets its token only from Google's servers for a configured project, which can't be
// had here. Written from the app's callers: only the members they use.
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

/**
 * Hands out the push token of this process. The token is made on this machine, at random, and
 * stays the same until the process ends.
 */
public class FirebaseMessaging {

    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    private final String token = UUID.randomUUID().toString();

    private FirebaseMessaging() {
    }

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    /**
     * A task of the real play-services-tasks library that has already succeeded with the token.
     */
    public Task<String> getToken() {
        return Tasks.forResult(token);
    }
}
