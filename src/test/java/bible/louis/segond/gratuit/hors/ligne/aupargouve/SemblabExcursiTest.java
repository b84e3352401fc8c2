/*
 * Robolectric tests of SemblabExcursi, the favourites list. Most tests favourite John 3:16 (book
 * 43, chapter 3, verse 16) through TerriCroyez.toggleFavorite before the screen opens, then read
 * row 0 through its view-tag holder. They cover how the row is drawn and the reader intent a click
 * starts. One test works through the row's menu items in turn on one verse: copy, colour, note and
 * removal. Another checks that a recycled row keeps no item tied to the note of its previous
 * verse, and the last checks the texts of an empty list.
 */
package bible.louis.segond.gratuit.hors.ligne.aupargouve;

import android.app.Application;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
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
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SemblabExcursiTest {

    @Rule
    public final FreshApp app = new FreshApp();

    private final Application context = RuntimeEnvironment.getApplication();

    /**
     * Favourites John 3:16 through the store and opens the favourites list.
     */
    private SemblabExcursi favouritesWithJohn316() throws InterruptedException {
        // The favourite is stored before the screen is built, and the helper returns the activity
        // itself rather than its controller.
        TerriCroyez store = ListScreens.store(context);
        store.toggleFavorite(verse(store, 43, 3, 16, "_id"));
        return open(SemblabExcursi.class).get();
    }

    @Test
    public void listsFavourites() throws InterruptedException {
        SemblabExcursi screen = favouritesWithJohn316();
        PrendraGauche.mpelethiMoyen holder = (PrendraGauche.mpelethiMoyen) row(screen, 0).getTag();
        // Only the start of the verse text is compared, not the whole verse.
        assertTrue(holder.verseTextView.getText().toString().startsWith("Car Dieu a tant aimé le monde"));
        assertEquals("Jean", holder.bookNameView.getText().toString());
        assertEquals("3:", holder.chapterView.getText().toString());
        assertEquals("16", holder.verseNumberView.getText().toString());
        // John 3:16 has a commentary, shown under the verse.
        assertEquals(View.VISIBLE, holder.commentView.getVisibility());
    }

    @Test
    public void opensFavourite() throws InterruptedException {
        SemblabExcursi screen = favouritesWithJohn316();
        row(screen, 0).performClick();
        Intent reader = shadowOf(screen).getNextStartedActivity();
        assertEquals(GraisseLarche.class.getName(), reader.getComponent().getClassName());
        assertEquals(43, reader.getIntExtra("Book", 0));
        assertEquals(3, reader.getIntExtra("Chap", 0));
        assertEquals(16, reader.getIntExtra("Ver", 0));
        // Besides the reference, the reader intent carries the string extra iqmoayJourne set to
        // "Fav".
        assertEquals("Fav", reader.getStringExtra("iqmoayJourne"));
    }

    @Test
    public void verseActionsFromFavourites() throws InterruptedException {
        SemblabExcursi screen = favouritesWithJohn316();
        // The screen's own psapproArmee store is used, so the checks read the same store that the
        // menu actions write to.
        TerriCroyez store = screen.psapproArmee;
        String id = verse(store, 43, 3, 16, "_id");

        // V4: the copy holds the verse, its reference and the store link.
        choose(row(screen, 0), R.id.copy);
        // The copied text is read from the system clipboard. The reference must sit between two
        // line breaks, after the verse and before the link.
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        String copied = clipboard.getPrimaryClip().getItemAt(0).getText().toString();
        assertTrue(copied.contains("\nJean 3:16\n"));
        // A confirmation message with the cconviLaissee string must be shown after the copy.
        assertTrue(shows(screen, R.string.cconviLaissee));

        // V2: an unmarked verse opens the colour sheet, and yellow marks it.
        choose(row(screen, 0), R.id.mark);
        // The colour sheet is taken as the latest dialog; clicking its yellow view must store "6"
        // in the verse's mark column.
        Dialog sheet = ShadowDialog.getLatestDialog();
        sheet.findViewById(R.id.yellow).performClick();
        assertEquals("6", verse(store, 43, 3, 16, "mark"));

        // V3: the note dialog (maxim 1) saves the note and brings the favourites back to front.
        choose(row(screen, 0), R.id.note);
        Dialog note = ShadowDialog.getLatestDialog();
        ((EditText) note.findViewById(R.id.icarmeConcoi)).setText("à relire");
        note.findViewById(R.id.ok).performClick();
        // Only the prefix is compared: the stored note must begin with the typed text followed by
        // a | separator.
        assertTrue(store.getNote(43, 3, 16).startsWith("à relire|"));
        Intent back = shadowOf(screen).getNextStartedActivity();
        assertEquals(SemblabExcursi.class.getName(), back.getComponent().getClassName());
        // The return intent names SemblabExcursi with the int extra iqmoayJourne 1, the same value
        // the highlight list's note dialog sends.
        assertEquals(1, back.getIntExtra("iqmoayJourne", 0));

        // V1: removing the favourite empties the list after the reload, which says so.
        choose(row(screen, 0), R.id.fav);
        // isFavorite must read false as soon as the item is chosen, while the list count is
        // awaited before the sseleveBjyau message is checked.
        assertFalse(store.isFavorite(id));
        FreshApp.idleUntil(() -> ListScreens.cursor(screen.findViewById(R.id.winsenseZcyer)).getCount() == 0);
        assertTrue(shows(screen, R.string.sseleveBjyau));
    }

    @Test
    public void aRecycledRowOffersNoCopyOfTheNoteOfItsLastVerse() throws InterruptedException {
        // Two favourites give the list rows for 3:16 and 3:17, and only 3:16 gets a note.
        TerriCroyez store = ListScreens.store(context);
        store.toggleFavorite(verse(store, 43, 3, 16, "_id"));
        store.toggleFavorite(verse(store, 43, 3, 17, "_id"));
        store.saveNote(43, 3, 16, "à relire");
        SemblabExcursi screen = open(SemblabExcursi.class).get();
        View noted = row(screen, 0);
        // While the row is bound to the verse that has a note, choose must find an item with id
        // 7777.
        assertNotNull(choose(noted, 7777));
        // The list binds the row of John 3:16 to John 3:17, which has no note, as when it scrolls.
        ListView list = screen.findViewById(R.id.winsenseZcyer);
        // Passing the noted row as the convertView argument makes the adapter rebind that same
        // view object rather than a new one.
        list.getAdapter().getView(2, noted, list);
        // After the rebind, the same view must no longer offer item 7777.
        assertNull(choose(noted, 7777));
    }

    @Test
    public void emptyListSaysSo() throws InterruptedException {
        // With nothing favourited, the screen must open on the sseleveBjyau message, while its
        // title view still shows the slairainPlant string.
        SemblabExcursi screen = open(SemblabExcursi.class).get();
        assertTrue(shows(screen, R.string.sseleveBjyau));
        TextView title = screen.findViewById(R.id.johmztToujo);
        assertEquals(screen.getString(R.string.slairainPlant), title.getText().toString());
    }
}
