/*
 * Robolectric tests for the IsaacLamert verse-image screen, run under the FreshApp rule. The
 * screen starts in one of two modes: "Random", where it draws a verse from the database, and
 * "Daily", where it shows the verse given in its extras. Every screen is opened through show,
 * which first has ListScreens copy and open the database. The tests check the shown text against
 * the store, what back does for each origin, redrawing on a new background, the share intent for
 * each installed app, the intent that opens the chapter reader, and the web banner the ad chain
 * ends on.
 */
package bible.louis.segond.gratuit.hors.ligne.aupargouve;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import bible.louis.segond.gratuit.hors.ligne.FreshApp;
import bible.louis.segond.gratuit.hors.ligne.GuideDonner;
import bible.louis.segond.gratuit.hors.ligne.HomeActivity;
import bible.louis.segond.gratuit.hors.ligne.R;
import bible.louis.segond.gratuit.hors.ligne.petrieqxfye.TerriCroyez;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class IsaacLamertTest {

    @Rule
    public final FreshApp app = new FreshApp();

    /**
     * Opens the screen over a database already copied and open, as the screens before it leave
     * it on a device.
     */
    private static IsaacLamert show(Intent intent) {
        // setup() takes the screen through create, start and resume, and the tests read its views
        // right after, so the database must be copied and open before the screen is built.
        ListScreens.store(RuntimeEnvironment.getApplication());
        return Robolectric.buildActivity(IsaacLamert.class, intent).setup().get();
    }

    private static IsaacLamert random() {
        // Random mode passes no verse in the extras, so the screen has to pick one from the store
        // itself.
        return show(new Intent(RuntimeEnvironment.getApplication(), IsaacLamert.class).putExtra("iqmoayJourne", "Random"));
    }

    /**
     * The extras HomeActivity sends for a daily verse, here Genesis 1:1.
     */
    private static IsaacLamert daily() {
        // ChapQuant 3 is the chapter count that opensVerseInItsChapter expects back on the reader
        // intent, and imgBg is passed as given.
        return show(new Intent(RuntimeEnvironment.getApplication(), IsaacLamert.class)
                .putExtra("iqmoayJourne", "Daily").putExtra("v_text", "Au commencement")
                .putExtra("b_name", "Genèse").putExtra("v_number", 1).putExtra("c_number", 1)
                .putExtra("b_id", 1).putExtra("ChapQuant", 3).putExtra("imgBg", 2));
    }

    private static String text(IsaacLamert screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void showsRandomVerse() {
        IsaacLamert screen = random();
        // For a reference such as "Genèse 1:1", the last space splits it into the book "Genèse"
        // and "1:1", and split(":") turns that into {"1", "1"}. Cutting at the last space keeps
        // book names that contain spaces whole.
        String reference = text(screen, R.id.hdependeGalile);
        String book = reference.substring(0, reference.lastIndexOf(' '));
        String[] chapterVerse = reference.substring(reference.lastIndexOf(' ') + 1).split(":");
        TerriCroyez store = screen.psapproArmee;
        int bookId = 1;
        // The pattern needs a non-blank start, a space and digits around a colon. The startsWith
        // check catches a book name built from a missing value.
        assertTrue(reference, reference.matches("\\S.* \\d+:\\d+") && !reference.startsWith("null"));
        // The book id is found by name, counting up from 1 until getBookName returns the name
        // shown on screen.
        while (!book.equals(store.getBookName(bookId))) {
            bookId++;
        }
        String verse = store.getVerseText(bookId, Integer.parseInt(chapterVerse[0]), Integer.parseInt(chapterVerse[1]));
        // The verse text is expected on screen wrapped in double quotes.
        assertEquals("\"" + verse + "\"", text(screen, R.id.ulouvragBenaja));
    }

    @Test
    public void showsDailyVerseAndGoesHomeOnBack() {
        // The flag is static, so it is cleared first; the assertTrue below then proves this Daily
        // start set it, not an earlier test.
        GuideDonner.openedFromNotification = false;
        IsaacLamert screen = daily();
        assertEquals("\"Au commencement\"", text(screen, R.id.ulouvragBenaja));
        assertEquals("Genèse 1:1", text(screen, R.id.hdependeGalile));
        assertTrue(GuideDonner.openedFromNotification);

        // Back from a Daily origin should open HomeActivity with origin "After" and finish this
        // screen.
        screen.onBackPressed();
        Intent home = shadowOf(screen).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertEquals("After", home.getStringExtra("iqmoayJourne"));
        assertTrue(screen.isFinishing());

        // Other origins go plainly back.
        IsaacLamert other = random();
        other.onBackPressed();
        // A null next intent shows that back from a Random screen starts no other screen.
        assertNull(shadowOf(other).getNextStartedActivity());
    }

    @Test
    public void newBackgroundDrawsNewVerseInRandomModeOnly() {
        // Only Genesis 1:1 and Psalm 23:1, from books of 3 and 23 chapters, are left to draw.
        ListScreens.store(RuntimeEnvironment.getApplication());
        // The store is prepared first so the database file exists at this path, and it is then
        // edited directly, outside the screen.
        SQLiteDatabase bible = SQLiteDatabase.openDatabase("data/data/bible.louis.segond.gratuit.hors.ligne/databases/bible.db",
                null, SQLiteDatabase.OPEN_READWRITE);
        // The query matches verse as a quoted string. Setting sent = 5 on every other row is what
        // leaves just the two verses drawable.
        bible.execSQL("UPDATE bless SET sent = 5 WHERE NOT ((book = 1 AND chapter = 1 AND verse = '1')"
                + " OR (book = 19 AND chapter = 23 AND verse = '1'))");
        bible.close();
        IsaacLamert screen = random();
        // The old drawable is captured so assertNotSame can show the background object was
        // replaced.
        Drawable before = screen.findViewById(R.id.hvingtseMiser).getBackground();
        String reference = text(screen, R.id.hdependeGalile);
        screen.findViewById(R.id.kminonEgypte).performClick();
        assertNotSame(before, screen.findViewById(R.id.hvingtseMiser).getBackground());
        // Only two verses are left, so a new draw is expected to land on the other one and change
        // the reference.
        assertNotEquals(reference, text(screen, R.id.hdependeGalile));
        assertTrue(text(screen, R.id.ulouvragBenaja).matches("\".+\""));

        // The verse opened from the image is the new one, with its own book's chapter count.
        screen.findViewById(R.id.hdependeGalile).performClick();
        Intent reader = shadowOf(screen).getNextStartedActivity();
        // The count is checked against the store, not a fixed number, so the test passes whichever
        // verse was drawn: 3 for Genesis, 23 for Psalms.
        assertEquals(screen.psapproArmee.getChapterCount(reader.getIntExtra("Book", 0)), reader.getIntExtra("ChapQuant", 0));

        // In Daily mode, the hbrasieDispo click must keep the given verse in place.
        IsaacLamert given = daily();
        given.findViewById(R.id.hbrasieDispo).performClick();
        assertEquals("Genèse 1:1", text(given, R.id.hdependeGalile));
    }

    @Test
    public void sharesImageToWhatsApp() {
        // The WhatsApp package is installed and given a resolve entry for an image/jpeg
        // ACTION_SEND aimed at it, so the screen finds an app that takes the image.
        Application context = RuntimeEnvironment.getApplication();
        ShadowPackageManager packages = shadowOf(context.getPackageManager());
        PackageInfo whatsApp = new PackageInfo();
        whatsApp.packageName = "com.whatsapp";
        packages.installPackage(whatsApp);
        ResolveInfo share = new ResolveInfo();
        share.activityInfo = new ActivityInfo();
        share.activityInfo.packageName = "com.whatsapp";
        share.activityInfo.name = "com.whatsapp.ContactPicker";
        packages.addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("image/jpeg").setPackage("com.whatsapp"), share);

        IsaacLamert screen = daily();
        screen.findViewById(R.id.fjezabeChambr).performClick();
        // The started intent is a chooser; the send intent itself is carried in its EXTRA_INTENT.
        Intent sent = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.whatsapp", sent.getPackage());
        assertEquals("image/jpeg", sent.getType());
        // The shared text starts with the verse, a newline, the reference and another newline.
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).startsWith("Au commencement\nGenèse 1:1\n"));
        Uri image = sent.getParcelableExtra(Intent.EXTRA_STREAM);
        // The image is handed over as a content Uri under the app's FileProvider authority.
        assertEquals("bible.louis.segond.gratuit.hors.ligne.fileprovider", image.getAuthority());

        // No app takes the image for Instagram, which is not installed: the text is shared alone.
        screen.findViewById(R.id.emaonitRouille).performClick();
        sent = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // With no package set, the send is plain text and carries no stream.
        assertNull(sent.getPackage());
        assertEquals("text/plain", sent.getType());
        assertNull(sent.getParcelableExtra(Intent.EXTRA_STREAM));

        // Facebook goes to the first of its apps that is installed.
        PackageInfo messenger = new PackageInfo();
        // Messenger is only installed, with no resolve entry, yet the send is expected to target
        // it.
        messenger.packageName = "com.facebook.orca";
        packages.installPackage(messenger);
        screen.findViewById(R.id.zsommesCtrw).performClick();
        sent = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.facebook.orca", sent.getPackage());
    }

    @Test
    public void opensVerseInItsChapter() {
        IsaacLamert screen = daily();
        screen.findViewById(R.id.ulouvragBenaja).performClick();
        Intent reader = shadowOf(screen).getNextStartedActivity();
        assertEquals(GraisseLarche.class.getName(), reader.getComponent().getClassName());
        assertEquals(1, reader.getIntExtra("Book", 0));
        assertEquals(1, reader.getIntExtra("Chap", 0));
        assertEquals(1, reader.getIntExtra("Ver", 0));
        assertEquals(3, reader.getIntExtra("ChapQuant", 0));
        // Daily is sent as the int 1 alongside the "Daily" string origin; ChapQuant 3 comes
        // straight from the daily() extras.
        assertEquals(1, reader.getIntExtra("Daily", 0));
        assertEquals("Daily", reader.getStringExtra("iqmoayJourne"));
    }

    @Test
    public void adChainEndsOnWebBanner() throws InterruptedException {
        IsaacLamert screen = daily();
        WebView banner = screen.findViewById(R.id.kcouronnContrib);
        // The ad chain moves on asynchronously, so the test polls until the banner has loaded some
        // URL, then checks which page it was.
        FreshApp.idleUntil(() -> shadowOf(banner).getLastLoadedUrl() != null);
        assertEquals(android.view.View.VISIBLE, banner.getVisibility());
        assertEquals("http://127.0.0.1:8917/a/bible.louis.segond.gratuit.hors.ligne.banner.html",
                shadowOf(banner).getLastLoadedUrl());
    }
}
