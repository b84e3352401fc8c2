/*
 * Robolectric tests of where the launch activity DouleTemerit sends the user: the intro screen,
 * home, and the screen that home opens next. Every test goes through launch(), which builds the
 * splash with an intent, checks that it finished itself, and returns the intent it started.
 * throughHome() grants every permission the intro and home ask for and then feeds the splash's
 * forwarded intent into a real HomeActivity. The tests rely on state that carries over between
 * steps in one test: granted permissions, the static overlay setting, the "BiblePreferences" file
 * and the notifications that have been posted. To reach the end screen, a notification tap or a
 * shortcut intent must go through the splash first and then through home.
 */
package bible.louis.segond.gratuit.hors.ligne.aupargouve;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.XmlResourceParser;
import android.util.Xml;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSettings;
import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import bible.louis.segond.gratuit.hors.ligne.FreshApp;
import bible.louis.segond.gratuit.hors.ligne.HomeActivity;
import bible.louis.segond.gratuit.hors.ligne.R;
import bible.louis.segond.gratuit.hors.ligne.dmvqphiloso.EntieInter;
import bible.louis.segond.gratuit.hors.ligne.petrieqxfye.SachezlServit;
import bible.louis.segond.gratuit.hors.ligne.petrieqxfye.TerriCroyez;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

@RunWith(RobolectricTestRunner.class)
public class DouleTemeritTest {

    @Rule
    public final FreshApp app = new FreshApp();

    /**
     * setup() runs create, start and resume, so the splash has done its routing by the time get()
     * returns. The next started activity is null if the splash started nothing.
     */
    private static Intent launch(Intent intent) {
        Activity splash = Robolectric.buildActivity(DouleTemerit.class, intent).setup().get();
        assertTrue(splash.isFinishing());
        return shadowOf(splash).getNextStartedActivity();
    }

    @Test
    public void launchOpensTheIntroWhilePermissionsAreMissingElseHome() {
        // A null intent makes the launch look like a tap on the launcher icon.
        Intent intro = launch(null);
        assertEquals(QuaraComman.class.getName(), intro.getComponent().getClassName());
        // getBooleanExtra is given true as its default, so a false result proves that the splash
        // set the extra to false and did not just leave it out.
        assertFalse(intro.getBooleanExtra("Perm_Location", true));
        assertFalse(intro.getBooleanExtra("Is_Xiaomi", true));

        // Granting only these two permissions still leads to the intro, because overlay drawing is
        // not yet allowed.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_PHONE_STATE);
        assertEquals(QuaraComman.class.getName(), launch(null).getComponent().getClassName());
        // After the overlay setting is switched on as well, nothing the intro asks for is missing,
        // and the splash goes straight to home.
        ShadowSettings.setCanDrawOverlays(true);
        Intent home = launch(null);
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        // The "iqmoayJourne" extra tags where a screen was opened from; the splash marks its own
        // launches as "Splash".
        assertEquals("Splash", home.getStringExtra("iqmoayJourne"));

        // A push without a link opens the app like its icon.
        Intent push = new Intent(RuntimeEnvironment.getApplication(), DouleTemerit.class).putExtra("extranptificationmsg", "Bonjour");
        assertEquals(HomeActivity.class.getName(), launch(push).getComponent().getClassName());
    }

    /** Grants what the intro and home ask for, then follows a launch through home to the screen it opens. */
    private static Intent throughHome(Intent tap) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.POST_NOTIFICATIONS);
        ShadowSettings.setCanDrawOverlays(true);
        // The tap intent goes through the splash exactly as a real tap would, so this also checks
        // that the splash forwards it to home.
        Intent home = launch(tap);
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        // Home is built from the intent the splash started, so any extras the splash forwarded
        // reach it.
        Activity screen = Robolectric.buildActivity(HomeActivity.class, home).setup().get();
        // Idling lets home run the work it posted after resume before its next started activity is
        // read. The result is null when home opens nothing.
        idleMainLooper();
        return shadowOf(screen).getNextStartedActivity();
    }

    @Test
    public void notificationTapsOpenHomeThenTheVerseAndTheReader() {
        Application context = RuntimeEnvironment.getApplication();
        SharedPreferences prefs = context.getSharedPreferences("BiblePreferences", 0);
        NotificationManager notifications = context.getSystemService(NotificationManager.class);
        // The database is prepared and the looper idled before the broadcast, so the receiver can
        // pick a daily verse.
        TerriCroyez.getInstance(context).prepareDatabase();
        idleMainLooper();
        // sendBroadcast only queues the broadcast; the idle on the next line delivers it to
        // EntieInter. The action "1" makes the receiver post the notification that is read next.
        context.sendBroadcast(new Intent(context, EntieInter.class).setAction("1"));
        idleMainLooper();

        // getSavedIntent unwraps the PendingIntent behind notification 3010, giving the same
        // intent that a user's tap would send.
        Intent verse = throughHome(shadowOf(shadowOf(notifications).getNotification(3010).contentIntent).getSavedIntent());
        assertEquals(IsaacLamert.class.getName(), verse.getComponent().getClassName());
        assertEquals("Daily", verse.getStringExtra("iqmoayJourne"));
        // bId|bPosition|chapter|verse|imgId|chapQuant|bName|vText
        String[] daily = prefs.getString("dailyVerse", "").split("\\|");
        assertEquals(Integer.parseInt(daily[0]), verse.getIntExtra("b_id", 0));
        assertEquals(Integer.parseInt(daily[3]), verse.getIntExtra("v_number", 0));
        assertEquals(Integer.parseInt(daily[4]), verse.getIntExtra("imgBg", 0));
        assertEquals(daily[7], verse.getStringExtra("v_text"));
        IsaacLamert screen = Robolectric.buildActivity(IsaacLamert.class, verse).setup().get();
        // The verse screen must show the same text that was stored in the "dailyVerse" string.
        assertTrue(((TextView) screen.findViewById(R.id.ulouvragBenaja)).getText().toString().contains(daily[7]));

        // The reminder names the last chapter read: Jean 3.
        prefs.edit().putInt("lastBook", 43).putString("lastJean", "3").apply();
        context.sendBroadcast(new Intent(context, EntieInter.class).setAction("3"));
        idleMainLooper();
        // The "3" broadcast posts notification 101, whose tap must lead to the reader with that
        // book and chapter.
        Intent reader = throughHome(shadowOf(shadowOf(notifications).getNotification(101).contentIntent).getSavedIntent());
        assertEquals(GraisseLarche.class.getName(), reader.getComponent().getClassName());
        assertEquals(43, reader.getIntExtra("Book", 0));
        assertEquals(3, reader.getIntExtra("Chap", 0));
        assertEquals("Jean", reader.getStringExtra("BookName"));
        assertEquals("Remember", reader.getStringExtra("iqmoayJourne"));
    }

    @Test
    public void shortcutsOpenHomeThenTheirScreen() throws Exception {
        Application context = RuntimeEnvironment.getApplication();
        // Without GET_META_DATA the ActivityInfo carries no meta-data, and loadXmlMetaData would
        // find no "android.app.shortcuts" resource.
        ActivityInfo info = context.getPackageManager().getActivityInfo(new ComponentName(context, DouleTemerit.class), PackageManager.GET_META_DATA);
        XmlResourceParser parser = info.loadXmlMetaData(context.getPackageManager(), "android.app.shortcuts");
        List<String> opened = new ArrayList<>();
        // The loop walks the shortcut XML in document order and turns each <intent> tag into an
        // Intent with Intent.parseIntent. The list of opened screens therefore follows the order
        // in which the shortcuts are declared.
        while (parser.next() != XmlPullParser.END_DOCUMENT) {
            if (parser.getEventType() == XmlPullParser.START_TAG && parser.getName().equals("intent")) {
                Intent shortcut = Intent.parseIntent(context.getResources(), parser, Xml.asAttributeSet(parser));
                opened.add(throughHome(shortcut).getComponent().getClassName());
            }
        }
        // There are four shortcuts, and each one ends on a different screen.
        assertEquals(Arrays.asList(IsaacLamert.class.getName(), MontagnParfait.class.getName(),
                SemblabExcursi.class.getName(), SachezlServit.class.getName()), opened);

        // An action home does not know opens home only.
        assertNull(throughHome(new Intent(context, DouleTemerit.class).putExtra("Action", "Other")));
    }
}
