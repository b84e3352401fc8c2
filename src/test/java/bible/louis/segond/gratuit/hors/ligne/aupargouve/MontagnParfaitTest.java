/*
 * Robolectric tests of the MontagnParfait notes list, built on the ListScreens helpers. A note on
 * John 3:16 (book 43) is saved in the store before the screen starts, and rows are read through
 * their PrendraGauche.mpelethiMoyen holders. The tests cover how a row looks, the reader intent a
 * tap sends, the verse-menu actions reached by long press, the note dialog's delete with its
 * confirmation, and the empty list. Menu actions are checked both in the database, through
 * ListScreens.verse, and by polling for the message with shows.
 */
package bible.louis.segond.gratuit.hors.ligne.aupargouve;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import bible.louis.segond.gratuit.hors.ligne.FreshApp;
import bible.louis.segond.gratuit.hors.ligne.R;
import bible.louis.segond.gratuit.hors.ligne.petrieqxfye.TerriCroyez;
import bible.louis.segond.gratuit.hors.ligne.recommrafrai.PrendraGauche;

import static bible.louis.segond.gratuit.hors.ligne.aupargouve.ListScreens.choose;
import static bible.louis.segond.gratuit.hors.ligne.aupargouve.ListScreens.open;
import static bible.louis.segond.gratuit.hors.ligne.aupargouve.ListScreens.row;
import static bible.louis.segond.gratuit.hors.ligne.aupargouve.ListScreens.shows;
import static bible.louis.segond.gratuit.hors.ligne.aupargouve.ListScreens.verse;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MontagnParfaitTest {

    @Rule
    public final FreshApp app = new FreshApp();

    /**
     * Stores a note on John 3:16 and opens the notes list.
     */
    private ActivityController<MontagnParfait> notesWithJohn316() throws InterruptedException {
        // The note is saved before open, so the loader's first cursor already holds the row.
        ListScreens.store(RuntimeEnvironment.getApplication()).saveNote(43, 3, 16, "à relire");
        return open(MontagnParfait.class);
    }

    @Test
    public void listsNotes() throws InterruptedException {
        MontagnParfait screen = notesWithJohn316().get();
        // Cursor row 0 is list position 1, just below the header.
        View row = row(screen, 0);
        PrendraGauche.mpelethiMoyen holder = (PrendraGauche.mpelethiMoyen) row.getTag();
        assertTrue(holder.verseTextView.getText().toString().startsWith("Car Dieu a tant aimé le monde"));
        assertEquals("Jean", holder.bookNameView.getText().toString());
        assertEquals("3:", holder.chapterView.getText().toString());
        assertEquals("16", holder.verseNumberView.getText().toString());
        // The note is shown wrapped in double quotes.
        assertEquals("\"à relire\"", holder.noteView.getText().toString());
        String date = ((TextView) row.findViewById(R.id.icourageTheatr)).getText().toString();
        // The date depends on when the note was saved, so only its shape is matched: two-digit day
        // and month, a four-digit year and hour:minute, in parentheses.
        assertTrue(date, date.matches("\\(\\d\\d/\\d\\d/\\d{4} \\d\\d:\\d\\d\\)"));
    }

    @Test
    public void opensNotedVerse() throws InterruptedException {
        MontagnParfait screen = notesWithJohn316().get();
        row(screen, 0).performClick();
        Intent reader = shadowOf(screen).getNextStartedActivity();
        assertEquals(GraisseLarche.class.getName(), reader.getComponent().getClassName());
        assertEquals(43, reader.getIntExtra("Book", 0));
        assertEquals(3, reader.getIntExtra("Chap", 0));
        assertEquals(16, reader.getIntExtra("Ver", 0));
        // Rows open the reader with the "Note" origin.
        assertEquals("Note", reader.getStringExtra("iqmoayJourne"));
    }

    @Test
    public void verseActionsFromNotes() throws InterruptedException {
        MontagnParfait screen = notesWithJohn316().get();
        TerriCroyez store = screen.psapproArmee;

        // The notes list offers no reading aloud.
        assertNull(choose(row(screen, 0), R.id.listen));

        // V1: a favourite shows in italics after the reload.
        choose(row(screen, 0), R.id.fav);
        // Marking a favourite stores "1" in the bis column.
        assertEquals("1", verse(store, 43, 3, 16, "bis"));
        assertTrue(shows(screen, R.string.agermerFeras));
        // The list reloads on its own thread, so the row's style is polled first and then
        // asserted.
        FreshApp.idleUntil(() -> italic(row(screen, 0)));
        assertTrue(italic(row(screen, 0)));

        // V2: green from the colour sheet marks the verse.
        choose(row(screen, 0), R.id.mark);
        // The colour sheet is the latest dialog; its green choice stores "9" in the mark column.
        ShadowDialog.getLatestDialog().findViewById(R.id.green).performClick();
        assertEquals("9", verse(store, 43, 3, 16, "mark"));
        assertTrue(shows(screen, R.string.tsxtqfCadet));

        // V4: the verse shared as text, then as an image on the verse screen.
        choose(row(screen, 0), R.id.share);
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", send.getType());
        // The reference "Jean 3:16" sits between newlines in the shared text.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("\nJean 3:16\n"));
        choose(row(screen, 0), R.id.share_as_img);
        Intent image = shadowOf(screen).getNextStartedActivity();
        assertEquals(IsaacLamert.class.getName(), image.getComponent().getClassName());
        assertEquals("Jean", image.getStringExtra("b_name"));
        assertEquals(16, image.getIntExtra("v_number", 0));
        assertEquals(43, image.getIntExtra("b_id", 0));
        // Sharing as an image opens IsaacLamert with the "Verse" origin and the verse in its
        // extras.
        assertEquals("Verse", image.getStringExtra("iqmoayJourne"));

        // V4: the row's share button opens Facebook's share dialog.
        Robolectric.setupContentProvider(com.facebook.internal.FacebookInitProvider.class);
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET);
        ((PrendraGauche.mpelethiMoyen) row(screen, 0).getTag()).shareButton.performClick();
        // With the SDK's init provider set up and INTERNET granted, the row's share button starts
        // FacebookActivity.
        Intent facebook = shadowOf(screen).getNextStartedActivity();
        assertEquals("com.facebook.FacebookActivity", facebook.getComponent().getClassName());
    }

    @Test
    public void confirmsNoteEdit() throws InterruptedException {
        ActivityController<MontagnParfait> controller = notesWithJohn316();
        MontagnParfait screen = controller.get();

        // V3 with maxim 2: deleting the note brings the notes list back with origin 2.
        choose(row(screen, 0), R.id.note);
        // The note dialog is the latest dialog shown.
        Dialog note = ShadowDialog.getLatestDialog();
        note.findViewById(R.id.delete).performClick();
        assertNull(screen.psapproArmee.getNote(43, 3, 16));
        Intent back = shadowOf(screen).getNextStartedActivity();
        assertEquals(MontagnParfait.class.getName(), back.getComponent().getClassName());
        // After the delete, the notes list is started again with origin 2, passed as an int and
        // not as a string.
        assertEquals(2, back.getIntExtra("iqmoayJourne", 0));

        // A text origin is no confirmation.
        controller.newIntent(new Intent(screen, MontagnParfait.class).putExtra("iqmoayJourne", "ModalNotes"));
        // A string origin is not the int 2, so no confirmation appears; shows keeps polling the
        // window before it returns false.
        assertFalse(shows(screen, R.string.vithamarMisera));

        controller.newIntent(back);
        // Replaying the intent from the delete brings up the confirmation. The list is then polled
        // until its cursor is empty, since its only note is gone.
        assertTrue(shows(screen, R.string.vithamarMisera));
        FreshApp.idleUntil(() -> ListScreens.cursor(screen.findViewById(R.id.winsenseZcyer)).getCount() == 0);
    }

    @Test
    public void emptyListSaysSo() throws InterruptedException {
        MontagnParfait screen = open(MontagnParfait.class).get();
        assertTrue(shows(screen, R.string.rdimpoEmpeche));
        TextView title = screen.findViewById(R.id.johmztToujo);
        // With no notes, the title shows ebanliInintel.
        assertEquals(screen.getString(R.string.ebanliInintel), title.getText().toString());
    }

    private static boolean italic(View row) {
        Typeface typeface = ((PrendraGauche.mpelethiMoyen) row.getTag()).verseTextView.getTypeface();
        // A null typeface counts as not italic. The bit test also accepts bold italic.
        return typeface != null && (typeface.getStyle() & Typeface.ITALIC) != 0;
    }
}
