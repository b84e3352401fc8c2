/*
 * Receives Firebase Cloud Messaging data messages and hands their fields to NotificationHelper,
 * and obtains the device token so it can be registered with the app server. registerToken is
 * asynchronous: the token arrives in a completion listener, is saved to the app preferences
 * together with a version code, and is then passed to BackendRegistrar. The callbacks of that call
 * log the result and stop its queue.
 */
package bible.louis.segond.gratuit.hors.ligne.songesconditi;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;

import bible.louis.segond.gratuit.hors.ligne.petrieqxfye.NouveaEncor;
import bible.louis.segond.gratuit.hors.ligne.petrieqxfye.NuditDzkvo;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;

/**
 * Receives push notifications.
 * The fields are read from the data payload of the message.
 **/

public class MessagingService extends FirebaseMessagingService {

    private static MessagingService instance = null;
    private final NouveaEncor helper = NouveaEncor.sdiscerDegag;
    private final NuditDzkvo logger = NuditDzkvo.sdiscerDegag;

    /**
     * Lazily builds one object with new and keeps it in the static field for later calls.
     */
    public static MessagingService getInstance() {
        if (instance == null) {
            instance = new MessagingService();
        }
        return instance;
    }

    @Override
    public void onNewToken(@NotNull String s) {
        super.onNewToken(s);
    }

    @Override
    public void onMessageReceived(@NotNull RemoteMessage remoteMessage) {
        // Any absent data key becomes "", so handleNotification never receives null from here; the
        // key names are case-sensitive.
        String title = remoteMessage.getData().get("Title") != null ? remoteMessage.getData().get("Title") : "";
        String description = remoteMessage.getData().get("Description") != null ? remoteMessage.getData().get("Description") : "";
        String Link = remoteMessage.getData().get("Link") != null ? remoteMessage.getData().get("Link") : "";
        String extra = remoteMessage.getData().get("Extra") != null ? remoteMessage.getData().get("Extra") : "";
        String bigImageUrl = remoteMessage.getData().get("BigImg") != null ? remoteMessage.getData().get("BigImg") : "";
        NotificationHelper.INSTANCE.handleNotification(this, title, description, Link, extra, bigImageUrl);
    }

    public void registerToken(final Context context) {

        final SharedPreferences prefs = helper.getAppPrefs(context);

        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
            @Override
            public void onComplete(@NonNull Task<String> task) {
                // On failure only a log entry is written; nothing is saved or sent.
                if (!task.isSuccessful()) {
                    // requireNonNull throws if the failed task has no exception attached.
                    logger.gannonMachoir(context, "Register FCM", "Fail", Objects.requireNonNull(task.getException()).toString());
                    return;
                }

                // Get FCM device token
                final String token = task.getResult();

                int appVersion = helper.getPushVersionCode(context);

                // The token and version code are saved with apply, which writes in the background,
                // before the backend call starts.
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("registration_id", token);
                editor.putInt("appVersion", appVersion);
                editor.apply();

                // Both outcomes log and call cancelPending, so the Volley queue is stopped as soon
                // as this single request finishes, whether it succeeded or failed.
                BackendRegistrar.INSTANCE.registerBackend(token, new RegistrationCallback() {
                    @Override
                    public void onResponse(String response) {
                        logger.gannonMachoir(context, "Register FCM", "Ok", "Fine");
                        BackendRegistrar.INSTANCE.cancelPending();
                    }
                    @Override
                    public void onErrorResponse(String error) {
                        logger.gannonMachoir(context, "Register FCM", "Fail", error);
                        BackendRegistrar.INSTANCE.cancelPending();
                    }
                });
            }
        });
    }
}
