/*
 * Robolectric tests of the EntieInter receiver, driven by the actions "1", "2" and "3", with the
 * alarm and notification managers read through their shadows. The daily test installs the database
 * and fires the armed alarm. It then checks that the stored dailyVerse line agrees with the store
 * and with the posted notification. The reschedule test shows that action 2 arms both alarms
 * without posting anything. The reminder test opens John 3 through the home and chapter screens
 * before sending action 3.
 */
package bible.louis.segond.gratuit.hors.ligne.dmvqphiloso;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.view.View;
import android.widget.GridView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowNotificationManager;

import bible.louis.segond.gratuit.hors.ligne.FreshApp;
import bible.louis.segond.gratuit.hors.ligne.HomeActivity;
import bible.louis.segond.gratuit.hors.ligne.R;
import bible.louis.segond.gratuit.hors.ligne.aupargouve.ChantrSalomon;
import bible.louis.segond.gratuit.hors.ligne.aupargouve.DouleTemerit;
import bible.louis.segond.gratuit.hors.ligne.petrieqxfye.TerriCroyez;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

/**
 * The alarm receiver: the daily verse (action "1"), reschedule only ("2") and the reading reminder
 * ("3").
 */
@RunWith(RobolectricTestRunner.class)
public class EntieInterTest {

    @Rule
    public final FreshApp app = new FreshApp();

    private final Application context = RuntimeEnvironment.getApplication();
    /**
     * BiblePreferences, opened in mode 0, holds the dailyVerse and rememberVerse lines and the
     * isRemember flag that these tests read and set.
     */
    private final SharedPreferences prefs = context.getSharedPreferences("BiblePreferences", 0);
    private final ShadowAlarmManager alarms = shadowOf(context.getSystemService(AlarmManager.class));
    private final ShadowNotificationManager notifications = shadowOf(context.getSystemService(NotificationManager.class));

    @Test
    public void dailyAlarmPostsTheVerseAndOpensItOnImage() {
        // The database install every screen starts, then the daily alarm the app start armed.
        TerriCroyez store = TerriCroyez.getInstance(context);
        store.prepareDatabase();
        idleMainLooper();
        // fireAlarm is given the result of alarm("1") directly, so an action 1 alarm must already
        // be scheduled at this point.
        alarms.fireAlarm(alarm("1"));
        idleMainLooper();

        // bId|bPosition|chapter|verse|imgId|chapQuant|bName|vText
        String[] daily = prefs.getString("dailyVerse", "").split("\\|");
        // The stored line must split into exactly eight fields, in the order listed above.
        assertEquals(8, daily.length);
        int book = Integer.parseInt(daily[0]);
        // Fields 6, 7 and 5 are checked against the store, using the book id in field 0 and the
        // chapter and verse in fields 2 and 3.
        assertEquals(store.getBookName(book), daily[6]);
        assertEquals(store.getVerseText(book, Integer.parseInt(daily[2]), Integer.parseInt(daily[3])), daily[7]);
        assertEquals(String.valueOf(store.getChapterCount(book)), daily[5]);

        // The notification is looked up by id 3010 on channel "0030".
        Notification notification = notifications.getNotification(3010);
        assertEquals("0030", notification.getChannelId());
        assertEquals(context.getString(R.string.udefendMalgre), notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // The text is the book name, chapter:verse and the verse in quotes. For example, Jean, 3
        // and 16 give Jean 3:16 "Car Dieu ...".
        assertEquals(daily[6] + " " + daily[2] + ":" + daily[3] + " \"" + daily[7] + "\"",
                notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // The tap goes through the launcher, which hands "Daily" on to the home screen.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        // The tap's saved intent targets DouleTemerit with the Action extra "Daily", not the home
        // screen itself.
        assertEquals(DouleTemerit.class.getName(), tap.getComponent().getClassName());
        assertEquals("Daily", tap.getStringExtra("Action"));
    }

    @Test
    public void rescheduleArmsBothAlarmsAndPostsNothing() {
        // All alarms are cleared and the reminder flag is set before anything is sent, so any
        // alarm found later was armed by these sends.
        cancelAll();
        prefs.edit().putInt("isRemember", 1).apply();
        // Before the database is installed action "1" posts nothing, and an empty action is ignored.
        send("1");
        send("");
        assertTrue(notifications.getAllNotifications().isEmpty());

        // After a second clearing only action 2 is sent. It must arm action 1 repeating daily as
        // well as action 3, and still post nothing.
        cancelAll();
        send("2");
        assertEquals(AlarmManager.INTERVAL_DAY, alarm("1").interval);
        assertNotNull(alarm("3"));
        assertTrue(notifications.getAllNotifications().isEmpty());
    }

    @Test
    public void reminderAfterReadingNamesTheLastChapter() throws InterruptedException {
        // Home: open Jean; chapter grid: open chapter 3.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class,
                new Intent(context, HomeActivity.class).putExtra("iqmoayJourne", "Splash")).setup().get();
        GridView books = home.findViewById(R.id.oquontPoseron);
        FreshApp.idleUntil(() -> books.getCount() > 0);
        // The book's cell is found by matching each row's nombre column against "Jean", not by a
        // fixed position.
        click(books, position(books, "nombre", "Jean"));
        // The chapter screen is built from the intent the home screen started, so it receives the
        // book chosen by the click.
        ChantrSalomon chapters = Robolectric.buildActivity(ChantrSalomon.class, shadowOf(home).getNextStartedActivity()).setup().get();
        GridView grid = chapters.findViewById(R.id.qbriseSante);
        // The grid is awaited at three cells; position 2 is the third chapter, which rememberVerse
        // then records as 3.
        FreshApp.idleUntil(() -> grid.getCount() == 3);
        click(grid, 2);

        send("3");
        // The line follows bId|bPosition|chapter|verse|imgId|chapQuant|bName|vText: book 43 at
        // position 43, chapter 3, verse 1, an empty image id, a chapter count of 3, Jean, and a
        // single space as the text.
        assertEquals("43|43|3|1||3|Jean| ", prefs.getString("rememberVerse", null));
        // The reminder is notification 101 on channel "0301", and its text must end with the
        // reference followed by the udefendMalgre string.
        Notification notification = notifications.getNotification(101);
        assertEquals("0301", notification.getChannelId());
        assertTrue(notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString()
                .endsWith(" Jean 3, " + context.getString(R.string.udefendMalgre)));
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        // The tap carries Action "Remember" with Book 43, Chap 3 and BookName "Jean".
        assertEquals("Remember", tap.getStringExtra("Action"));
        assertEquals(43, tap.getIntExtra("Book", 0));
        assertEquals(3, tap.getIntExtra("Chap", 0));
        assertEquals("Jean", tap.getStringExtra("BookName"));
    }

    private void send(String action) {
        // The intent names EntieInter explicitly, so it reaches the receiver even with an empty
        // action. The looper is idled so the work is done before the caller checks.
        context.sendBroadcast(new Intent(context, EntieInter.class).setAction(action));
        idleMainLooper();
    }

    /**
     * Returns the first scheduled alarm whose saved intent has the given action, or null when none
     * matches.
     */
    private ScheduledAlarm alarm(String action) {
        for (ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            if (action.equals(shadowOf(alarm.operation).getSavedIntent().getAction())) {
                return alarm;
            }
        }
        return null;
    }

    private void cancelAll() {
        for (ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            context.getSystemService(AlarmManager.class).cancel(alarm.operation);
        }
        // Ends by asserting that no action 1 alarm is left.
        assertNull(alarm("1"));
    }

    /**
     * Walks the grid's cursor rows and returns the first position whose named column equals the
     * value. When none matches, it fails the test with the value as the message.
     */
    private static int position(GridView grid, String column, String value) {
        for (int i = 0; i < grid.getCount(); i++) {
            Cursor row = (Cursor) grid.getItemAtPosition(i);
            if (value.equals(row.getString(row.getColumnIndexOrThrow(column)))) {
                return i;
            }
        }
        throw new AssertionError(value);
    }

    private static void click(GridView grid, int position) {
        // A cell view is built through the adapter so that performItemClick gets a view, a
        // position and an id, as a tap would give them. The looper is then idled after the click.
        View row = grid.getAdapter().getView(position, null, grid);
        grid.performItemClick(row, position, grid.getAdapter().getItemId(position));
        idleMainLooper();
    }
}
