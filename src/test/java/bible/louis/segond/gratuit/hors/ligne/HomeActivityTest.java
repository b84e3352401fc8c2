/*
 * Drives HomeActivity through Robolectric to check the work it does from its launch intent and
 * stored preferences: installing the database, counting runs, forwarding to a screen named in
 * stored extra data, asking for permissions, and the book tabs, gestures, dialogs and menu items.
 * The helpers build each screen from an intent whose "iqmoayJourne" extra names where it was
 * launched from, wait for the book grid to reach an expected count, and read the next started
 * intent after idling the main looper. Tests seed and check the "BiblePreferences" file that the
 * screens read and write.
 */
package bible.louis.segond.gratuit.hors.ligne;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;
import androidx.preference.PreferenceManager;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;

import bible.louis.segond.gratuit.hors.ligne.aupargouve.ChantrSalomon;
import bible.louis.segond.gratuit.hors.ligne.aupargouve.GraisseLarche;
import bible.louis.segond.gratuit.hors.ligne.aupargouve.IsaacLamert;
import bible.louis.segond.gratuit.hors.ligne.aupargouve.LoppresPlusie;
import bible.louis.segond.gratuit.hors.ligne.aupargouve.MontagnParfait;
import bible.louis.segond.gratuit.hors.ligne.aupargouve.SaccoConside;
import bible.louis.segond.gratuit.hors.ligne.aupargouve.SemblabExcursi;
import bible.louis.segond.gratuit.hors.ligne.petrieqxfye.SachezlServit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    @Rule
    public final FreshApp app = new FreshApp();

    private SharedPreferences prefs;

    @Before
    public void setUp() {
        // Kept in a field so each test can seed values before building a screen and check what the
        // screen stored afterwards.
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences("BiblePreferences", Context.MODE_PRIVATE);
    }

    /**
     * A null origin leaves the extra out, which models a launch from no known screen; setup()
     * takes the screen through create, start and resume before it is returned.
     */
    private static HomeActivity home(String origin) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class);
        if (origin != null) {
            intent.putExtra("iqmoayJourne", origin);
        }
        return Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
    }

    /**
     * The grid fills after work posted to the main thread, so this idles until the count matches;
     * if ten seconds pass first, the assertion fails with the count actually reached.
     */
    private static GridView grid(Activity activity, int count) throws InterruptedException {
        GridView grid = activity.findViewById(R.id.oquontPoseron);
        FreshApp.idleUntil(() -> grid.getCount() == count);
        assertEquals(count, grid.getCount());
        return grid;
    }

    /**
     * Idling first lets posted work start its activity; getNextStartedActivity also removes the
     * intent it returns, so each call sees only the next one, or null when none is pending.
     */
    private static Intent next(Activity activity) {
        idleMainLooper();
        return shadowOf(activity).getNextStartedActivity();
    }

    private static void assertOpens(Class<?> screen, Intent intent) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
    }

    @Test
    public void firstStartInstallsDatabaseAndListsBooks() throws InterruptedException {
        // 66 books on the first tab of a fresh start shows that the database file was created and
        // queried; the two flags and the book total record that this setup completed.
        grid(home("Splash"), 66);
        assertTrue(new File("data/data/bible.louis.segond.gratuit.hors.ligne/databases/bible.db").exists());
        assertTrue(prefs.getBoolean("kelevesRenouve", false));
        assertTrue(prefs.getBoolean("isUpgraded", false));
        assertEquals(66, prefs.getInt("bookTotal", 0));
    }

    @Test
    public void onlyLaunchesFromSplashOrIntroCountRunsAndPrompt() {
        // Run 1 is counted but shows no prompt.
        home("Splash");
        assertEquals(1, prefs.getInt("numRun", 0));
        assertEquals(0, ShadowDialog.getShownDialogs().size());
        // Run 2 shows the "tool" prompt, run 3 the "play" prompt.
        home("IntroActivity");
        assertEquals(2, prefs.getInt("numRun", 0));
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        // Launching again from "Splash" is run 3 and adds the second prompt.
        home("Splash");
        assertEquals(2, ShadowDialog.getShownDialogs().size());
        // Other origins such as "Main", and a missing one, leave the run count at 3 and show no
        // dialog.
        home("Main");
        home(null);
        assertEquals(3, prefs.getInt("numRun", 0));
        assertEquals(2, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void storedExtraDataOpensItsScreenOnce() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        prefs.edit().putString("ExtraData", "Notes").apply();
        // "Notes" forwards to MontagnParfait in a new task and is then cleared to an empty string,
        // so the next start does not forward again.
        Intent notes = next(home(null));
        assertOpens(MontagnParfait.class, notes);
        assertTrue((notes.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertEquals("", prefs.getString("ExtraData", null));

        // The daily verse is '|'-separated: per the assertions, the third to sixth fields give
        // chapter 3, verse 16, background 7 and chapter count 21, the seventh and eighth the book
        // name and text, and book id 43 comes from the leading fields.
        prefs.edit().putString("ExtraData", "Daily").putString("dailyVerse", "43|43|3|16|7|21|Jean|Car Dieu a tant aimé").apply();
        Intent daily = next(home(null));
        assertOpens(IsaacLamert.class, daily);
        assertEquals("Car Dieu a tant aimé", daily.getStringExtra("v_text"));
        assertEquals("Jean", daily.getStringExtra("b_name"));
        assertEquals(43, daily.getIntExtra("b_id", 0));
        assertEquals(3, daily.getIntExtra("c_number", 0));
        assertEquals(16, daily.getIntExtra("v_number", 0));
        assertEquals(21, daily.getIntExtra("ChapQuant", 0));
        assertEquals(7, daily.getIntExtra("imgBg", 0));
        assertEquals("Daily", daily.getStringExtra("iqmoayJourne"));

        // The remembered verse uses the same layout: 19, 23 and 1 become Book, Chap and Ver, the
        // empty fifth field does not stop parsing, and 6 and Psaumes become ChapQuant and
        // BookName.
        prefs.edit().putString("ExtraData", "Remember").putString("rememberVerse", "19|19|23|1||6|Psaumes|L'Éternel").apply();
        Intent remember = next(home(null));
        assertOpens(GraisseLarche.class, remember);
        assertEquals(19, remember.getIntExtra("Book", 0));
        assertEquals(23, remember.getIntExtra("Chap", 0));
        assertEquals(1, remember.getIntExtra("Ver", 0));
        assertEquals(6, remember.getIntExtra("ChapQuant", 0));
        assertEquals("Psaumes", remember.getStringExtra("BookName"));
        assertEquals("Remember", remember.getStringExtra("iqmoayJourne"));

        prefs.edit().putString("ExtraData", "Settings").apply();
        // "Settings" forwards to SachezlServit; no extras are checked for it.
        assertOpens(SachezlServit.class, next(home(null)));

        // An unknown value opens nothing and stays stored.
        prefs.edit().putString("ExtraData", "Other").apply();
        assertNull(next(home(null)));
        assertEquals("Other", prefs.getString("ExtraData", null));
    }

    @Test
    public void asksForNotificationsUntilGrantedAndStoresPermissionStates() {
        // With nothing granted, the screen asks for the notification permission under request code
        // 20; reading with a default of true shows that false was actually written for the
        // location state.
        ShadowActivity.PermissionsRequest request = shadowOf(home(null)).getLastRequestedPermission();
        assertEquals(20, request.requestCode);
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, request.requestedPermissions[0]);
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        assertFalse(settings.getBoolean("pref_perm_location", true));

        // Once both permissions are granted, a new screen requests nothing and stores the location
        // state as true.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS, Manifest.permission.ACCESS_COARSE_LOCATION);
        assertNull(shadowOf(home(null)).getLastRequestedPermission());
        assertTrue(settings.getBoolean("pref_perm_location", false));
    }

    @Test
    public void tabsListTheirBooksAndAreRemembered() throws InterruptedException {
        // Each tab click reloads the grid with that tab's books, 66, 39 or 27, and stores the
        // clicked view's id name as "lastTab".
        HomeActivity home = home(null);
        grid(home, 66);
        home.findViewById(R.id.squelquuAdres).performClick();
        grid(home, 39);
        assertEquals("squelquuAdres", prefs.getString("lastTab", null));
        home.findViewById(R.id.hforceProfa).performClick();
        grid(home, 27);
        assertEquals("hforceProfa", prefs.getString("lastTab", null));

        // The remembered book is brought into view, counted from the tab's first book.
        prefs.edit().putInt("lastBook", 45).apply();
        // "lastTab" still names the 27-book tab, so a new screen reopens it; lastBook 45 minus the
        // tab's first book 40 gives position 5, which is selected once the main looper's clock is
        // advanced by a second.
        GridView third = grid(home(null), 27);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(5, third.getSelectedItemPosition());
        // An unknown stored tab name falls back to the 66-book tab.
        prefs.edit().putString("lastTab", "unknown").apply();
        grid(home(null), 66);
    }

    /**
     * Sends a down, a move at the midpoint and an up, all at y 200 and 40 ms apart in total, so
     * the grid sees a quick horizontal drag from fromX to toX.
     */
    private static void swipe(View view, float fromX, float toX) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 200, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 200, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, toX, 200, 0));
    }

    @Test
    public void swipesOnTheGridChangeTab() throws InterruptedException {
        HomeActivity home = home(null);
        GridView grid = grid(home, 66);
        // A leftward swipe, 400 to 50, moves to the 39-book tab and stores it; a rightward swipe
        // goes back, and a rightward swipe from the 66-book tab lands on the 27-book tab.
        swipe(grid, 400, 50);
        grid(home, 39);
        assertEquals("squelquuAdres", prefs.getString("lastTab", null));
        swipe(grid, 50, 400);
        grid(home, 66);
        swipe(grid, 50, 400);
        grid(home, 27);
        // A tap still reaches the grid.
        View first = grid.getChildAt(0);
        // The down and up land on the first cell's centre 40 ms apart; idleFor advances the clock
        // so the click that follows the up runs, and position 0 of the 27-book tab is Matthieu.
        long t = SystemClock.uptimeMillis();
        float x = first.getLeft() + first.getWidth() / 2f;
        float y = first.getTop() + first.getHeight() / 2f;
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("Matthieu", next(home).getStringExtra("BookName"));
    }

    @Test
    public void tappingABookOpensItsChapters() throws InterruptedException {
        HomeActivity home = home(null);
        // Position 0 of the 27-book tab is book 40; clicking it opens ChantrSalomon with origin
        // "Main" and stores 40 as lastBook.
        home.findViewById(R.id.hforceProfa).performClick();
        GridView grid = grid(home, 27);
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, grid.getItemIdAtPosition(0));
        Intent chapters = next(home);
        assertOpens(ChantrSalomon.class, chapters);
        assertEquals(40, chapters.getIntExtra("Book", 0));
        assertEquals("Matthieu", chapters.getStringExtra("BookName"));
        assertEquals("Main", chapters.getStringExtra("iqmoayJourne"));
        assertEquals(40, prefs.getInt("lastBook", 0));
    }

    @Test
    public void titleTapShowsTheRatePrompt() {
        HomeActivity home = home(null);
        // The title view opens the rate prompt; android.R.id.button2 is the dialog's negative
        // button, and pressing it stores 1 under rateMeNow once the main looper runs.
        home.findViewById(R.id.johmztToujo).performClick();
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        prompt.findViewById(android.R.id.button2).performClick();
        idleMainLooper();
        assertEquals(1, prefs.getInt("rateMeNow", 0));
    }

    @Test
    public void backShowsTheExitDialog() {
        HomeActivity home = home(null);
        // Back shows the exit dialog instead of finishing, and "no" only dismisses it.
        home.onBackPressed();
        Dialog exit = ShadowDialog.getLatestDialog();
        assertTrue(exit.isShowing());
        exit.findViewById(R.id.no).performClick();
        assertFalse(exit.isShowing());
        assertFalse(home.isFinishing());

        // "more" opens the link held in ssenihElnat and finishes the screen, so a second screen is
        // built to check "yes".
        home.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.more).performClick();
        assertEquals(home.getString(R.string.ssenihElnat), next(home).getDataString());
        assertTrue(home.isFinishing());

        HomeActivity other = home(null);
        other.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
        assertTrue(other.isFinishing());
    }

    /**
     * Opening the options menu fills the menu of the toolbar that serves as the action bar, so its
     * items can be read and invoked.
     */
    private static Menu menu(Activity activity) {
        activity.openOptionsMenu();
        idleMainLooper();
        return ((Toolbar) activity.findViewById(androidx.appcompat.R.id.action_bar)).getMenu();
    }

    /**
     * Invokes the item as if chosen and returns the intent it started, or null.
     */
    private static Intent select(Activity activity, Menu menu, int id) {
        menu.performIdentifierAction(id, 0);
        return next(activity);
    }

    @Test
    public void menuItemsOpenTheirScreensAndLinks() {
        HomeActivity home = home(null);
        Menu menu = menu(home);
        // On the home screen its own Home item is hidden, while the store and video items show.
        assertFalse(menu.findItem(R.id.menu_home).isVisible());
        assertTrue(menu.findItem(R.id.menu_store).isVisible());
        assertTrue(menu.findItem(R.id.menu_video).isVisible());
        assertOpens(SemblabExcursi.class, select(home, menu, R.id.menu_fav));
        assertOpens(MontagnParfait.class, select(home, menu, R.id.menu_notes));
        assertOpens(SaccoConside.class, select(home, menu, R.id.menu_high));
        assertOpens(SachezlServit.class, select(home, menu, R.id.menu_settings));
        assertOpens(LoppresPlusie.class, select(home, menu, R.id.menu_ads));
        // The random item opens IsaacLamert with origin "Random"; the daily item does the same
        // while no daily verse is stored.
        Intent random = select(home, menu, R.id.menu_random);
        assertOpens(IsaacLamert.class, random);
        assertEquals("Random", random.getStringExtra("iqmoayJourne"));
        // No daily verse yet: a random one.
        assertEquals("Random", select(home, menu, R.id.menu_daily).getStringExtra("iqmoayJourne"));
        // With a stored daily verse, the daily item opens that verse, 16 of book 43, with origin
        // "Main" instead.
        prefs.edit().putString("dailyVerse", "43|43|3|16|7|21|Jean|Car Dieu a tant aimé").apply();
        Intent daily = select(home, menu, R.id.menu_daily);
        assertEquals("Main", daily.getStringExtra("iqmoayJourne"));
        assertEquals(16, daily.getIntExtra("v_number", 0));
        assertEquals(43, daily.getIntExtra("b_id", 0));

        // The rate and store items both open the market details link for this package.
        String store = "market://details?id=" + home.getPackageName();
        assertEquals(store, select(home, menu, R.id.menu_rateus).getDataString());
        assertEquals(store, select(home, menu, R.id.menu_store).getDataString());
        assertTrue(select(home, menu, R.id.menu_video).getDataString().startsWith("https://www.youtube.com/results?search_query="));
        assertEquals(home.getString(R.string.ssenihElnat), select(home, menu, R.id.menu_more).getDataString());

        // Feedback and share start wrapper intents; the mail and send intents checked here are
        // carried in their EXTRA_INTENT.
        Intent mail = select(home, menu, R.id.menu_feedback).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("message/rfc822", mail.getType());
        assertEquals(home.getString(R.string.saurontProposa), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals(home.getString(R.string.oecrivaiGloire) + ": " + home.getPackageName(), mail.getStringExtra(Intent.EXTRA_SUBJECT));
        Intent share = select(home, menu, R.id.menu_share).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=" + home.getPackageName()));

        // The other screens' Home item leads back here.
        Intent book = new Intent(home, ChantrSalomon.class).putExtra("Book", 1).putExtra("BookName", "Genèse");
        // Built as another screen, ChantrSalomon shows a Home item that opens HomeActivity.
        ChantrSalomon chapters = Robolectric.buildActivity(ChantrSalomon.class, book).setup().get();
        assertOpens(HomeActivity.class, select(chapters, menu(chapters), R.id.menu_home));
    }

    @Test
    public void nightItemTogglesTheStoredMode() {
        HomeActivity home = home(null);
        // The night item flips both the stored modType and AppCompat's default mode, so a screen
        // built afterwards labels the item with xabsalZqwad; choosing it again sets both to
        // MODE_NIGHT_NO.
        menu(home).performIdentifierAction(R.id.menu_night, 0);
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, prefs.getInt("modType", 0));
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());

        HomeActivity night = home(null);
        Menu menu = menu(night);
        assertEquals(night.getString(R.string.xabsalZqwad), menu.findItem(R.id.menu_night).getTitle().toString());
        menu.performIdentifierAction(R.id.menu_night, 0);
        assertEquals(AppCompatDelegate.MODE_NIGHT_NO, prefs.getInt("modType", 0));
        assertEquals(AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.getDefaultNightMode());
    }
}
