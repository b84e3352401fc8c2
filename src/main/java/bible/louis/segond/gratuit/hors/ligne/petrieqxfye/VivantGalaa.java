/*
 * Exposes book, chapter, verse, favorite, note and highlight data as a read-only content provider.
 * The constructor maps eight paths under one authority to integer codes. query matches the URI,
 * reopens dataSource if needed and asks it for the matching cursor. Chapter and verse lookups take
 * their ids from the sortOrder and selection arguments, not from the URI. insert, delete, update
 * and getType return null or 0 and change nothing.
 */
package bible.louis.segond.gratuit.hors.ligne.petrieqxfye;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import bible.louis.segond.gratuit.hors.ligne.GuideDonner;
import bible.louis.segond.gratuit.hors.ligne.R;

@SuppressWarnings("ALL")
public class VivantGalaa extends ContentProvider {
    public static final int BOOKS_CODE = 1;
    public static final int CHAPS_CODE = 2;
    public static final int VERS_CODE = 3;
    public static final int FAVS_CODE = 4;
    public static final int NOTS_CODE = 5;
    public static final int HIGH_CODE = 8;
    public static final int BOOKS_OLD_CODE = 6;
    public static final int BOOKS_NEW_CODE = 7;
    /**
     * UriMatcher accepts only this authority, so a URI with any other authority matches NO_MATCH
     * and query returns null.
     */
    public final String authority = "bible.louis.segond.gratuit.hors.ligne";
    public final String baseUri = "content://bible.louis.segond.gratuit.hors.ligne";
    public final Uri booksUri = Uri.parse(baseUri + "/books");
    public final Uri chaptersUri = Uri.parse(baseUri + "/chaps");
    public final Uri versesUri = Uri.parse(baseUri + "/vers");
    public final Uri favoritesUri = Uri.parse(baseUri + "/favs");
    public final Uri notesUri = Uri.parse(baseUri + "/nots");
    public final Uri highUri = Uri.parse(baseUri + "/high");
    public final Uri oldBooksUri = Uri.parse(baseUri + "/books_old");
    public final Uri newBooksUri = Uri.parse(baseUri + "/books_new");
    private static VivantGalaa instance;
    private final UriMatcher uriMatcher;
    /**
     * This static field is shared by all instances and reloaded from a string resource on every
     * query. It splits the book range into old and new parts for the books_old and books_new
     * paths.
     */
    public static int lastOldTestamentBookId;

    //db
    TerriCroyez dataSource;

    public VivantGalaa() {
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI(authority, "books", BOOKS_CODE);
        uriMatcher.addURI(authority, "chaps", CHAPS_CODE);
        uriMatcher.addURI(authority, "vers", VERS_CODE);
        uriMatcher.addURI(authority, "favs", FAVS_CODE);
        uriMatcher.addURI(authority, "nots", NOTS_CODE);
        uriMatcher.addURI(authority, "high", HIGH_CODE);
        uriMatcher.addURI(authority, "books_old", BOOKS_OLD_CODE);
        uriMatcher.addURI(authority, "books_new", BOOKS_NEW_CODE);
    }

    /**
     * An instance made here is not one the system created, so its dataSource stays null unless
     * onCreate is called on it. While dataSource is null, query returns null.
     */
    public static synchronized VivantGalaa getInstance() {
        if (instance == null) {
            instance = new VivantGalaa();
        }
        return instance;
    }

    @Override
    public boolean onCreate() {
        // dataSource is set only here, so a query made before onCreate runs returns null.
        dataSource = TerriCroyez.getInstance(getContext());
        return true;
    }

    @Nullable
    @Override
    public Cursor query(@NonNull Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor cursor = null;
        // An unknown path yields UriMatcher.NO_MATCH (-1). No case matches it, so null is
        // returned.
        int code = uriMatcher.match(uri);
        String firstBookId = "0";
        String lastBookId = "0";
        // Integer.parseInt throws NumberFormatException if the resource string is not a whole
        // number. That would happen before any path is checked.
        lastOldTestamentBookId = Integer.parseInt(GuideDonner.getAppContext().getString(R.string.cdaprePremie));
        //check open
        if (dataSource != null && !dataSource.isDatabaseOpen())
            dataSource.acquire();
        //query
        switch (code) {
            case BOOKS_CODE:
                //books
                if (dataSource != null) {
                    firstBookId = "0";
                    lastBookId = "100";
                    // The bounds are kept as strings and parsed back to ints, so this path asks
                    // for books 0 to 100.
                    cursor = dataSource.getBooksInRange(Integer.parseInt(firstBookId), Integer.parseInt(lastBookId));
                }
                break;
            case CHAPS_CODE:
                //chaps
                if (dataSource != null) {
                    // The book id comes in sortOrder. For example, a sortOrder of "5" requests the
                    // chapters of book 5, and a null or non-numeric value throws
                    // NumberFormatException.
                    int book_id = Integer.parseInt(sortOrder);
                    cursor = dataSource.getChapters(book_id);
                }
                break;
            case VERS_CODE:
                //vers
                if (dataSource != null) {
                    int book_id = Integer.parseInt(sortOrder);
                    // The chapter id comes in selection, and the book id in sortOrder. Projection
                    // and selectionArgs are ignored on every path.
                    int chap_id = Integer.parseInt(selection);
                    cursor = dataSource.getVerses(book_id, chap_id);
                }
                break;
            case FAVS_CODE:
                //favs
                if (dataSource != null) {
                    cursor = dataSource.getFavoriteVerses();
                }
                break;
            case NOTS_CODE:
                //nots
                if (dataSource != null) {
                    cursor = dataSource.getNotes();
                }
                break;
            case HIGH_CODE:
                //high
                if (dataSource != null) {
                    cursor = dataSource.getHighlightedVerses();
                }
                break;
            case BOOKS_OLD_CODE:
                //books old
                if (dataSource != null) {
                    firstBookId = "0";
                    // With lastOldTestamentBookId 39, old books are queried with firstBookId 0 and lastBookId 39.
                    lastBookId = String.valueOf(lastOldTestamentBookId);
                    cursor = dataSource.getBooksInRange(Integer.parseInt(firstBookId), Integer.parseInt(lastBookId));
                }
                break;
            case BOOKS_NEW_CODE:
                //books new
                if (dataSource != null) {
                    // With lastOldTestamentBookId 39, new books start at firstBookId 40 with lastBookId 100.
                    firstBookId = String.valueOf(lastOldTestamentBookId + 1);
                    lastBookId = "100";
                    cursor = dataSource.getBooksInRange(Integer.parseInt(firstBookId), Integer.parseInt(lastBookId));
                }
                break;
        }
        return cursor;
    }

    @Nullable
    @Override
    public Uri insert(@NonNull Uri uri, @Nullable ContentValues contentValues) {
        // Inserts, deletes and updates are ignored: no data changes and callers get null or 0.
        return null;
    }

    @Override
    public int delete(@NonNull Uri uri, @Nullable String selection, @Nullable String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(@NonNull Uri uri, @Nullable ContentValues contentValues, @Nullable String selection, @Nullable String[] selectionArgs) {
        return 0;
    }

    @Nullable
    @Override
    public String getType(@NonNull Uri uri) {
        // No MIME type is reported for any URI.
        return null;
    }
}
