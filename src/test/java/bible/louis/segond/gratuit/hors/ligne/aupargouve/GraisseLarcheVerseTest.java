/*
 * Robolectric tests of the per-verse menu in the reader, each on chapter 3 of book 43 with the row
 * at position 15, which is verse 16. menu() taps a row's menu button, finds the latest AlertDialog
 * and scans its MenuItem list for an id. choose() clicks the item that menu() found, and title()
 * reads that item's label. stored() checks the result in the content provider under "favs", "high"
 * or "nots", and clip() reads the clipboard. Each step reloads the rows before the next menu
 * opens, because marks and notes change how the rows are drawn.
 */
package bible.louis.segond.gratuit.hors.ligne.aupargouve;

import android.Manifest;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.speech.tts.TextToSpeech;
import android.view.MenuItem;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.util.List;
import java.util.concurrent.TimeUnit;

import bible.louis.segond.gratuit.hors.ligne.FreshApp;
import bible.louis.segond.gratuit.hors.ligne.R;

import static bible.louis.segond.gratuit.hors.ligne.aupargouve.GraisseLarcheTest.background;
import static bible.louis.segond.gratuit.hors.ligne.aupargouve.GraisseLarcheTest.loaded;
import static bible.louis.segond.gratuit.hors.ligne.aupargouve.GraisseLarcheTest.reader;
import static bible.louis.segond.gratuit.hors.ligne.aupargouve.GraisseLarcheTest.row;
import static bible.louis.segond.gratuit.hors.ligne.aupargouve.GraisseLarcheTest.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The reader's verse menu, opened from a verse's overflow icon as a user does. */
@RunWith(RobolectricTestRunner.class)
public class GraisseLarcheVerseTest {

    @Rule
    public final FreshApp app = new FreshApp();

    /**
     * The order matters: colour i is mark i + 1, so "gray" is mark 1 and "yellow", at index 5, is
     * mark 6. The ids are looked up by name with getIdentifier.
     */
    private static final String[] COLOURS = {"gray", "blue", "pink", "skyblue", "marineblue", "yellow", "orange", "violet", "green", "brown"};

    /** Opens the menu of the verse at position; the index of the shown item with id, or -1. */
    static int menu(ListView list, int position, int id) {
        row(list, position).menuButton.performClick();
        ShadowLooper.idleMainLooper();
        ListView items = ShadowAlertDialog.getLatestAlertDialog().getListView();
        // The dialog's adapter is assumed to hold MenuItem objects. Only items that are shown are
        // found, which lets the tests check that some items are left out.
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            if (((MenuItem) items.getAdapter().getItem(i)).getItemId() == id) {
                return i;
            }
        }
        return -1;
    }

    static String title(ListView list, int position, int id) {
        int index = menu(list, position, id);
        // title() opens the menu again. If the id is not shown, the index is -1 and getItem fails.
        return ((MenuItem) ShadowAlertDialog.getLatestAlertDialog().getListView().getAdapter().getItem(index)).getTitle().toString();
    }

    static void choose(ListView list, int position, int id) {
        int index = menu(list, position, id);
        assertTrue(index >= 0);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog().getListView()).performItemClick(index);
        ShadowLooper.idleMainLooper();
    }

    /** The provider's row count under path, e.g. "favs", and the first row's mark. */
    static int[] stored(String path) {
        try (Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(Uri.parse("content://bible.louis.segond.gratuit.hors.ligne/" + path), null, null, null, null)) {
            // The second value is the "mark" column of the first row, or -1 when the cursor is
            // empty. try-with-resources closes the cursor.
            return new int[]{cursor.getCount(), cursor.moveToFirst() ? cursor.getInt(cursor.getColumnIndexOrThrow("mark")) : -1};
        }
    }

    static String clip(Context context) {
        // getPrimaryClip is dereferenced directly, so this expects something to have been copied.
        return ((ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString();
    }

    private static GraisseLarche open() {
        return GraisseLarcheTest.jean(3, 0, "Chap");
    }

    @Test
    public void favouriteAddsAndRemovesTheVerse() throws Exception {
        GraisseLarche screen = open();
        ListView list = loaded(screen);
        choose(list, 15, R.id.fav);
        assertTrue(shown(screen, "Verset ajouté aux favoris"));
        assertEquals(1, stored("favs")[0]);
        list = loaded(screen);
        // A favourite verse is drawn in italic, and its menu item then offers removal instead.
        assertEquals(Typeface.ITALIC, row(list, 15).verseTextView.getTypeface().getStyle());
        assertEquals("Retirer des favoris", title(list, 15, R.id.fav));
        choose(list, 15, R.id.fav);
        assertTrue(shown(screen, "Verset retiré des favoris"));
        assertEquals(0, stored("favs")[0]);
    }

    @Test
    public void highlightInEachColourAndClear() throws Exception {
        GraisseLarche screen = open();
        for (int i = 0; i < COLOURS.length; i++) {
            ListView list = loaded(screen);
            choose(list, 15, R.id.mark);
            Dialog sheet = ShadowDialog.getLatestDialog();
            assertTrue(sheet.isShowing());
            sheet.findViewById(screen.getResources().getIdentifier(COLOURS[i], "id", screen.getPackageName())).performClick();
            // Each round clears its mark before the next one, so the provider holds exactly one
            // highlight with mark i + 1 during the round and none after it.
            assertEquals(1, stored("high")[0]);
            assertEquals(i + 1, stored("high")[1]);
            list = loaded(screen);
            // The expected colour comes from the screen's own mapping of mark i + 1 to a colour
            // name and then to a colour.
            assertEquals(screen.bdyfsrPrefera.hcaptifsDiset(screen, screen.bdyfsrPrefera.getMarkColorName(i + 1)), background(list.getChildAt(15)));
            assertEquals(screen.getString(R.string.ecrimiFaites), title(list, 15, R.id.mark));
            choose(list, 15, R.id.mark);
            assertTrue(shown(screen, "Surlignage retiré"));
            assertEquals(0, stored("high")[0]);
        }
    }

    @Test
    public void theMenuClearsTheMarkOfItsVerseAfterTheRowsAreBoundAgain() throws Exception {
        GraisseLarche screen = open();
        choose(loaded(screen), 15, R.id.mark);
        ShadowDialog.getLatestDialog().findViewById(R.id.yellow).performClick();
        ListView list = loaded(screen);
        // The item index is taken before the rows are bound again, to check that the click still
        // acts on verse 16 and not on whatever row the views now show.
        int index = menu(list, 15, R.id.mark);
        // A reload binds the rows again while the menu is open; the last row, John 3:17, is not marked.
        ((BaseAdapter) list.getAdapter()).notifyDataSetChanged();
        GraisseLarcheTest.laidOut(list, 40000);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog().getListView()).performItemClick(index);
        ShadowLooper.idleMainLooper();
        assertTrue(shown(screen, "Surlignage retiré"));
        assertEquals(0, stored("high")[0]);
    }

    @Test
    public void noteIsSavedShownAndDeletedWithAConfirmation() throws Exception {
        // The controller is kept so that the intents the reader sends back to itself can be
        // delivered with newIntent.
        ActivityController<GraisseLarche> controller = Robolectric.buildActivity(GraisseLarche.class, GraisseLarcheTest.installed(reader(43, 3, 3, "Jean", 0, "Chap"))).setup();
        GraisseLarche screen = controller.get();
        ListView list = loaded(screen);
        choose(list, 15, R.id.note);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Jean", ((TextView) dialog.findViewById(R.id.vdnwkuYcgmq)).getText().toString());
        // A note that does not exist yet cannot be deleted, so the delete button starts disabled.
        assertFalse(dialog.findViewById(R.id.delete).isEnabled());
        // Blank text saves nothing.
        ((EditText) dialog.findViewById(R.id.icarmeConcoi)).setText("   ");
        dialog.findViewById(R.id.ok).performClick();
        assertEquals(0, stored("nots")[0]);
        assertNull(shadowOf(screen).getNextStartedActivity());

        choose(list, 15, R.id.note);
        dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.icarmeConcoi)).setText("à relire");
        dialog.findViewById(R.id.ok).performClick();
        assertEquals(1, stored("nots")[0]);
        Intent saved = shadowOf(screen).getNextStartedActivity();
        // Here "iqmoayJourne" carries an int code: 1 after a save and 2 after a delete, each with
        // REORDER_TO_FRONT back to this reader.
        assertEquals(1, saved.getIntExtra("iqmoayJourne", 0));
        assertEquals(16, saved.getIntExtra("Ver", 0));
        assertTrue((saved.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0);
        controller.newIntent(saved);
        // The clock is advanced 300 ms so the delayed work posted for the new intent runs before
        // the message is looked for.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        assertTrue(shown(screen, "Note enregistrée"));
        list = loaded(screen);
        assertEquals(View.VISIBLE, row(list, 15).noteView.getVisibility());
        assertEquals("à relire", row(list, 15).noteView.getText().toString());
        assertEquals("Modifier la note", title(list, 15, R.id.note));
        // Item id 7777 copies the note text to the clipboard.
        choose(list, 15, 7777);
        assertEquals("à relire", clip(screen));

        // A tap on the note line opens it again, with its date, ready to delete.
        row(list, 15).noteView.performClick();
        dialog = ShadowDialog.getLatestDialog();
        assertEquals("à relire", ((EditText) dialog.findViewById(R.id.icarmeConcoi)).getText().toString());
        // The date line of a saved note starts with "(".
        assertTrue(((TextView) dialog.findViewById(R.id.icourageTheatr)).getText().toString().startsWith("("));
        dialog.findViewById(R.id.delete).performClick();
        assertEquals(0, stored("nots")[0]);
        Intent deleted = shadowOf(screen).getNextStartedActivity();
        assertEquals(2, deleted.getIntExtra("iqmoayJourne", 0));
        controller.newIntent(deleted);
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        assertTrue(shown(screen, "Note supprimée"));
    }

    @Test
    public void copyAndShareTheVerse() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        GraisseLarche screen = open();
        ListView list = loaded(screen);
        choose(list, 15, R.id.copy);
        // The copied verse starts with its text and contains the "Jean 3:16" reference.
        assertTrue(clip(screen).startsWith("Car Dieu") && clip(screen).contains("Jean 3:16"));
        assertTrue(shown(screen, "Verset copié"));
        choose(list, 15, R.id.copycom);
        assertTrue(clip(screen).startsWith("Ce verset résume"));
        // A verse without commentary offers no commentary copy, and WhatsApp needs the app.
        assertEquals(-1, menu(list, 14, R.id.copycom));
        assertEquals(-1, menu(list, 15, R.id.whats));

        choose(list, 15, R.id.share);
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        // Sharing goes through a chooser, and the plain-text intent is wrapped in its
        // EXTRA_INTENT.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", share.getType());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("Jean 3:16"));

        PackageInfo whatsApp = new PackageInfo();
        whatsApp.packageName = "com.whatsapp";
        shadowOf(context.getPackageManager()).installPackage(whatsApp);
        choose(list, 15, R.id.whats);
        Intent whats = shadowOf(screen).getNextStartedActivity();
        assertEquals("com.whatsapp", whats.getPackage());
        assertTrue(whats.getStringExtra(Intent.EXTRA_TEXT).contains("Jean 3:16"));

        // Sharing as an image opens IsaacLamert with the book, verse number and a "Verse" origin.
        choose(list, 15, R.id.share_as_img);
        Intent image = shadowOf(screen).getNextStartedActivity();
        assertEquals(IsaacLamert.class.getName(), image.getComponent().getClassName());
        assertEquals("Jean", image.getStringExtra("b_name"));
        assertEquals(16, image.getIntExtra("v_number", 0));
        assertEquals("Verse", image.getStringExtra("iqmoayJourne"));

        // The Facebook SDK's init provider and the INTERNET permission are set up first. The share
        // then starts FacebookActivity with a quote that begins with the verse and ends with its
        // reference.
        Robolectric.setupContentProvider(com.facebook.internal.FacebookInitProvider.class);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET);
        choose(list, 15, R.id.face);
        Intent facebook = shadowOf(screen).getNextStartedActivity();
        assertEquals("com.facebook.FacebookActivity", facebook.getComponent().getClassName());
        String quote = facebook.getBundleExtra("com.facebook.platform.protocol.METHOD_ARGS").getBundle("params").getString("quote");
        assertTrue(quote.startsWith("Car Dieu") && quote.endsWith("Jean 3:16"));
    }

    @Test
    public void listensToOneVerse() throws Exception {
        GraisseLarche screen = open();
        choose(loaded(screen), 0, R.id.listen);
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        List<String> spoken = shadowOf(tts).getSpokenTextList();
        // The header for a single verse adds the verse number, giving "Jean 3 1" for row 0.
        assertEquals("Jean 3 1", spoken.get(0));
        assertEquals("Jésus et Nicodème", spoken.get(1));
        assertTrue(spoken.get(2).startsWith("Mais il y eut un homme"));
    }
}
