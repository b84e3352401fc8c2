/*
 * Checks what the application sets up when a test process starts it: one repeating daily alarm, a
 * stored push token, and how the app-open ad path behaves when its load logs an error. FreshApp
 * gives each test a new app; the second test then changes a stored setting and runs onCreate again
 * by hand.
 */
package bible.louis.segond.gratuit.hors.ligne;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import androidx.lifecycle.ProcessLifecycleOwnerInitializer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

import bible.louis.segond.gratuit.hors.ligne.dmvqphiloso.EntieInter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

@RunWith(RobolectricTestRunner.class)
public class GuideDonnerTest {

    @Rule
    public final FreshApp app = new FreshApp();

    /**
     * Counts splash ad errors in Robolectric's captured log by tag and message prefix, so a test
     * can tell that a failed load was logged once and not repeated.
     */
    private static long adErrors() {
        return ShadowLog.getLogsForTag("NuditDzkvo").stream()
                .filter(log -> log.msg.startsWith("Admob | Splash | Error")).count();
    }

    @Test
    public void startUpArmsTheDailyVerseAndStoresThePushToken() throws InterruptedException {
        GuideDonner application = (GuideDonner) RuntimeEnvironment.getApplication();
        assertSame(application, GuideDonner.getAppContext());
        assertTrue(GuideDonner.admobEnabled && GuideDonner.facebookEnabled);
        AlarmManager alarms = (AlarmManager) application.getSystemService(Context.ALARM_SERVICE);
        List<ShadowAlarmManager.ScheduledAlarm> scheduled = shadowOf(alarms).getScheduledAlarms();
        // Exactly one alarm must be armed; its PendingIntent's saved intent shows the target,
        // EntieInter with action "1", repeating once a day.
        assertEquals(1, scheduled.size());
        assertEquals(AlarmManager.INTERVAL_DAY, scheduled.get(0).getIntervalMs());
        Intent daily = shadowOf(scheduled.get(0).operation).getSavedIntent();
        assertEquals("1", daily.getAction());
        assertEquals(EntieInter.class.getName(), daily.getComponent().getClassName());
        SharedPreferences prefs = application.getSharedPreferences("BiblePreferences", Context.MODE_PRIVATE);
        // The token is written by work that posts back to the main thread, so the test idles until
        // the preference is non-empty, for at most ten seconds, before asserting.
        FreshApp.idleUntil(() -> !prefs.getString("registration_id", "").isEmpty());
        assertFalse(prefs.getString("registration_id", "").isEmpty());
    }

    @Test
    public void appOpenAdAnsweringNoFillLeavesTheScreenUsable() {
        GuideDonner application = (GuideDonner) RuntimeEnvironment.getApplication();
        // The splash setting is off by default, so the start made by the rule leaves app-open ads
        // disabled.
        assertFalse(GuideDonner.splashEnabled);
        // A process started with the splash setting on; the lifecycle provider starts first, as on
        // a device.
        application.getSharedPreferences("BiblePreferences", Context.MODE_PRIVATE).edit().putInt("splash", 1).apply();
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class);
        // Running onCreate again reads the stored splash value of 1, which turns both flags on.
        application.onCreate();
        assertTrue(GuideDonner.splashEnabled && GuideDonner.adManagerReady);

        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        idleMainLooper();
        // One logged error while the screen stays open shows that a failed ad load neither
        // finishes nor blocks the home screen.
        assertEquals(1, adErrors());
        assertFalse(home.get().isFinishing());
        // After the first pause the process shows no more app-open ads.
        home.pause().stop();
        // A second home screen after the pause must neither turn the splash back on nor log
        // another error, so the count stays at 1.
        Robolectric.buildActivity(HomeActivity.class).setup();
        idleMainLooper();
        assertFalse(GuideDonner.splashEnabled);
        assertEquals(1, adErrors());
    }
}
