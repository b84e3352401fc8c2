/*
 * Robolectric tests of the SaccoConside screen, the list of coloured verse marks. Each test starts
 * from markedPsalm231, which writes a colour mark for book 19, chapter 23, verse 1 into the
 * TerriCroyez store and then opens the screen, and reads that verse from row 0. The tests check
 * how the row is drawn and that a click starts GraisseLarche on the same verse. They also check
 * that the row's mark item clears the mark and leaves the empty message. The last test checks that
 * the note dialog restarts the screen, which then shows the saved note.
 */
package bible.louis.segond.gratuit.hors.ligne.aupargouve;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import bible.louis.segond.gratuit.hors.ligne.FreshApp;
import bible.louis.segond.gratuit.hors.ligne.R;
import bible.louis.segond.gratuit.hors.ligne.petrieqxfye.NouveaEncor;
import bible.louis.segond.gratuit.hors.ligne.petrieqxfye.TerriCroyez;
import bible.louis.segond.gratuit.hors.ligne.recommrafrai.PrendraGauche;

import static bible.louis.segond.gratuit.hors.ligne.aupargouve.ListScreens.choose;
import static bible.louis.segond.gratuit.hors.ligne.aupargouve.ListScreens.open;
import static bible.louis.segond.gratuit.hors.ligne.aupargouve.ListScreens.row;
import static bible.louis.segond.gratuit.hors.ligne.aupargouve.ListScreens.shows;
import static bible.louis.segond.gratuit.hors.ligne.aupargouve.ListScreens.verse;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SaccoConsideTest {

    @Rule
    public final FreshApp app = new FreshApp();

    /**
     * Marks Psalm 23:1 in yellow, as the reader's colour sheet stores it, and opens the
     * highlighted list.
     */
    private ActivityController<SaccoConside> markedPsalm231() throws InterruptedException {
        // The verse is addressed by its _id column, read through ListScreens.verse for book 19,
        // chapter 23, verse 1. The colour is passed as the int that yretirerDonnemIdColor gives
        // for the name gladessuSoldat.
        TerriCroyez store = ListScreens.store(RuntimeEnvironment.getApplication());
        store.llempirZamzumm(verse(store, 19, 23, 1, "_id"), NouveaEncor.sdiscerDegag.yretirerDonnemIdColor("gladessuSoldat"));
        // The mark is written before the screen is built, so the list already holds it when the
        // tests read row 0.
        return open(SaccoConside.class);
    }

    @Test
    public void listsMarkedVerseInItsColour() throws InterruptedException {
        SaccoConside screen = markedPsalm231().get();
        // Row 0 carries its PrendraGauche.mpelethiMoyen holder as its view tag, so each text is
        // read from the holder's views instead of by searching the row.
        View row = row(screen, 0);
        PrendraGauche.mpelethiMoyen holder = (PrendraGauche.mpelethiMoyen) row.getTag();
        assertEquals("Psaumes", holder.bookNameView.getText().toString());
        // The chapter view holds the colon ("23:"), while the verse number sits alone in its own
        // view.
        assertEquals("23:", holder.chapterView.getText().toString());
        assertEquals("1", holder.verseNumberView.getText().toString());
        // The background must be a ColorDrawable whose colour equals hcaptifsDiset for the same
        // name, which ties the drawn colour to the name the mark was stored under.
        assertEquals(NouveaEncor.sdiscerDegag.hcaptifsDiset(screen, "gladessuSoldat"),
                ((ColorDrawable) row.getBackground()).getColor());
    }

    @Test
    public void opensMarkedVerse() throws InterruptedException {
        SaccoConside screen = markedPsalm231().get();
        row(screen, 0).performClick();
        // The intent the click started must carry Book 19, Chap 23 and Ver 1, the same ints the
        // mark was written with.
        Intent reader = shadowOf(screen).getNextStartedActivity();
        assertEquals(GraisseLarche.class.getName(), reader.getComponent().getClassName());
        assertEquals(19, reader.getIntExtra("Book", 0));
        assertEquals(23, reader.getIntExtra("Chap", 0));
        assertEquals(1, reader.getIntExtra("Ver", 0));
    }

    @Test
    public void clearingMarkEmptiesList() throws InterruptedException {
        SaccoConside screen = markedPsalm231().get();
        // The item is chosen by R.id.mark on the already marked row; its title must be the
        // ecrimiFaites string.
        MenuItem clear = choose(row(screen, 0), R.id.mark);
        assertEquals(screen.getString(R.string.ecrimiFaites), clear.getTitle().toString());
        // The verse's mark column is read from the screen's own psapproArmee store and must be "0"
        // after the item is chosen.
        assertEquals("0", verse(screen.psapproArmee, 19, 23, 1, "mark"));
        // The cursor count is awaited through FreshApp.idleUntil before the marked_empty message
        // is checked, rather than read straight after the item is chosen.
        FreshApp.idleUntil(() -> ListScreens.cursor(screen.findViewById(R.id.winsenseZcyer)).getCount() == 0);
        assertTrue(shows(screen, R.string.marked_empty));
    }

    @Test
    public void noteDialogComesBackWithMessage() throws InterruptedException {
        // The controller is kept as well as the activity, because the intent the dialog starts is
        // fed back to this same screen through newIntent.
        ActivityController<SaccoConside> controller = markedPsalm231();
        SaccoConside screen = controller.get();
        choose(row(screen, 0), R.id.note);
        // The note dialog is the latest one ShadowDialog recorded; its text field and ok button
        // are then found by id.
        Dialog note = ShadowDialog.getLatestDialog();
        ((EditText) note.findViewById(R.id.icarmeConcoi)).setText("Mon berger");
        note.findViewById(R.id.ok).performClick();
        // Pressing ok starts SaccoConside itself with the int extra iqmoayJourne set to 1.
        Intent back = shadowOf(screen).getNextStartedActivity();
        assertEquals(SaccoConside.class.getName(), back.getComponent().getClassName());
        assertEquals(1, back.getIntExtra("iqmoayJourne", 0));

        // newIntent delivers that intent to the open screen, which must then show the
        // rconnaisCepen message.
        controller.newIntent(back);
        assertTrue(shows(screen, R.string.rconnaisCepen));
        // The note text in row 0's noteView is awaited first, then asserted again on the holder of
        // the current row 0.
        FreshApp.idleUntil(() -> "Mon berger".equals(
                ((PrendraGauche.mpelethiMoyen) row(screen, 0).getTag()).noteView.getText().toString()));
        assertEquals("Mon berger", ((PrendraGauche.mpelethiMoyen) row(screen, 0).getTag()).noteView.getText().toString());
    }
}
