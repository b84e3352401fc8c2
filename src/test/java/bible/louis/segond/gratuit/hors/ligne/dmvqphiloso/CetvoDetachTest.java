/*
 * Checks that the boot, package-replaced and time-changed broadcasts each leave both alarms
 * scheduled, and that the two receivers do nothing for an intent without an action. Alarms are
 * told apart only by the action of the intent each PendingIntent saved, which actions() collects
 * and sorts.
 */
package bible.louis.segond.gratuit.hors.ligne.dmvqphiloso;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Intent;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.util.ArrayList;
import java.util.List;

import bible.louis.segond.gratuit.hors.ligne.FreshApp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

/**
 * Re-arming the daily verse and the reading reminder on boot (CetvoDetach) and after an update or a
 * clock change (LeterPeutetr).
 */
@RunWith(RobolectricTestRunner.class)
public class CetvoDetachTest {

    @Rule
    public final FreshApp app = new FreshApp();

    private final Application context = RuntimeEnvironment.getApplication();
    private final AlarmManager alarmManager = context.getSystemService(AlarmManager.class);
    private final ShadowAlarmManager alarms = shadowOf(alarmManager);

    @Test
    public void bootUpdateAndClockChangeReArmTheAlarms() {
        // The reminder flag isRemember is set to 1 first, so that the expected list can hold
        // action 3 beside action 1.
        context.getSharedPreferences("BiblePreferences", 0).edit().putInt("isRemember", 1).apply();
        String[] broadcasts = {Intent.ACTION_BOOT_COMPLETED, Intent.ACTION_MY_PACKAGE_REPLACED, Intent.ACTION_TIME_CHANGED};
        for (String broadcast : broadcasts) {
            // Each broadcast starts with no alarms scheduled, so the list shows what that
            // broadcast alone armed.
            cancelAll();
            context.sendBroadcast(new Intent(broadcast));
            // The main looper is idled so the receiver's work has run before the alarms are read.
            idleMainLooper();
            // The broadcast action is the failure message, which names the broadcast that failed.
            assertEquals(broadcast, "[1, 3]", actions().toString());
        }

        // Without an action neither receiver does anything.
        cancelAll();
        new CetvoDetach().onReceive(context, new Intent());
        new LeterPeutetr().onReceive(context, new Intent());
        assertEquals("[]", actions().toString());
    }

    private List<String> actions() {
        List<String> actions = new ArrayList<>();
        for (ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            actions.add(shadowOf(alarm.operation).getSavedIntent().getAction());
        }
        // Sorting makes the comparison independent of scheduling order: alarms armed as 3 then 1
        // still print [1, 3].
        actions.sort(null);
        return actions;
    }

    /**
     * Each alarm is cancelled through the real AlarmManager by its PendingIntent.
     */
    private void cancelAll() {
        for (ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            alarmManager.cancel(alarm.operation);
        }
    }
}
