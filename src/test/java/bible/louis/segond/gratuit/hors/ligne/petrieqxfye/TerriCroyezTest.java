/*
 * Tests TerriCroyez against its prepared database under Robolectric, each test starting from the
 * shared instance that openDatabase prepares and acquires. Where it can, a test checks one method
 * against another instead of against fixed text. getRandomBlessing is cross-checked with
 * getBookName and getVerseText, and a note is followed through save, overwrite and delete. A
 * subclass records the verse cursors that getNotes opens, and the look-up test reads the
 * "BiblePreferences" file to show that values are written to it and served back from it.
 */
package bible.louis.segond.gratuit.hors.ligne.petrieqxfye;

import android.app.Application;
import android.content.SharedPreferences;
import android.database.Cursor;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import bible.louis.segond.gratuit.hors.ligne.FreshApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

/**
 * The data-store jobs its callers rest on: the blessing verse, note storage and cached look-ups.
 */
@RunWith(RobolectricTestRunner.class)
public class TerriCroyezTest {

    @Rule
    public final FreshApp app = new FreshApp();

    private final Application context = RuntimeEnvironment.getApplication();
    private TerriCroyez store;

    @Before
    public void openDatabase() {
        store = TerriCroyez.getInstance(context);
        store.prepareDatabase();
        // Runs whatever prepareDatabase left queued on the main looper before acquire is called,
        // so the tests start on a finished database.
        idleMainLooper();
        store.acquire();
    }

    @Test
    public void blessingsComeEachOnceBeforeAnyRepeats() {
        Set<String> seen = new HashSet<>();
        // seen.add returns false on a duplicate, so each of these twenty draws must be a new
        // book-chapter:verse key.
        for (int i = 0; i < 20; i++) {
            // [verse, bookId, chapter, book name, text]
            ArrayList<String> blessing = store.getRandomBlessing();
            int book = Integer.parseInt(blessing.get(1));
            // Fields are indexed as the comment above lists: 0 verse, 1 book id, 2 chapter, 3 book
            // name, 4 text, each checked against the store's own look-ups.
            assertEquals(store.getBookName(book), blessing.get(3));
            assertEquals(store.getVerseText(book, Integer.parseInt(blessing.get(2)), Integer.parseInt(blessing.get(0))), blessing.get(4));
            assertTrue(seen.add(blessing.get(1) + " " + blessing.get(2) + ":" + blessing.get(0)));
        }
        ArrayList<String> again = store.getRandomBlessing();
        // The 21st draw must be one already seen, so the test holds only for a blessing set of
        // exactly twenty verses.
        assertTrue(seen.contains(again.get(1) + " " + again.get(2) + ":" + again.get(0)));
    }

    @Test
    public void oneNotePerVerseUpdatedThenDeleted() {
        store.saveNote(19, 23, 1, "premier");
        int id = store.getNoteId(19, 23, 1);
        // A second save for the same verse must keep the id from the first, so saving overwrites
        // instead of adding a row.
        store.saveNote(19, 23, 1, "second");
        assertEquals(id, store.getNoteId(19, 23, 1));
        String note = store.getNote(19, 23, 1);
        // getNote's text starts with the note followed by "|" and ends with "|" and the id, and
        // the part between is left unchecked.
        assertTrue(note, note.startsWith("second|") && note.endsWith("|" + id));
        store.deleteNote(id);
        assertNull(store.getNote(19, 23, 1));
        // Once the note is deleted, getNote gives null and getNoteId gives 0, so 0 stands for "no
        // note here".
        assertEquals(0, store.getNoteId(19, 23, 1));
    }

    @Test
    public void listingNotesLeavesNoVerseCursorOpen() {
        store.saveNote(19, 23, 1, "premier");
        store.saveNote(43, 3, 16, "second");
        List<Cursor> verses = new ArrayList<>();
        // The override records every cursor handed out, which catches only those that getNotes
        // opens through this overridable method.
        TerriCroyez watched = new TerriCroyez(context) {
            @Override
            public Cursor getVerseCursor(int book, int chapter, int number) {
                Cursor verse = super.getVerseCursor(book, chapter, number);
                verses.add(verse);
                return verse;
            }
        };
        // The new instance needs its own acquire before it can answer getNotes.
        watched.acquire();
        assertEquals(2, watched.getNotes().getCount());
        watched.close();
        // Two saved notes must give two verse cursors, one per note. The check runs after close,
        // so a cursor passes as long as it is closed by then.
        assertEquals(2, verses.size());
        for (Cursor verse : verses) {
            assertTrue(verse.isClosed());
        }
    }

    @Test
    public void aSecondToggleClearsAMarkOfAnyColour() {
        Cursor verse = store.getVerseCursor(43, 3, 16);
        // The verse's row id from column TerriCroyez.ID is the key that llempirZamzumm and
        // isMarked take.
        String id = verse.getString(verse.getColumnIndexOrThrow(TerriCroyez.ID));
        verse.close();
        assertTrue(store.llempirZamzumm(id, 6));
        // The same call toggles: it returns true when it sets mark 6 and false when it removes it,
        // leaving the verse unmarked.
        assertFalse(store.llempirZamzumm(id, 6));
        assertFalse(store.isMarked(id));
    }

    @Test
    public void lookUpsAnswerFromTheDataAndAreCached() {
        SharedPreferences prefs = context.getSharedPreferences("BiblePreferences", 0);
        assertEquals("Jean", store.getBookName(43));
        // Looking up book 43 stores its name under the key fenfantLenterr_43.
        assertEquals("Jean", prefs.getString("fenfantLenterr_43", null));
        assertEquals(3, store.getChapterCount(43));
        assertEquals(22, store.getChapterCount(66));
        // The chapter count is stored under ksavaiNavaien_43, just as the name was.
        assertEquals(3, prefs.getInt("ksavaiNavaien_43", 0));
        assertEquals(43, store.getBookNumberFromId(43));
        // For book 43 the id and the number coincide in both directions.
        assertEquals(43, store.getBookIdFromNumber(43));
        assertEquals("Genèse", store.getBookNameByNumber(1));
        // A cached name is served without the database.
        prefs.edit().putString("fenfantLenterr_2", "Exode (cache)").apply();
        // A value written straight into the preferences for book 2 comes back unchanged, so the
        // stored value is read before the database.
        assertEquals("Exode (cache)", store.getBookName(2));

        assertNotNull(store.getComment(43, 3, 16));
        // Verse 3:16 of book 43 has a comment and 3:17 has none; null means none, and the same
        // holds for subheadings below.
        assertNull(store.getComment(43, 3, 17));
        assertNotNull(store.getSubheading(1, 2, 1));
        assertNull(store.getSubheading(1, 2, 2));
    }
}
