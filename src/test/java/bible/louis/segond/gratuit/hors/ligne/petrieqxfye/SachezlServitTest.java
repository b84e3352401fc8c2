/*
 * Opens the SachezlServit settings screen under Robolectric and works its preference fragment. It
 * checks that the audio and permission keys exist and that a switch click is written to the
 * default shared preferences. It also checks that a new verTime re-arms the daily alarm at once.
 * Finally, the isRemember switch must reach the screen's rmanifSouill preferences as an int and
 * arm the action 3 alarm.
 */
package bible.louis.segond.gratuit.hors.ligne.petrieqxfye;

import android.app.AlarmManager;
import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.EditTextPreference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;
import androidx.preference.SwitchPreferenceCompat;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Calendar;

import bible.louis.segond.gratuit.hors.ligne.FreshApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

@RunWith(RobolectricTestRunner.class)
public class SachezlServitTest {

    @Rule
    public final FreshApp app = new FreshApp();

    @Test
    public void showsThePreferencesAndStoresAChange() {
        SachezlServit screen = Robolectric.buildActivity(SachezlServit.class).setup().get();
        idleMainLooper();
        // The first fragment in the support fragment manager is taken as the preference fragment,
        // after the looper has been idled.
        PreferenceFragmentCompat fragment = (PreferenceFragmentCompat) screen.getSupportFragmentManager().getFragments().get(0);
        for (String key : new String[]{"pref_audio_lang", "pref_audio_speed", "pref_audio_voice", "pref_perm_state", "pref_perm_overlay"}) {
            assertNotNull(key, fragment.findPreference(key));
        }
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(screen);
        SwitchPreferenceCompat location = fragment.findPreference("pref_perm_location");
        // The switch starts off; a click must store true under pref_perm_location.
        location.performClick();
        assertTrue(settings.getBoolean("pref_perm_location", false));

        // A new daily-verse time re-arms its alarm at once.
        EditTextPreference time = fragment.findPreference("verTime");
        // setText both stores the value and re-arms the alarm, so the next scheduled alarm must
        // fall at 06:45 local time.
        time.setText("06:45");
        assertEquals("06:45", settings.getString("verTime", null));
        AlarmManager alarms = (AlarmManager) screen.getSystemService(Context.ALARM_SERVICE);
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(shadowOf(alarms).getNextScheduledAlarm().triggerAtTime);
        assertEquals(6, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(45, at.get(Calendar.MINUTE));

        // The reading reminder switch reaches the receivers' int and arms the reminder alarm.
        SwitchPreferenceCompat remember = fragment.findPreference("isRemember");
        remember.performClick();
        // The switch's boolean must show up in rmanifSouill as the int 1.
        assertEquals(1, screen.rmanifSouill.getInt("isRemember", 0));
        boolean reminder = false;
        // Every scheduled alarm is checked for action "3", so the reminder's place in the list
        // does not matter.
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            reminder |= "3".equals(shadowOf(alarm.operation).getSavedIntent().getAction());
        }
        assertTrue(reminder);
    }
}
