package bible.louis.segond.gratuit.hors.ligne.petrieqxfye;

import android.app.Application;
import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import bible.louis.segond.gratuit.hors.ligne.FreshApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

/**
 * The content provider, queried through a ContentResolver as the screens' loaders do.
 */
@RunWith(RobolectricTestRunner.class)
public class VivantGalaaTest {

    @Rule
    public final FreshApp app = new FreshApp();

    private final Application context = RuntimeEnvironment.getApplication();
    private final ContentResolver resolver = context.getContentResolver();
    private TerriCroyez store;

    @Before
    public void installDatabase() {
        store = TerriCroyez.getInstance(context);
        store.prepareDatabase();
        // Lets the work that prepareDatabase queued on the main looper finish before the first
        // query.
        idleMainLooper();
    }

    @Test
    public void booksTestamentsChaptersAndVerses() {
        Cursor books = query("books", null, null);
        assertEquals(66, books.getCount());
        books.moveToLast();
        assertEquals("Apocalypse", books.getString(books.getColumnIndexOrThrow("nombre")));
        // Old and new testaments split the 66 books as 39 and 27.
        assertEquals(39, query("books_old", null, null).getCount());
        Cursor second = query("books_new", null, null);
        assertEquals(27, second.getCount());
        second.moveToFirst();
        assertEquals("Matthieu", second.getString(second.getColumnIndexOrThrow("nombre")));

        // A sortOrder of "43" selects book 43, which has 3 chapters.
        assertEquals(3, query("chaps", null, "43").getCount());
        Cursor verses = query("vers", "3", "43");
        verses.moveToPosition(15);
        // Position 15 holds verse 16, so vers rows come in verse order starting at verse 1.
        assertEquals(16, verses.getInt(verses.getColumnIndexOrThrow("numero")));
        assertEquals(store.getVerseText(43, 3, 16), verses.getString(verses.getColumnIndexOrThrow("texto")));
        // A path the provider does not serve gives a null cursor instead of an exception.
        assertNull(query("other", null, null));
    }

    @Test
    public void favouritesNotesAndHighlights() {
        Cursor verses = query("vers", "3", "43");
        verses.moveToPosition(15);
        String verseId = verses.getString(verses.getColumnIndexOrThrow("_id"));
        verses.moveToPosition(16);
        // Rows 15 and 16 are verses 3:16 and 3:17, whose ids the marks below use.
        String otherId = verses.getString(verses.getColumnIndexOrThrow("_id"));
        store.toggleFavorite(verseId);
        // The mark goes on 3:17 so that favs and high each hold a different single verse.
        store.llempirZamzumm(otherId, 3);
        store.saveNote(43, 3, 16, "Ma note");

        Cursor favourites = query("favs", null, null);
        assertEquals(1, favourites.getCount());
        // favs and high are read without a move, so the test relies on their cursors already
        // sitting on the first row, while nots is moved first.
        assertEquals(verseId, favourites.getString(favourites.getColumnIndexOrThrow("_id")));
        Cursor highlights = query("high", null, null);
        assertEquals(1, highlights.getCount());
        assertEquals(3, highlights.getInt(highlights.getColumnIndexOrThrow("mark")));
        Cursor notes = query("nots", null, null);
        notes.moveToFirst();
        assertEquals(1, notes.getCount());
        assertEquals(verseId, notes.getString(notes.getColumnIndexOrThrow("_id")));
        assertEquals("Ma note", notes.getString(notes.getColumnIndexOrThrow("notas")));
        // The date column of a note starts with "(".
        assertEquals("(", notes.getString(notes.getColumnIndexOrThrow("date")).substring(0, 1));
    }

    private Cursor query(String path, String selection, String sortOrder) {
        return resolver.query(Uri.parse("content://bible.louis.segond.gratuit.hors.ligne/" + path), null, selection, null, sortOrder);
    }
}
