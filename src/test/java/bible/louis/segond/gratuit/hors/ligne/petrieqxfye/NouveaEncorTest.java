/*
 * Tests the NouveaEncor.sdiscerDegag helper under Robolectric. They store pipe-separated verse
 * lines and check the reordered list getStoredVerse returns. They send every colour name of the
 * sheet through yretirerDonnemIdColor and back through getMarkColorName. They also schedule the
 * daily and reminder alarms and check their time, type and interval, and they compare
 * buildShareText's output for three share targets.
 */
package bible.louis.segond.gratuit.hors.ligne.petrieqxfye;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Set;

import bible.louis.segond.gratuit.hors.ligne.FreshApp;
import bible.louis.segond.gratuit.hors.ligne.dmvqphiloso.EntieInter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The helper's rules with branches: the stored-verse reordering, the highlight colour round trip,
 * the alarm times and the shared-text formats.
 */
@RunWith(RobolectricTestRunner.class)
public class NouveaEncorTest {

    @Rule
    public final FreshApp app = new FreshApp();

    private final Application context = RuntimeEnvironment.getApplication();
    private final NouveaEncor helper = NouveaEncor.sdiscerDegag;

    @Test
    public void storedVerseIsReorderedForItsReaders() {
        // The three lines cover a full line, one with an empty imgId and a one-space text, and one
        // with only three fields.
        SharedPreferences prefs = helper.getAppPrefs(context);
        prefs.edit().putString("dailyVerse", "43|43|3|16|7|21|Jean|Car Dieu").putString("rememberVerse", "5|5|3|1||34|Deutéronome| ")
                .putString("broken", "43|43|3").apply();
        // [chapQuant, vText, bId, bName, verse, chapter, bPosition, imgId]
        assertEquals(Arrays.asList("21", "Car Dieu", "43", "Jean", "16", "3", "43", "7"), helper.getStoredVerse(context, "dailyVerse"));
        // The empty imgId comes back as an empty string in last place, and the one-space text
        // stays " ".
        assertEquals(Arrays.asList("34", " ", "5", "Deutéronome", "1", "3", "5", ""), helper.getStoredVerse(context, "rememberVerse"));
        // A line with too few fields, such as 43|43|3, and a key that was never stored both give
        // an empty list.
        assertTrue(helper.getStoredVerse(context, "broken").isEmpty());
        assertTrue(helper.getStoredVerse(context, "missing").isEmpty());
    }

    @Test
    public void highlightColoursRoundTrip() {
        String[] sheet = {"lpropitGrandes", "eeglisePortiqu", "esassirJoachaz", "cxpsgwPaturag", "isoulageSecher",
                "gladessuSoldat", "jlaccuChardo", "ddistiVille", "glibatCapti", "fbetaiRamass"};
        // The set collects the ids seen so far; add returns false on a repeat, which fails the
        // assertion for that colour.
        Set<Integer> marks = new HashSet<>();
        for (String colour : sheet) {
            int mark = helper.yretirerDonnemIdColor(colour);
            assertTrue(colour, mark != 0 && marks.add(mark));
            // Mapping each id back must give the same name, so the sheet works as a one-to-one
            // table.
            assertEquals(colour, helper.getMarkColorName(mark));
        }
        // The gray that older rows mark as 1 is also the colour of any mark outside the sheet.
        assertEquals(1, helper.yretirerDonnemIdColor("lpropitGrandes"));
        // An unknown name maps to 0, an id that the loop above rules out for every sheet colour.
        assertEquals(0, helper.yretirerDonnemIdColor("unknown"));
        assertEquals("lpropitGrandes", helper.getMarkColorName(42));
    }

    @Test
    public void alarmsFireAtTheChosenTimes() {
        AlarmManager alarmManager = context.getSystemService(AlarmManager.class);
        ShadowAlarmManager alarms = shadowOf(alarmManager);
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);

        settings.edit().putString("verTime", "7:30").apply();
        // setearDiario reads verTime from the default shared preferences on each call; "7:30"
        // gives an action 1 alarm at 07:30 repeating daily.
        helper.setearDiario(context);
        assertAlarm(alarms, "1", 7, 30, AlarmManager.INTERVAL_DAY);
        // A time that does not parse falls back to the default 08:00.
        settings.edit().putString("verTime", "25:00").apply();
        helper.setearDiario(context);
        assertAlarm(alarms, "1", 8, 0, AlarmManager.INTERVAL_DAY);

        // The reminder alarm fires at 20:00 with interval 0, so it does not repeat. Passing false
        // removes it, leaving no action 3 alarm.
        helper.setReminderAlarm(context, true);
        assertAlarm(alarms, "3", 20, 0, 0);
        helper.setReminderAlarm(context, false);
        assertEquals(null, find(alarms, "3"));
    }

    @Test
    public void sharedTextFormats() {
        String store = "https://play.google.com/store/apps/details?id=" + context.getPackageName();
        // For "FB" the HTML tags and the trailing space are stripped and no link is added. "Other"
        // and "WA" append the Play Store link for this package after the reference.
        assertEquals("Car Dieu\nJean 3:16", helper.buildShareText(context, "FB", "Jean", "3", "16", "<b>Car Dieu</b> "));
        assertEquals("Car Dieu\nJean 3:16\n" + store, helper.buildShareText(context, "Other", "Jean", "3", "16", "Car Dieu"));
        assertEquals("Car Dieu\nJean 3:16\n" + store, helper.buildShareText(context, "WA", "Jean", "3", "16", "Car Dieu"));
    }

    private static void assertAlarm(ShadowAlarmManager alarms, String action, int hour, int minute, long interval) {
        ScheduledAlarm alarm = find(alarms, action);
        Intent intent = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(EntieInter.class.getName(), intent.getComponent().getClassName());
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
        assertEquals(interval, alarm.interval);
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.triggerAtTime);
        assertEquals(hour + ":" + minute, at.get(Calendar.HOUR_OF_DAY) + ":" + at.get(Calendar.MINUTE));
        // The trigger must be later than now and at most one day ahead. At 09:00, for example, an
        // 08:00 alarm falls on the next morning.
        long ahead = alarm.triggerAtTime - System.currentTimeMillis();
        assertTrue(ahead > 0 && ahead <= AlarmManager.INTERVAL_DAY);
    }

    private static ScheduledAlarm find(ShadowAlarmManager alarms, String action) {
        ScheduledAlarm found = null;
        for (ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            if (action.equals(shadowOf(alarm.operation).getSavedIntent().getAction())) {
                // A second alarm with the same action fails the test, so find also proves that
                // rescheduling replaced the earlier alarm instead of adding another.
                assertEquals(null, found);
                found = alarm;
            }
        }
        return found;
    }
}
