/*
 * Feeds data maps built by receive to MessagingService.onMessageReceived and checks the results on
 * Robolectric's shadows: the notification with id 623519, started activities and scheduled alarms.
 * Titles ALA and FOR start no activity, while URI and WEB open their Link. Other messages post a
 * notification whose tap opens the Link, or DouleTemerit when there is none. The picture and token
 * tests need the local BackendServer on port 8917, which startBackend waits for when it is busy
 * and which TransgrGemiroTest uses too. registration picks this run's registration out of
 * everything the server received.
 */
package bible.louis.segond.gratuit.hors.ligne.songesconditi;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowNotificationManager;

import java.net.BindException;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

import backend.BackendServer;
import bible.louis.segond.gratuit.hors.ligne.FreshApp;
import bible.louis.segond.gratuit.hors.ligne.aupargouve.DouleTemerit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Push messages handed to the messaging service, and the push token registration with the backend.
 */
@RunWith(RobolectricTestRunner.class)
public class MessagingServiceTest {

    @Rule
    public final FreshApp app = new FreshApp();

    private final Application context = RuntimeEnvironment.getApplication();
    private final ShadowNotificationManager notifications = shadowOf(context.getSystemService(NotificationManager.class));
    private final ShadowApplication shadowApp = shadowOf(context);

    @Test
    public void messageWithLinkPostsNotificationOpeningTheLink() {
        // The Extra is "x" and no verTime is set, so the message is not dropped as quiet.
        receive("Bonjour", "<b>Verset</b> du jour", "https://example.org/verset", "x", "");

        Notification notification = notifications.getNotification(623519);
        assertEquals("Bonjour", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // The HTML in Description is reduced to plain text, so "<b>Verset</b> du jour" becomes
        // "Verset du jour".
        assertEquals("Verset du jour", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(Intent.ACTION_VIEW, tap.getAction());
        assertEquals(Uri.parse("https://example.org/verset"), tap.getData());
        // The tap intent views the Link and carries the title under extranptificationmsg.
        assertEquals("Bonjour", tap.getStringExtra("extranptificationmsg"));
    }

    @Test
    public void messageWithPicturePostsItFromTheBackend() throws Exception {
        BackendServer server = startBackend();
        try {
            // BigImg points at img_4.jpg on the local server, so the picture is fetched over HTTP.
            receive("Image", "Un verset", "", "x", "http://127.0.0.1:8917/push/img/img_4.jpg");
            // Waits for the notification, since it is posted only after the picture has been
            // fetched.
            FreshApp.idleUntil(() -> notifications.getNotification(623519) != null);
        } finally {
            server.stop();
        }
        Notification notification = notifications.getNotification(623519);
        assertEquals(Notification.BigPictureStyle.class.getName(), notification.extras.getString(Notification.EXTRA_TEMPLATE));
        assertNotNull(notification.extras.get(Notification.EXTRA_PICTURE));
        // Without a link the tap opens the app through its launcher.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(DouleTemerit.class.getName(), tap.getComponent().getClassName());
    }

    @Test
    public void commandsActWithoutPostingAndQuietMessagesStayQuiet() {
        AlarmManager alarmManager = context.getSystemService(AlarmManager.class);
        for (ScheduledAlarm alarm : shadowOf(alarmManager).getScheduledAlarms()) {
            // Cancelling every alarm first lets the check below show that the messages themselves
            // armed new ones.
            alarmManager.cancel(alarm.operation);
        }
        // Every message first re-arms the alarms.
        receive("ALA", "", "", "", "");
        receive("FOR", "", "", "", "");
        assertNull(shadowApp.getNextStartedActivity());
        assertTrue(shadowOf(alarmManager).getScheduledAlarms().size() > 0);

        receive("URI", "", "https://example.org/uri", "", "");
        // Each getNextStartedActivity takes the started intent off the queue, so URI and WEB are
        // checked one at a time.
        assertEquals(Uri.parse("https://example.org/uri"), shadowApp.getNextStartedActivity().getData());
        receive("WEB", "", "https://example.org/web", "", "");
        assertEquals(Uri.parse("https://example.org/web"), shadowApp.getNextStartedActivity().getData());

        // A message without Extra is dropped once the user has set a daily-verse time.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("verTime", "07:00").apply();
        // An empty Extra, together with the verTime just set, means nothing may be posted.
        receive("Bonjour", "Texte", "", "", "");
        assertTrue(notifications.getAllNotifications().isEmpty());
    }

    @Test
    public void tokenRegistrationReachesTheBackend() throws Exception {
        SharedPreferences prefs = context.getSharedPreferences("BiblePreferences", 0);
        BackendServer server = startBackend();
        JSONObject registration;
        try {
            MessagingService.getInstance().registerToken(context);
            // The token is read again on each poll, because registration_id may still be empty at
            // first and registration returns null for an empty token.
            FreshApp.idleUntil(() -> registration(server, prefs.getString("registration_id", "")) != null);
            registration = registration(server, prefs.getString("registration_id", ""));
        } finally {
            server.stop();
        }
        assertNotNull(registration);
        assertEquals(context.getPackageName(), registration.getString("package"));
        assertEquals(5, registration.getInt("ver_code"));
        assertEquals(0, registration.getInt("ads"));
        assertEquals("*", registration.getString("ref"));
        // The registered version code 5 is also stored under appVersion in BiblePreferences.
        assertEquals(5, prefs.getInt("appVersion", 0));
    }

    private void receive(String title, String description, String link, String extra, String bigImg) {
        Map<String, String> data = new HashMap<>();
        data.put("Title", title);
        data.put("Description", description);
        data.put("Link", link);
        data.put("Extra", extra);
        data.put("BigImg", bigImg);
        // A fresh service is set up for each message through Robolectric's service lifecycle.
        Robolectric.setupService(MessagingService.class).onMessageReceived(new RemoteMessage(data));
    }

    /**
     * The registration the server received for token, or null; other test runs on this machine may
     * register their own tokens.
     */
    private static JSONObject registration(BackendServer server, String token) {
        for (String body : server.registrations()) {
            try {
                JSONObject json = new JSONObject(body);
                // An empty token never matches, and a body that is not JSON or lacks gcm_regid is
                // skipped by the catch below.
                if (!token.isEmpty() && token.equals(json.getString("gcm_regid"))) {
                    return json;
                }
            } catch (Exception ignored) {
            }
        }
        return null;
    }

    /**
     * Starts the backend replacement on its port, waiting while another test run holds it.
     */
    public static BackendServer startBackend() throws Exception {
        for (int attempt = 0; ; attempt++) {
            try {
                // Serves the files under stubs/backend in the directory named by the system
                // property basedir.
                return BackendServer.start(8917, Paths.get(System.getProperty("basedir"), "stubs", "backend"));
            } catch (BindException e) {
                // Attempts 0 to 199 each sleep 300 ms after a BindException, so attempt 200
                // rethrows after about 60 seconds of waiting.
                if (attempt == 200) {
                    throw e;
                }
                Thread.sleep(300);
            }
        }
    }
}
