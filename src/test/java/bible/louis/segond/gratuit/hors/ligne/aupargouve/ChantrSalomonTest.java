/*
 * Tests ChantrSalomon, a chapter grid built from an intent carrying the book id, the book name and
 * the "iqmoayJourne" origin. It checks that a chapter opens GraisseLarche and is marked when the
 * screen comes back, that the title's book dialog restarts the screen on another book, and how
 * back depends on the origin. The package-level helpers build that intent and wait for the grid to
 * fill.
 */
package bible.louis.segond.gratuit.hors.ligne.aupargouve;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.widget.GridView;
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
import bible.louis.segond.gratuit.hors.ligne.HomeActivity;
import bible.louis.segond.gratuit.hors.ligne.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ChantrSalomonTest {

    @Rule
    public final FreshApp app = new FreshApp();

    /**
     * Package-private so other tests in this package can build the same intent; the intent is
     * passed through GraisseLarcheTest.installed before it is returned.
     */
    static Intent chapters(int book, String name, String origin) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChantrSalomon.class);
        intent.putExtra("Book", book);
        intent.putExtra("BookName", name);
        intent.putExtra("iqmoayJourne", origin);
        return GraisseLarcheTest.installed(intent);
    }

    /**
     * Idles until at least one chapter shows, for at most ten seconds, before the grid is handed
     * to GraisseLarcheTest.laidOut.
     */
    static GridView loaded(ChantrSalomon screen) throws InterruptedException {
        GridView grid = screen.findViewById(R.id.qbriseSante);
        FreshApp.idleUntil(() -> grid.getCount() > 0);
        return GraisseLarcheTest.laidOut(grid, 4000);
    }

    @Test
    public void aChapterOpensInTheReaderAndIsMarkedOnReturn() throws Exception {
        ActivityController<ChantrSalomon> controller = Robolectric.buildActivity(ChantrSalomon.class, chapters(1, "Genèse", "Main")).setup();
        ChantrSalomon screen = controller.get();
        GridView grid = loaded(screen);
        // Genèse has 3 chapters here; clicking position 2 opens chapter 3, the position plus one,
        // with the count of 3 as ChapQuant and origin "Chap".
        assertEquals(3, grid.getCount());
        shadowOf(grid).performItemClick(2);
        Intent reader = shadowOf(screen).getNextStartedActivity();
        assertEquals(GraisseLarche.class.getName(), reader.getComponent().getClassName());
        assertEquals(1, reader.getIntExtra("Book", 0));
        assertEquals(3, reader.getIntExtra("Chap", 0));
        assertEquals(3, reader.getIntExtra("ChapQuant", 0));
        assertEquals("Genèse", reader.getStringExtra("BookName"));
        assertEquals("Chap", reader.getStringExtra("iqmoayJourne"));

        // Coming back, the screen rebuilds itself with chapter 3 marked.
        controller.pause().stop().restart();
        // Restarting after the reader makes the screen finish and start a copy of itself; that
        // intent builds the new screen, which checks position 2, the chapter last opened.
        assertTrue(screen.isFinishing());
        ChantrSalomon again = Robolectric.buildActivity(ChantrSalomon.class, shadowOf(screen).getNextStartedActivity()).setup().get();
        grid = loaded(again);
        assertEquals(2, grid.getCheckedItemPosition());
    }

    @Test
    public void theTitleDialogSwitchesToAnotherBook() throws Exception {
        ChantrSalomon screen = Robolectric.buildActivity(ChantrSalomon.class, chapters(1, "Genèse", "Main")).setup().get();
        // The title sits in the action bar's custom view and shows the book name from the intent.
        TextView title = screen.getSupportActionBar().getCustomView().findViewById(R.id.johmztToujo);
        assertEquals("Genèse", title.getText().toString());
        title.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The dialog lists all 66 books with book 1 checked at position 0; picking position 1
        // starts ChantrSalomon for book 2, Exode, in a new task, stores 2 as lastBook and
        // dismisses the dialog.
        GridView books = GraisseLarcheTest.laidOut(dialog.findViewById(R.id.oquontPoseron), 9000);
        assertEquals(66, books.getCount());
        assertEquals(0, books.getCheckedItemPosition());
        shadowOf(books).performItemClick(1);
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(ChantrSalomon.class.getName(), next.getComponent().getClassName());
        assertEquals(2, next.getIntExtra("Book", 0));
        assertEquals("Exode", next.getStringExtra("BookName"));
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertEquals(2, RuntimeEnvironment.getApplication().getSharedPreferences("BiblePreferences", Context.MODE_PRIVATE).getInt("lastBook", 0));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void backInRememberModeGoesHomeAndOtherwiseJustBack() throws Exception {
        // With origin "Remember", back starts HomeActivity carrying that origin and finishes; with
        // "Main" it only finishes and starts nothing.
        ChantrSalomon remembered = Robolectric.buildActivity(ChantrSalomon.class, chapters(43, "Jean", "Remember")).setup().get();
        remembered.onBackPressed();
        Intent home = shadowOf(remembered).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertEquals("Remember", home.getStringExtra("iqmoayJourne"));
        assertTrue(remembered.isFinishing());

        ChantrSalomon browsed = Robolectric.buildActivity(ChantrSalomon.class, chapters(43, "Jean", "Main")).setup().get();
        browsed.onBackPressed();
        assertNull(shadowOf(browsed).getNextStartedActivity());
        assertTrue(browsed.isFinishing());

        // Without extras the screen stays empty instead of failing.
        ChantrSalomon bare = Robolectric.buildActivity(ChantrSalomon.class).setup().get();
        // setup() returning without an exception is part of this check; the grid then holds no
        // chapters.
        assertEquals(0, ((GridView) bare.findViewById(R.id.qbriseSante)).getCount());
    }
}
