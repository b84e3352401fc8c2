/*
 * Robolectric tests of the chapter reader GraisseLarche. Each test builds it from the extras that
 * reader() sets, after installed() has run the data store set-up and idled the looper. loaded()
 * then waits until the verse loader is done and lays out the list tall enough that row(),
 * background() and getChildAt() can reach a child view for every verse. The tests cover display,
 * chapter turning, the picker, highlighting, reading aloud, display toggles, font size, search,
 * the web banner, the interstitial and the back-press count. They share state through the
 * "BiblePreferences" file, the static GuideDonner.backPressCount, and the ad held by
 * NouveaEncor.sdiscerDegag, so each test sets what it depends on.
 */
package bible.louis.segond.gratuit.hors.ligne.aupargouve;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.speech.tts.TextToSpeech;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.loader.app.LoaderManager;

import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import bible.louis.segond.gratuit.hors.ligne.EnvironRecure;
import bible.louis.segond.gratuit.hors.ligne.FreshApp;
import bible.louis.segond.gratuit.hors.ligne.GuideDonner;
import bible.louis.segond.gratuit.hors.ligne.R;
import bible.louis.segond.gratuit.hors.ligne.petrieqxfye.NouveaEncor;
import bible.louis.segond.gratuit.hors.ligne.recommrafrai.AvertirToujour;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GraisseLarcheTest {

    @Rule
    public final FreshApp app = new FreshApp();

    /**
     * The tests pass 0 as the verse when they target no particular verse. The origin string goes
     * into "iqmoayJourne" and changes how the reader behaves, for example "Daily" and "Chap".
     */
    static Intent reader(int book, int chap, int chapQuant, String name, int verse, String origin) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GraisseLarche.class);
        intent.putExtra("Book", book);
        intent.putExtra("Chap", chap);
        intent.putExtra("ChapQuant", chapQuant);
        intent.putExtra("BookName", name);
        intent.putExtra("Ver", verse);
        intent.putExtra("iqmoayJourne", origin);
        return intent;
    }

    static GraisseLarche open(Intent intent) {
        // installed() must come before the activity is built, or the reader would open before its
        // data exists.
        return Robolectric.buildActivity(GraisseLarche.class, installed(intent)).setup().get();
    }

    /** Lets the first launch's database set-up finish, as the screens before the reader do. */
    static Intent installed(Intent intent) {
        EnvironRecure.getInstance().initDataStore(RuntimeEnvironment.getApplication());
        ShadowLooper.idleMainLooper();
        return intent;
    }

    static GraisseLarche jean(int chap, int verse, String origin) {
        // Book 43 is passed with a chapter count of 3, which is why the chapter picker test
        // expects three cells.
        return open(reader(43, chap, 3, "Jean", verse, origin));
    }

    static TextView title(GraisseLarche screen) {
        return screen.getSupportActionBar().getCustomView().findViewById(R.id.johmztToujo);
    }

    /** Waits for the verses and lays out every row. */
    static ListView loaded(GraisseLarche screen) throws InterruptedException {
        ListView list = screen.findViewById(android.R.id.list);
        // Checking that the count is above zero is not enough after a reload, for example after a
        // toggle, because the old rows are still present. Waiting until no loader runs makes sure
        // the rows come from the latest load.
        FreshApp.idleUntil(() -> list.getCount() > 0 && !LoaderManager.getInstance(screen).hasRunningLoaders());
        // At 1080 by 40000 pixels, all 17 rows of the chapter get a child view. With a normal
        // screen height, getChildAt(15) could be null for rows below the fold.
        return laidOut(list, 40000);
    }

    static AvertirToujour.mpelethiMoyen row(ListView list, int position) {
        // The adapter position is converted to a child index by subtracting the first visible
        // position, which is 0 after the tall layout. The view holder is taken from the child's
        // tag.
        return (AvertirToujour.mpelethiMoyen) list.getChildAt(position - list.getFirstVisiblePosition()).getTag();
    }

    static int background(View view) {
        // The cast assumes the row background is a plain ColorDrawable; any other drawable throws
        // ClassCastException.
        return ((ColorDrawable) view.getBackground()).getColor();
    }

    static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("BiblePreferences", Context.MODE_PRIVATE);
    }

    /** Whether the screen shows text, e.g. in a snackbar, once the looper has run. */
    static boolean shown(Activity screen, String text) {
        // Snackbars and similar messages are posted, so the looper must run before their text is
        // in the view tree.
        ShadowLooper.idleMainLooper();
        ArrayList<View> found = new ArrayList<>();
        screen.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return !found.isEmpty();
    }

    static <V extends View> V laidOut(V view, int height) {
        // EXACTLY specs force the given size whatever the view asks for, so the layout does not
        // depend on the content.
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, height);
        return view;
    }

    static void swipe(View view, float fromX, float fromY, float toX, float toY) {
        long t = SystemClock.uptimeMillis();
        // All three events share the down time t, so they form one gesture. The move goes through
        // the midpoint: a swipe from (900,500) to (100,500) passes (500,500) and ends 50 ms after
        // it started.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 25, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, (fromY + toY) / 2, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, toX, toY, 0));
    }

    static Menu optionsMenu(Activity screen) {
        screen.openOptionsMenu();
        ShadowLooper.idleMainLooper();
        // The options menu lives on the appcompat toolbar that has the action_bar id, and it is
        // read after the looper has run the open request.
        return ((Toolbar) screen.findViewById(androidx.appcompat.R.id.action_bar)).getMenu();
    }

    @Test
    public void showsTheVersesWithNumbersSubheadingsAndCommentaries() throws Exception {
        GraisseLarche screen = jean(3, 16, "Chap");
        ListView list = loaded(screen);
        assertEquals("Jean 3", title(screen).getText().toString());
        // The list holds 17 rows. The row at position 15 is verse 16, the one requested, which is
        // why it gets the ksaisiroSixf colour.
        assertEquals(17, list.getCount());
        assertEquals(View.VISIBLE, row(list, 0).subheadingView.getVisibility());
        assertEquals("Jésus et Nicodème", row(list, 0).subheadingView.getText().toString());
        assertEquals("16", row(list, 15).verseNumberView.getText().toString());
        assertTrue(row(list, 15).verseTextView.getText().toString().startsWith("Car Dieu a tant aimé le monde"));
        assertEquals(View.VISIBLE, row(list, 15).commentView.getVisibility());
        assertTrue(row(list, 15).commentView.getText().toString().startsWith("Ce verset résume tout l'Évangile"));
        // Verse 15 has no commentary, so its comment view is GONE rather than empty.
        assertEquals(View.GONE, row(list, 14).commentView.getVisibility());
        assertEquals(screen.getResources().getColor(R.color.ksaisiroSixf), background(list.getChildAt(15)));
    }

    @Test
    public void dailyOpeningStoresTheChapterAndClearsTheNotification() throws Exception {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // A notification is posted under id 3010 first, so that opening the reader from "Daily"
        // can be seen to cancel it.
        manager.notify(3010, new Notification());
        Intent intent = reader(43, 3, 3, "Jean", 16, "Daily");
        intent.putExtra("Daily", 1);
        GraisseLarche screen = open(intent);
        ListView list = loaded(screen);
        assertEquals("3", prefs().getString("lastJean", null));
        assertEquals(0, shadowOf(manager).size());
        // The same verse 16 row takes flasperEthiop here instead of the colour it has when opened
        // with "Chap".
        assertEquals(screen.getResources().getColor(R.color.flasperEthiop), background(list.getChildAt(15)));
    }

    @Test
    public void nextAndPreviousCrossBooksAndStopAtBothEnds() throws Exception {
        // Chapter 3 is the last of the 3 passed for book 43, so "next" crosses to book 44, chapter
        // 1, and stores "1" as "lastActes". "prev" on the same screen goes back from chapter 3 to
        // chapter 2.
        GraisseLarche jean = jean(3, 0, "Chap");
        jean.findViewById(R.id.next).performClick();
        Intent next = shadowOf(jean).getNextStartedActivity();
        assertEquals(44, next.getIntExtra("Book", 0));
        assertEquals(1, next.getIntExtra("Chap", 0));
        assertEquals(1, next.getIntExtra("ChapQuant", 0));
        assertEquals("Actes", next.getStringExtra("BookName"));
        assertEquals("Verse", next.getStringExtra("iqmoayJourne"));
        assertEquals("1", prefs().getString("lastActes", null));
        jean.findViewById(R.id.prev).performClick();
        Intent prev = shadowOf(jean).getNextStartedActivity();
        assertEquals(43, prev.getIntExtra("Book", 0));
        assertEquals(2, prev.getIntExtra("Chap", 0));

        // From chapter 1 of book 2, "prev" crosses back to book 1 and opens chapter 3, as
        // asserted.
        GraisseLarche exode = open(reader(2, 1, 1, "Exode", 0, "Verse"));
        exode.findViewById(R.id.prev).performClick();
        prev = shadowOf(exode).getNextStartedActivity();
        assertEquals(1, prev.getIntExtra("Book", 0));
        assertEquals(3, prev.getIntExtra("Chap", 0));
        assertEquals("Genèse", prev.getStringExtra("BookName"));

        // Book 1, chapter 1 has nothing before it, and book 66, chapter 22 of 22 has nothing after
        // it, so both clicks start no activity.
        GraisseLarche first = open(reader(1, 1, 3, "Genèse", 0, "Chap"));
        first.findViewById(R.id.prev).performClick();
        assertNull(shadowOf(first).getNextStartedActivity());
        GraisseLarche last = open(reader(66, 22, 22, "Apocalypse", 0, "Chap"));
        last.findViewById(R.id.next).performClick();
        assertNull(shadowOf(last).getNextStartedActivity());
    }

    @Test
    public void swipesTurnTheChapterAndHideOrShowTheBottomBar() throws Exception {
        GraisseLarche screen = jean(2, 0, "Chap");
        ListView list = loaded(screen);
        // A right-to-left swipe from chapter 2 opens chapter 3, and a left-to-right swipe opens
        // chapter 1. An upward drag (y from 1500 to 300) hides the bottom bar, and a downward drag
        // shows it again.
        swipe(list, 900, 500, 100, 500);
        assertEquals(3, shadowOf(screen).getNextStartedActivity().getIntExtra("Chap", 0));
        swipe(list, 100, 500, 900, 500);
        assertEquals(1, shadowOf(screen).getNextStartedActivity().getIntExtra("Chap", 0));
        View bar = screen.findViewById(R.id.zdemandeLouan);
        swipe(list, 300, 1500, 300, 300);
        assertEquals(View.GONE, bar.getVisibility());
        swipe(list, 300, 300, 300, 1500);
        assertEquals(View.VISIBLE, bar.getVisibility());
    }

    @Test
    public void chapterPickerOpensTheChosenChapter() throws Exception {
        // The preference is set to "3" beforehand, so the later value "2" proves that picking a
        // chapter overwrites it.
        prefs().edit().putString("lastJean", "3").apply();
        GraisseLarche screen = jean(3, 0, "Chap");
        title(screen).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        // The picker grid is laid out like the list, so its cells exist. Its 3 cells match the
        // chapter count, and the cell at position 1 is chapter 2.
        GridView cells = laidOut(picker.findViewById(R.id.jmenvoyPour), 4000);
        assertEquals(3, cells.getCount());
        shadowOf(cells).performItemClick(1);
        Intent chosen = shadowOf(screen).getNextStartedActivity();
        assertEquals(2, chosen.getIntExtra("Chap", 0));
        assertEquals("ModalChap", chosen.getStringExtra("iqmoayJourne"));
        assertTrue((chosen.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertEquals("2", prefs().getString("lastJean", null));
        assertFalse(picker.isShowing());
    }

    @Test
    public void tappingAVerseOffersColoursAndTappingItAgainClearsIt() throws Exception {
        GraisseLarche screen = jean(3, 0, "Chap");
        ListView list = loaded(screen);
        // The first tap on an unmarked verse opens a colour sheet. After yellow is chosen, the
        // second tap on the now marked verse clears it directly, with only a message and no sheet.
        shadowOf(list).performItemClick(15);
        ShadowLooper.idleMainLooper();
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet instanceof BottomSheetDialog);
        assertTrue(sheet.isShowing());
        sheet.findViewById(R.id.yellow).performClick();
        assertTrue(shown(screen, "Verset surligné"));
        assertFalse(sheet.isShowing());
        // The highlight triggers a reload, so the row has to be fetched again before its colour
        // changes from ceglisLeffroi to gladessuSoldat.
        list = loaded(screen);
        assertEquals(screen.getResources().getColor(R.color.gladessuSoldat), background(list.getChildAt(15)));
        shadowOf(list).performItemClick(15);
        assertTrue(shown(screen, "Surlignage retiré"));
        list = loaded(screen);
        assertEquals(screen.getResources().getColor(R.color.ceglisLeffroi), background(list.getChildAt(15)));
    }

    @Test
    public void readsTheChapterAloud() throws Exception {
        GraisseLarche screen = jean(3, 0, "Chap");
        loaded(screen);
        screen.findViewById(R.id.sound).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // The shadow engine does not initialize by itself, so onInit is called by hand to start
        // the reading.
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        List<String> spoken = shadowOf(tts).getSpokenTextList();
        assertEquals("Jean 3", spoken.get(0));
        assertEquals("Jésus et Nicodème", spoken.get(1));
        assertTrue(spoken.get(2).startsWith("Mais il y eut un homme"));
        // There are 19 utterances: the "Jean 3" header, one subheading and 17 verses (1 + 1 + 17).
        assertEquals(19, spoken.size());
        // The shadow engine reports the header and each verse done, but not the silences. The
        // reading ends with the silence after the last verse, which a device engine reports.
        ImageView sound = screen.findViewById(R.id.sound);
        ShadowLooper.idleMainLooper();
        // The speaker icon stays wmatteigDieu while reading and turns flasperEthiop once "Silence"
        // is reported done. "next" then stops the engine, and back shuts it down.
        assertEquals(new PorterDuffColorFilter(screen.getResources().getColor(R.color.wmatteigDieu), PorterDuff.Mode.SRC_ATOP), sound.getColorFilter());
        shadowOf(tts).getUtteranceProgressListener().onDone("Silence");
        ShadowLooper.idleMainLooper();
        assertEquals(new PorterDuffColorFilter(screen.getResources().getColor(R.color.flasperEthiop), PorterDuff.Mode.SRC_ATOP), sound.getColorFilter());
        screen.findViewById(R.id.next).performClick();
        assertTrue(shadowOf(tts).isStopped());
        screen.onBackPressed();
        assertTrue(shadowOf(tts).isShutdown());
    }

    @Test
    public void eachChapterScreenReadsWithAnEngineOfItsOwn() throws Exception {
        GraisseLarche first = jean(2, 0, "Chap");
        loaded(first);
        first.findViewById(R.id.sound).performClick();
        TextToSpeech firstEngine = ShadowTextToSpeech.getLastTextToSpeechInstance();
        shadowOf(firstEngine).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        // The next chapter shuts the shared engine down before it starts its own.
        GraisseLarche next = jean(3, 0, "Chap");
        loaded(next);
        next.findViewById(R.id.sound).performClick();
        TextToSpeech nextEngine = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // Starting the second screen's engine shuts down the first screen's engine, so two
        // readings never overlap.
        assertTrue(shadowOf(firstEngine).isShutdown());
        // Back from it releases that engine, so the first chapter starts a new one.
        next.onBackPressed();
        first.findViewById(R.id.sound).performClick();
        // After back from the second screen, the first screen cannot reuse that released engine
        // and builds a new one.
        assertNotSame(nextEngine, ShadowTextToSpeech.getLastTextToSpeechInstance());
    }

    @Test
    public void togglesCommentariesNotesAndNumbers() throws Exception {
        GraisseLarche screen = jean(3, 0, "Chap");
        loaded(screen);
        screen.findViewById(R.id.comments).performClick();
        // Each toggle writes its preference and triggers a reload, which is why the list is loaded
        // again before each row is checked.
        assertFalse(prefs().getBoolean("showComments", true));
        ListView list = loaded(screen);
        assertEquals(View.GONE, row(list, 15).commentView.getVisibility());
        // Without any note the switch only says so.
        screen.findViewById(R.id.notes).performClick();
        assertTrue(shown(screen, "Vous n'avez encore aucune note"));
        // With no notes, the note switch shows a message and writes no "showNotes" key at all.
        assertFalse(prefs().contains("showNotes"));
        screen.findViewById(R.id.numbers).performClick();
        assertFalse(prefs().getBoolean("showNumbers", true));
        list = loaded(screen);
        // With numbers off, the number view is INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, row(list, 0).verseNumberView.getVisibility());
    }

    @Test
    public void fontSizeIsSavedAndTheChapterReopened() throws Exception {
        GraisseLarche screen = jean(3, 16, "Chap");
        screen.findViewById(R.id.text).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((SeekBar) dialog.findViewById(R.id.jlintegDelivre)).setProgress(8);
        dialog.findViewById(R.id.cancel).performClick();
        // Cancel discards the slider value: no "fontSize" key is written and the chapter is not
        // reopened.
        assertFalse(prefs().contains("fontSize"));
        assertNull(shadowOf(screen).getNextStartedActivity());

        screen.findViewById(R.id.text).performClick();
        dialog = ShadowDialog.getLatestDialog();
        ((SeekBar) dialog.findViewById(R.id.jlintegDelivre)).setProgress(5);
        dialog.findViewById(R.id.ok).performClick();
        assertEquals(5, prefs().getInt("fontSize", 0));
        // OK saves 5 and restarts the chapter with verse 16 kept. The reopened screen reads the
        // saved size as a fontScale of 1.5.
        Intent again = shadowOf(screen).getNextStartedActivity();
        assertEquals(16, again.getIntExtra("Ver", 0));
        GraisseLarche bigger = open(again);
        assertEquals(1.5f, bigger.getResources().getConfiguration().fontScale, 0.001f);
    }

    @Test
    public void searchKeepsTheMatchingVerses() throws Exception {
        GraisseLarche screen = jean(3, 0, "Chap");
        ListView list = loaded(screen);
        MenuItem search = optionsMenu(screen).findItem(R.id.uvaudraLexpi);
        // Expanding the search clears the query, which reloads the chapter, so that load is
        // awaited before typing.
        search.expandActionView();
        // Opening the search field clears the query, which reloads the chapter first.
        loaded(screen);
        ((SearchView) search.getActionView()).setQuery("monde", false);
        // The query is sent without submitting, so the filter runs as the user types. The list
        // variable still refers to the same ListView, so its count is polled directly.
        FreshApp.idleUntil(() -> list.getCount() == 2);
        assertEquals(2, list.getCount());
        assertTrue(row(loaded(screen), 0).verseTextView.getText().toString().startsWith("Car Dieu a tant aimé le monde"));
        ((SearchView) search.getActionView()).setQuery("", false);
        // An empty query brings back all 17 rows.
        FreshApp.idleUntil(() -> list.getCount() == 17);
        assertEquals(17, list.getCount());
    }

    @Test
    public void adAreaFallsBackToTheBackendWebBanner() throws Exception {
        GraisseLarche screen = jean(3, 0, "Chap");
        WebView banner = screen.findViewById(R.id.kcouronnContrib);
        // The banner loads only after some asynchronous work, so the test waits until the WebView
        // has a URL.
        FreshApp.idleUntil(() -> shadowOf(banner).getLastLoadedUrl() != null);
        String url = shadowOf(banner).getLastLoadedUrl();
        assertEquals("http://127.0.0.1:8917/a/bible.louis.segond.gratuit.hors.ligne.banner.html", url);
        assertEquals(View.VISIBLE, banner.getVisibility());
        // A link in the banner leaves the app; a page that fails hides the banner.
        assertTrue(shadowOf(banner).getWebViewClient().shouldOverrideUrlLoading(banner, "https://example.org/"));
        assertEquals("https://example.org/", shadowOf(screen).getNextStartedActivity().getDataString());
        // An error for the page, followed by its finish, leaves the banner INVISIBLE.
        shadowOf(banner).getWebViewClient().onReceivedError(banner, -2, "down", url);
        shadowOf(banner).getWebViewClient().onPageFinished(banner, url);
        assertEquals(View.INVISIBLE, banner.getVisibility());

        // With "noBanner" set, the whole area is GONE and the WebView loads nothing.
        prefs().edit().putBoolean("noBanner", true).apply();
        GraisseLarche quiet = jean(3, 0, "Chap");
        ShadowLooper.idleMainLooper();
        assertEquals(View.GONE, quiet.findViewById(R.id.vpreterNestell).getVisibility());
        assertNull(shadowOf((WebView) quiet.findViewById(R.id.kcouronnContrib)).getLastLoadedUrl());
    }

    @Test
    public void interstitialShowsOnResumeUnlessOpenedFromANotification() throws Exception {
        // Reflection swaps the private fullScreenAd of the singleton for a stub AppOpenAd that
        // records which activity show() was called with.
        Field held = NouveaEncor.class.getDeclaredField("fullScreenAd");
        held.setAccessible(true);
        Activity[] shownOn = new Activity[1];
        held.set(NouveaEncor.sdiscerDegag, new AppOpenAd() {
            public void setFullScreenContentCallback(FullScreenContentCallback callback) {
            }

            public void show(Activity activity) {
                shownOn[0] = activity;
            }
        });
        // A reader opened from "Daily" leaves the ad unshown. The next one, opened from "Chap",
        // shows it on resume, after which the field is null, so the ad is used once.
        jean(3, 16, "Daily");
        assertNull(shownOn[0]);
        GraisseLarche screen = jean(3, 0, "Chap");
        assertEquals(screen, shownOn[0]);
        assertNull(held.get(NouveaEncor.sdiscerDegag));
    }

    @Test
    public void backCountsAndTheTenthOffersTheExitDialog() throws Exception {
        // The count is static and shared, so it is set here. From 8, the back press on the
        // "Remember" screen opens the chapter list, and the next one is the tenth, which brings up
        // the exit dialog.
        GuideDonner.backPressCount = 8;
        GraisseLarche remembered = jean(3, 0, "Remember");
        remembered.onBackPressed();
        Intent chapters = shadowOf(remembered).getNextStartedActivity();
        assertEquals(ChantrSalomon.class.getName(), chapters.getComponent().getClassName());
        assertEquals("Remember", chapters.getStringExtra("iqmoayJourne"));
        assertTrue(remembered.isFinishing());

        GraisseLarche screen = jean(3, 0, "Chap");
        screen.onBackPressed();
        Dialog exit = ShadowDialog.getLatestDialog();
        assertTrue(exit.isShowing());
        exit.findViewById(R.id.no).performClick();
        assertTrue(screen.isFinishing());
        // Answering "no" finishes the screen and resets the count to 0.
        assertEquals(0, GuideDonner.backPressCount);
    }
}
