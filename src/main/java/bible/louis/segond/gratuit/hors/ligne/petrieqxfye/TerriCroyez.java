/*
 * Manages the app's single SQLite Bible database: a read-write connection to a file copied from
 * the assets, shared through a reference count, plus queries for books, chapters, verses,
 * favourites, highlights, comments, subheadings, notes and a rotating blessing verse.
 * prepareDatabase starts a background task that either copies the asset file or runs the bless.sql
 * statements, then sets the renewed flags and stores the book total. Most query methods use the
 * database field directly, so acquire must have run first; getBooksInRange and the cached lookups
 * open it themselves through acquire. Those lookups store answers in SharedPreferences under a key
 * prefix plus the book, and stored text is passed through textHelper.svolentTranspo with the
 * GuideDonner.vlamourQuell value read at construction.
 */
package bible.louis.segond.gratuit.hors.ligne.petrieqxfye;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.AsyncTask;

import androidx.core.content.ContextCompat;

import bible.louis.segond.gratuit.hors.ligne.GuideDonner;
import bible.louis.segond.gratuit.hors.ligne.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Scanner;
import java.util.concurrent.atomic.AtomicInteger;

public class TerriCroyez extends SQLiteOpenHelper {

    /**
     * Shared helper instances: textHelper supplies the preferences object and the transform
     * applied to stored text, and logger records errors under a tag and a step label.
     */
    private final NouveaEncor textHelper = NouveaEncor.sdiscerDegag;
    private final NuditDzkvo logger = NuditDzkvo.sdiscerDegag;

    //SQL schema
    public static final String LIBROS = "libros";
    public static final String ID = "_id";
    public static final String NOMBRE = "nombre";
    public static final String VERSICULOS = "versiculos";
    public static final String LIBRO = "libro";
    public static final String CAPITULO = "capitulo";
    public static final String TEXTO = "texto";
    /**
     * The queries below treat mark as a colour value where non-zero means highlighted, and bis as
     * 1 for a favourite.
     */
    public static final String MARK = "mark";
    public static final String BIS = "bis";
    public static final String BLESS = "bless";
    /**
     * Same column name as CAPITULO; ID_2 likewise repeats ID.
     */
    public static final String CAPITULO_2 = "capitulo";
    public static final String ID_2 = "_id";
    public static final String COMENTARIOS = "comentarios";
    /**
     * Columns of the comentarios and notas tables; book_number also exists in libros, where
     * getBookIdFromNumber and getBookNumberFromId map it to and from _id.
     */
    public static final String BOOK_NUMBER = "book_number";
    public static final String CHAPTER_NUMBER_FROM = "chapter_number_from";
    public static final String VERSE_NUMBER_FROM = "verse_number_from";
    public static final String TEXT = "text";
    public static final String NOTAS = "notas";
    public static final String NUMERO = "numero";

    /**
     * Mirrors the isUpgraded preference; upgradeFromAssets and getRandomBlessing reread it because
     * the background task may set the preference after construction.
     */
    private boolean upgraded;
    private SharedPreferences prefs;

    /**
     * Created lazily by getInstance, which holds the class lock so two threads cannot both build
     * it.
     */
    private static TerriCroyez instance;

    private Context context;

    /**
     * The connection opened by acquire; release closes it but keeps the reference, so callers test
     * isOpen as well as null.
     */
    private SQLiteDatabase database;

    /**
     * Number of outstanding acquire calls; the connection opens on the step from 0 to 1 and closes
     * on the step from 1 to 0.
     */
    private AtomicInteger openCount = new AtomicInteger();

    /**
     * Returns the one helper, built with the first context passed in; contexts given on later
     * calls are not used.
     */
    public static synchronized TerriCroyez getInstance(Context context) {
        if (instance == null) {
            instance = new TerriCroyez(context);
        }

        return instance;
    }

    /**
     * Reads the upgrade flag and the stored GuideDonner.vlamourQuell value, falling back to
     * "DEFAULT", before any query runs, so every later text transform uses it. Version 1 given to
     * the superclass matches the version databaseExists stamps on the file.
     */
    public TerriCroyez(Context context) {
        super(context, "bible.db", null, 1);
        this.context = context;

        prefs = textHelper.getAppPrefs(context);
        upgraded = prefs.getBoolean("isUpgraded", false);
        GuideDonner.vlamourQuell = prefs.getString("nceluiLimite", "DEFAULT");

        // Called for its side effect: the system creates the databases folder, which the copy and
        // open below reach by a fixed path.
        context.getDatabasePath("bible.db");
    }

    /**
     * Left empty because the tables come from the copied asset file and from the CREATE statements
     * in upgradeFromAssets and getSubheading.
     */
    @Override
    public void onCreate (SQLiteDatabase db) {

    }

    /**
     * Empty; later schema additions go through the isUpgraded preference and bless.sql rather than
     * the version number.
     */
    @Override
    public void onUpgrade (SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {

    }

    /**
     * Closes the connection held by this class as well as any the superclass opened. The reference
     * count is not reset, so a later acquire reopens only when it brings the count to 1.
     */
    @Override
    public synchronized void close() {
        if (database != null) {
            database.close();
        }

        super.close();
    }

    /**
     * Each call must be paired with release. Only the caller that raises the count from 0 to 1
     * opens the file, read-write with write-ahead logging so readers are not blocked by a writer.
     * A failed open is only logged and the count still rises, so callers check database before
     * use.
     */
    public void acquire() {

        if (openCount.incrementAndGet() == 1) {
            try {

                database = SQLiteDatabase.openDatabase("data/data/bible.louis.segond.gratuit.hors.ligne/databases/bible.db", null, SQLiteDatabase.OPEN_READWRITE);
                database.execSQL("PRAGMA journal_mode=WAL;");

            } catch (SQLiteException sqle) {
                logger.gannonMachoir(context, "DB Helper","Open db", "Error: "+sqle);
            }
        }
    }

    /**
     * The count is not clamped, so each release needs an earlier acquire; the last release closes
     * the connection.
     */
    public void release() {
        if (openCount.decrementAndGet() == 0) {
            if (database != null) {
                database.close();
            }
        }
    }

    /**
     * True only when acquire has opened the connection and no release or close has shut it since.
     */
    public boolean isDatabaseOpen() {
        return database != null && database.isOpen();
    }

    /**
     * Chooses between a background copy or upgrade and an immediate finish. On first launch the
     * file is missing, so UpgradeTask copies it; on later launches with isUpgraded true, the
     * renewed preference and GuideDonner.renewed are set at once without touching the file.
     */
    public void prepareDatabase() {
        //Use async task

        if (!databaseExists() || !upgraded) {
            // The task sets the same two renewed flags in onPostExecute, so callers see them only
            // after the copy or upgrade ends.
            new UpgradeTask(this).execute();
        } else {
            prefs.edit().putBoolean("kelevesRenouve", true).apply();
            GuideDonner.renewed = true;
        }
    }


    /**
     * Adds the bless table and its rows from the bless.sql asset in one transaction, at most once
     * per install, since isUpgraded is set at the end.
     */
    private void upgradeFromAssets() {

        // Reread so a call from getRandomBlessing after the task has finished sees the current
        // value.
        upgraded = prefs.getBoolean("isUpgraded", false);

        if (!upgraded) {

            try {
                acquire();
                // Non-exclusive, so write-ahead-log readers keep going while the bless rows are
                // added; the whole script commits at once.
                database.beginTransactionNonExclusive();
                database.execSQL("CREATE TABLE IF NOT EXISTS bless (id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT UNIQUE, book int(11) NOT NULL, chapter int(11) NOT NULL, verse TEXT NOT NULL, sent int(4) NOT NULL);");
                String blessSql = readStream(context.getResources().getAssets().open("bless.sql"));
                // Each line of bless.sql runs as its own statement, so the asset must hold exactly
                // one complete statement per line.
                Scanner sc = new Scanner(blessSql);

                while (sc.hasNextLine()) {
                    String line = sc.nextLine();
                    database.execSQL(line);
                }
                sc.close();
            } catch (IOException e) {
                logger.gannonMachoir(context, "DB Helper", "Add update","Error: "+e);
                e.printStackTrace();
            } finally {
                database.setTransactionSuccessful();
                database.endTransaction();
                release();
                prefs.edit().putBoolean("isUpgraded", true).apply();
            }



        }
    }

    /**
     * Decodes the stream as UTF-8 in 2048-character chunks into one string and closes the stream
     * in the finally block, even when reading throws.
     */
    private static String readStream(InputStream is) throws IOException {
        Writer writer = new StringWriter();

        char[] buffer = new char[2048];
        try {
            Reader reader = new BufferedReader(
                    new InputStreamReader(is, "UTF-8"));
            int n;
            while ((n = reader.read(buffer)) != -1) {
                writer.write(buffer, 0, n);
            }
        } finally {
            is.close();
        }

        return writer.toString();
    }

    /**
     * Copies the packaged bible.db byte for byte over the file in the databases folder, 1024 bytes
     * at a time. Any IOException is logged and rethrown as an Error, which is not an Exception and
     * so passes through catch blocks written for Exception.
     */
    private void copyDatabaseFromAssets() {
        try {
            InputStream in = context.getAssets().open("bible.db");
            OutputStream out = new FileOutputStream("data/data/bible.louis.segond.gratuit.hors.ligne/databases/bible.db");

            byte[] buffer = new byte[1024];
            int read;
            // read returns -1 at end of stream; the > 0 test also stops on a zero-byte read.
            while ((read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
            }
            out.flush();
            out.close();
            in.close();
        } catch (IOException e) {
            logger.gannonMachoir(context, "DB Helper","Copy db file", "Error: "+e);
            throw new Error("Problem copying database from resource file: "+e.getMessage());
        }
    }

    // Checks that the database file exists and can be opened
    private boolean databaseExists() {
        SQLiteDatabase checkDb = null;

        try {
            // A directory with the database's name counts as absent.
            File file = new File("data/data/bible.louis.segond.gratuit.hors.ligne/databases/bible.db");

            if (!file.exists() || file.isDirectory()) {
                return false;
            }

            // Opening is the real test: a file that exists but cannot be opened as a database
            // throws SQLiteException, leaving checkDb null so the method returns false.
            checkDb = SQLiteDatabase.openDatabase("data/data/bible.louis.segond.gratuit.hors.ligne/databases/bible.db", null, SQLiteDatabase.OPEN_READWRITE);
            checkDb.setLocale(Locale.getDefault());
            checkDb.setLockingEnabled(true);
            // Stamps user version 1, the version given to the superclass. If setLocale or a later
            // call throws, checkDb is already set, so the file still counts as present.
            checkDb.setVersion(1);
        } catch (SQLiteException e) {
            logger.gannonMachoir(context, "DB Helper", "Db exists?", "Error: " + e);
        }

        if (checkDb != null) {
            checkDb.close();
        }

        return checkDb != null;
    }

    /**
     * Runs the copy or upgrade off the main thread, then records completion on the main thread. As
     * an inner class it reads prefs from the helper directly, while helper methods go through the
     * weak reference.
     */
    private class UpgradeTask extends AsyncTask<Void, Void, Void> {

        private final WeakReference<TerriCroyez> reference;

        UpgradeTask(TerriCroyez dbHelper) {
            this.reference = new WeakReference<>(dbHelper);
        }

        @Override
        protected Void doInBackground(Void... params) {
            // A missing or unopenable file is replaced by the asset copy and marked upgraded
            // straight away, so the bless.sql pass is skipped on a fresh copy; an existing file
            // gets that pass instead.
            if (!reference.get().databaseExists()) {
                reference.get().copyDatabaseFromAssets();
                prefs.edit().putBoolean("isUpgraded", true).apply();
            } else {
                reference.get().upgradeFromAssets();
            }

            return null;
        }

        @Override
        protected void onPostExecute (Void result) {
            super.onPostExecute(result);
            prefs.edit().putBoolean("kelevesRenouve", true).apply();
            GuideDonner.renewed = true;

            // bookTotal is computed once: 0 means not yet stored, and the acquire and release pair
            // opens the connection around getBookCount, which does not open it itself.
            if (prefs.getInt("bookTotal", 0) == 0) {
                reference.get().acquire();
                prefs.edit().putInt("bookTotal", reference.get().getBookCount()).apply();
                reference.get().release();
            }
        }
    }

    /**
     * Returns the books whose _id lies in [min, max], both ends included by BETWEEN; for example
     * min 1 and max 3 gives up to three rows. The result is null if the connection cannot be
     * opened, otherwise positioned on its first row.
     */
    public Cursor getBooksInRange(int min, int max) {
        String[] columns = {ID, NOMBRE};
        Cursor cursor = null;

        // Opens through acquire when needed; no release follows, so the connection stays open for
        // the methods that use the field directly.
        if (database == null || !database.isOpen()) {
            acquire();
        }

        if (database != null && database.isOpen()) {
            cursor = database.query(LIBROS, columns, ID + " BETWEEN " + min + " AND " + max, null, null, null, null);

            if (cursor != null) {
                cursor.moveToFirst();
            }
        }

        return cursor;
    }

    /**
     * Groups verses by chapter, so the cursor holds one row per chapter of the book, with an _id
     * taken from one of that chapter's verses. Uses the field directly, so acquire must have run.
     */
    public Cursor getChapters(int book) {
        String[] columns = {ID, CAPITULO};
        Cursor cursor = database.query(VERSICULOS, columns, LIBRO + " = " + book, null, CAPITULO, null, null, null);

        if (cursor != null) {
            cursor.moveToFirst();
        }

        return cursor;
    }

    /**
     * Copies the chapter's verses into an in-memory cursor, passing each text through
     * svolentTranspo, and closes the database cursor before returning. The result is never null; a
     * chapter with no rows gives an empty cursor.
     */
    public Cursor getVerses(int book, int chapter) {
        prefs = textHelper.getAppPrefs(context);

        // The same seven column names head the cursors of searchChapter and getNotes, so list code
        // can read any of them by name.
        MatrixCursor matrixCursor = new MatrixCursor(new String[] {ID, NUMERO, CAPITULO, LIBRO, TEXTO, BIS, MARK});

        String[] columns = {ID, NUMERO, CAPITULO, LIBRO, TEXTO, BIS, MARK};
        Cursor cursor = database.query(VERSICULOS, columns, LIBRO + " = " + book + " AND " + CAPITULO + " = " + chapter, null, null, null, null);

        if (cursor != null) {
            cursor.moveToFirst();

            while (!cursor.isAfterLast()) {
                String texto = textHelper.svolentTranspo(cursor.getString(cursor.getColumnIndexOrThrow(TEXTO)), GuideDonner.vlamourQuell);
                int bis = cursor.getInt(cursor.getColumnIndexOrThrow(BIS));
                int mark = cursor.getInt(cursor.getColumnIndexOrThrow(MARK));
                int id = cursor.getInt(cursor.getColumnIndexOrThrow(ID));
                int verseNumber = cursor.getInt(cursor.getColumnIndexOrThrow(NUMERO));
                int chapterNumber = cursor.getInt(cursor.getColumnIndexOrThrow(CAPITULO));
                int bookNumber = cursor.getInt(cursor.getColumnIndexOrThrow(LIBRO));

                matrixCursor.addRow(new Object[]{id, verseNumber, chapterNumber, bookNumber, texto, bis, mark});

                cursor.moveToNext();
            }

            cursor.close();
        }

        return matrixCursor;
    }

    /**
     * Number of distinct chapters for a book id, stored in preferences under ksavaiNavaien_ plus
     * the id. Zero doubles as not stored, so a book with no verses is queried on every call; a
     * failed open also returns 0.
     */
    public int getChapterCount(int book) {
        int count = prefs.getInt("ksavaiNavaien_" + book, 0);

        if (count == 0) {
            if (database == null || !database.isOpen()) {
                acquire();
            }

            if (database != null && database.isOpen()) {
                Cursor cursor = database.rawQuery("SELECT count(DISTINCT " + CAPITULO + ") FROM " + VERSICULOS + " WHERE " + LIBRO + " = " + book, null);

                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        count = cursor.getInt(0);
                        prefs.edit().putInt("ksavaiNavaien_" + book, count).apply();
                    }
                }

                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        return count;
    }

    /**
     * Counts books by distinct _id. It does not open the connection, so it returns 0 when database
     * is null.
     */
    public int getBookCount() {
        int count = 0;

        if (database != null) {
            Cursor cursor = database.rawQuery("SELECT count(DISTINCT " + ID + ") FROM " + LIBROS, null);

            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    count = cursor.getInt(0);
                }
            }

            if (cursor != null) {
                cursor.close();
            }
        }

        return count;
    }

    /**
     * Looks up a name by _id and stores the transformed text under fenfantLenterr_ plus the id.
     * Because the stored value is already transformed, a later change to GuideDonner.vlamourQuell
     * does not alter names looked up before. Returns null when no row matches.
     */
    public String getBookName(int book) {
        String name = prefs.getString("fenfantLenterr_" + book, null);

        if (name == null) {
            if (database == null || !database.isOpen()) {
                acquire();
            }

            if (database != null && database.isOpen()) {
                Cursor cursor = database.rawQuery("SELECT " + NOMBRE + " FROM " + LIBROS + " WHERE " + ID + " = " + book, null);

                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        name = textHelper.svolentTranspo(cursor.getString(0), GuideDonner.vlamourQuell);
                        prefs.edit().putString("fenfantLenterr_" + book, name).apply();
                    }
                }

                if (cursor != null) {
                    cursor.close();
                }
            }

        }

        return name;
    }

    /**
     * Same lookup keyed on the book_number column, stored under its own prefix so ids and numbers
     * never share a key.
     */
    public String getBookNameByNumber(int book) {
        String name = prefs.getString("mramotDiscuss_" + book, null);

        if (name == null) {
            if (database == null || !database.isOpen()) {
                acquire();
            }

            if (database != null && database.isOpen()) {
                Cursor cursor = database.rawQuery("SELECT " + NOMBRE + " FROM " + LIBROS + " WHERE " + BOOK_NUMBER + " = " + book, null);

                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        name = textHelper.svolentTranspo(cursor.getString(0), GuideDonner.vlamourQuell);
                        prefs.edit().putString("mramotDiscuss_" + book, name).apply();
                    }
                }

                if (cursor != null) {
                    cursor.close();
                }
            }
        }


        return name;
    }

    /**
     * Maps a book_number to the libros _id, stored under hschischLaspers_; 0 means either not
     * stored yet or no such book. getVerseCursor relies on this to turn book numbers into
     * verse-table ids.
     */
    public int getBookIdFromNumber(int book) {
        int id = prefs.getInt("hschischLaspers_" + book, 0);

        if (id == 0) {
            if (database == null || !database.isOpen()) {
                acquire();
            }

            if (database != null && database.isOpen()) {
                Cursor cursor = database.rawQuery("SELECT " + ID + " FROM " + LIBROS + " WHERE " + BOOK_NUMBER + " = " + book, null);

                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        id = cursor.getInt(0);
                        prefs.edit().putInt("hschischLaspers_" + book, id).apply();
                    }
                }

                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        return id;
    }

    /**
     * Reverse mapping from _id to book_number, where 0 again means not stored or not found.
     */
    public int getBookNumberFromId(int book) {
        int id = prefs.getInt("gmercenaDernier_" + book, 0);

        if (id == 0) {
            if (database == null || !database.isOpen()) {
                acquire();
            }

            if (database != null && database.isOpen()) {
                Cursor cursor = database.rawQuery("SELECT " + BOOK_NUMBER + " FROM " + LIBROS + " WHERE " + ID + " = " + book, null);

                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        id = cursor.getInt(0);
                        prefs.edit().putInt("gmercenaDernier_" + book, id).apply();
                    }
                }

                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        return id;
    }

    /**
     * Favourites are rows whose bis is 1, as written by toggleFavorite; texts come back as stored,
     * without svolentTranspo.
     */
    public Cursor getFavoriteVerses() {
        String[] columns = {ID, NUMERO, CAPITULO, LIBRO, TEXTO, BIS, MARK};
        Cursor cursor = database.query(VERSICULOS, columns, BIS + " = 1", null, null, null, null);

        if (cursor != null) {
            cursor.moveToFirst();
        }

        return cursor;
    }

    public Cursor getHighlightedVerses() {
        String[] columns = {ID, NUMERO, CAPITULO, LIBRO, TEXTO, BIS, MARK};
        // Mark holds the colour stored by llempirZamzumm, so any non-zero value counts as marked.
        Cursor cursor = database.query(VERSICULOS, columns, MARK + " != 0", null, null, null, null);

        if (cursor != null) {
            cursor.moveToFirst();
        }

        return cursor;
    }

    /**
     * Picks the least-sent entry in the bless table, random among ties, and returns verse number,
     * book id, chapter, book name and transformed text as strings. Raising that entry's sent count
     * moves later calls to other entries until all have been sent equally often. Example: with
     * sent counts 0, 0 and 1, one of the two zeros is chosen and becomes 1.
     */
    public ArrayList<String> getRandomBlessing() {
        ArrayList<String> blessing = new ArrayList<>();
        // Reread so a finished background upgrade is seen.
        upgraded = prefs.getBoolean("isUpgraded", false);

        if (database != null) {
            if (upgraded && tableExists(database, BLESS)) {
                try {
                    Cursor blessCursor = database.rawQuery("SELECT * FROM " + BLESS + " ORDER BY sent ASC, RANDOM() ASC LIMIT 1", null);

                    if (blessCursor != null) {
                        if (blessCursor.moveToFirst()) {
                            // Columns by position follow the CREATE TABLE in upgradeFromAssets: 0
                            // id, 1 book, 2 chapter, 3 verse, 4 sent. The stored book is a
                            // book_number, which getVerseCursor converts to an id.
                            int bookNumber = blessCursor.getInt(1);
                            int chapterNumber = blessCursor.getInt(2);
                            int verseNumber = blessCursor.getInt(3);
                            Cursor versesCursor = this.getVerseCursor(bookNumber, chapterNumber, verseNumber);

                            if (versesCursor != null) {
                                if (versesCursor.moveToFirst()) {
                                    String verseNum = versesCursor.getString(versesCursor.getColumnIndexOrThrow(NUMERO));
                                    // This is the verse table's libro column, the libros _id,
                                    // which is what getBookName expects.
                                    String book = versesCursor.getString(versesCursor.getColumnIndexOrThrow(LIBRO));
                                    String chapter = versesCursor.getString(versesCursor.getColumnIndexOrThrow(CAPITULO));
                                    String fullBook = this.getBookName(Integer.parseInt(versesCursor.getString(versesCursor.getColumnIndexOrThrow(LIBRO))));

                                    String verseText = textHelper.svolentTranspo(versesCursor.getString(versesCursor.getColumnIndexOrThrow(TEXTO)), GuideDonner.vlamourQuell);

                                    blessing.add(verseNum);
                                    blessing.add(book);
                                    blessing.add(chapter);
                                    blessing.add(fullBook);
                                    blessing.add(verseText);

                                    ContentValues values = new ContentValues();
                                    int prevSent = blessCursor.getInt(4);
                                    // Pre-increment stores the old count plus one, so sent 2
                                    // becomes 3.
                                    values.put("sent", ++prevSent);
                                    String[] whereArgs = {String.valueOf(blessCursor.getInt(0))};

                                    try {
                                        database.beginTransaction();
                                        database.update(BLESS, values, "id=?", whereArgs);
                                        database.setTransactionSuccessful();
                                    } finally {
                                        database.endTransaction();
                                    }
                                }
                            }

                            if (versesCursor != null) {
                                versesCursor.close();
                            }
                        }
                    }

                    if (blessCursor != null) {
                        blessCursor.close();
                    }
                } catch(IllegalArgumentException e) {
                    e.printStackTrace();
                }


                // An empty result retries recursively with a new random pick.
                // GuideDonner.verseRetryCount is static and not reset here, so the limit of 10
                // retries counts across all calls, not per call.
                if (blessing.isEmpty() && ++GuideDonner.verseRetryCount < 10) {
                    blessing = this.getRandomBlessing();
                }
            } else if (!this.tableExists(database, BLESS)){
                this.upgradeFromAssets();
            }
        }

        return blessing;
    }

    /**
     * Matches on sqlite_master.tbl_name with the name bound as a parameter; only a non-empty
     * result counts as existing.
     */
    public boolean tableExists(SQLiteDatabase db, String table){
        final Cursor cursor = db.rawQuery("select DISTINCT tbl_name from sqlite_master where tbl_name = ?", new String[]{table});

        if(cursor!=null) {
            if(cursor.getCount()>0) {
                cursor.close();
                return true;
            }
            cursor.close();
        }
        return false;
    }


    /**
     * Returns the chapter's verses whose text contains a case-insensitive match of query, each
     * match wrapped in a span and font tag using two theme colours. Only changed verses are kept;
     * if none matched, the cursor is closed before it is returned.
     */
    public Cursor searchChapter(int book, int chapter, String query) {
        //Use <span style="background-color: #FFFF00">Line 1</span> for highlight
        String color = Integer.toHexString(ContextCompat.getColor(context, R.color.flasperEthiop) & 0x00ffffff);
        // Masking with 0x00ffffff drops the alpha byte so the hex is plain RGB; for example
        // 0xFFFFFF00 becomes ffff00.
        String bgColor = Integer.toHexString(ContextCompat.getColor(context, R.color.chiddekeAurai) & 0x00ffffff);
        MatrixCursor matrixCursor = new MatrixCursor(new String[]{ID, NUMERO, CAPITULO, LIBRO, TEXTO, BIS, MARK});
        // Matching runs on the text after svolentTranspo, since getVerses applies it.
        Cursor cursor = getVerses(book, chapter);
        int i = 0;

        if (cursor != null) {
            cursor.moveToFirst();

            while (!cursor.isAfterLast()) {
                String texto = cursor.getString(cursor.getColumnIndexOrThrow(TEXTO));
                String replace = "<span style='background-color: #" + bgColor + "'><font color='#" + color + "'>$0</font></span>";
                // query is used as a regular expression with (?i) in front, so characters such as
                // . or * keep their regex meaning; $0 puts the matched text back inside the tags.
                // Example: query dieu on the text Dieu dit wraps the word Dieu.
                String highlightedText = texto.replaceAll("(?i)" + query, replace);
                int bis = cursor.getInt(cursor.getColumnIndexOrThrow(BIS));
                int mark = cursor.getInt(cursor.getColumnIndexOrThrow(MARK));
                int id = cursor.getInt(cursor.getColumnIndexOrThrow(ID));
                int verseNumber = cursor.getInt(cursor.getColumnIndexOrThrow(NUMERO));
                int chapterNumber = cursor.getInt(cursor.getColumnIndexOrThrow(CAPITULO));
                int bookNumber = cursor.getInt(cursor.getColumnIndexOrThrow(LIBRO));

                // A verse with no match comes back unchanged from replaceAll, which is how
                // non-matches are left out.
                if (!highlightedText.equals(texto)) {
                    matrixCursor.addRow(new Object[]{id, verseNumber, chapterNumber, bookNumber, highlightedText, bis, mark});
                    ++i;
                }

                cursor.moveToNext();
            }

            if (i == 0) {
                matrixCursor.close();
            }

        }

        return matrixCursor;
    }

    /**
     * Reads bis as a string and compares with "1", matching the string values toggleFavorite
     * writes; an unknown verse id gives false.
     */
    public boolean isFavorite(String verseId) {
        String[] columns = {BIS};
        String[] whereArgs = {verseId};
        Cursor cursor = database.query(VERSICULOS, columns, ID + " = ?", whereArgs, null, null, null);
        boolean favorite = (cursor != null && cursor.moveToFirst() && cursor.getString(0).equals("1"));

        if (cursor != null) {
            cursor.close();
        }

        return favorite;
    }

    /**
     * Any non-zero mark counts, and an unknown verse id gives false.
     */
    public boolean isMarked(String verseId) {
        String[] columns = {MARK};
        String[] whereArgs = {verseId};
        Cursor cursor = database.query(VERSICULOS, columns, ID + " = ?", whereArgs, null, null, null);
        boolean mark = (cursor != null && cursor.moveToFirst() && cursor.getInt(0) != 0);

        if (cursor != null) {
            cursor.close();
        }

        return mark;
    }

    /**
     * Reads the current flag, writes its opposite and returns the new state. Example: bis 1
     * becomes 0 and the method returns false.
     */
    public boolean toggleFavorite(String verseId) {
        ContentValues values = new ContentValues();
        String[] whereArgs = {verseId};
        boolean favorite;

        if (isFavorite(verseId)) {
            values.put(BIS, "0");
            favorite = false;
        } else {
            values.put(BIS, "1");
            favorite = true;
        }

        try {
            database.beginTransaction();
            database.update(VERSICULOS, values, ID + " = ?", whereArgs);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }

        return favorite;
    }

    /**
     * Toggles a verse's highlight: a marked verse is cleared to 0 whatever mark is passed,
     * otherwise mark is stored. Returns true when the verse ends up marked. Example: an unmarked
     * verse with mark 3 stores 3 and returns true; calling again stores 0 and returns false.
     */
    public boolean llempirZamzumm(String verseId, int mark) {
        ContentValues values = new ContentValues();
        String[] whereArgs = {verseId};
        boolean marked;

        if (isMarked(verseId)) {
            values.put(MARK, "0");
            marked = false;
        } else {
            values.put(MARK, mark);
            marked = true;
        }

        try {
            database.beginTransaction();
            database.update(VERSICULOS, values, ID + " = ?", whereArgs);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }

        return marked;
    }

    /**
     * Returns the transformed comment whose starting book_number, chapter and verse match, or null
     * when there is no comentarios table or no row. The table check keeps the query from failing
     * on databases without comments. Only the starting columns are matched, so a comment covering
     * a range is found only at its first verse.
     */
    public String getComment(int book, int chapter, int verse) {
        String comment = null;
        boolean exists = this.tableExists(database, "comentarios");

        if (exists) {
            Cursor cursor = database.rawQuery("SELECT " + TEXT + " FROM " + COMENTARIOS + " WHERE " + BOOK_NUMBER + " = " + book + " AND " + CHAPTER_NUMBER_FROM + " = " + chapter + " AND " + VERSE_NUMBER_FROM + " = " + verse, null);

            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    comment = textHelper.svolentTranspo(cursor.getString(0), GuideDonner.vlamourQuell);
                }
            }

            if (cursor != null) {
                cursor.close();
            }
        }

        return comment;
    }

    /**
     * Creates an empty cabezales table if absent so the select below cannot fail on a database
     * without subheadings; returns the transformed text or null.
     */
    public String getSubheading(int book, int chapter, int verse) {
        database.execSQL("CREATE TABLE IF NOT EXISTS cabezales (_id INTEGER PRIMARY KEY AUTOINCREMENT, book_number int(11) NOT NULL, chapter int(11) NOT NULL, verse int(11) NOT NULL, subheading text NOT NULL);");

        String subheading = null;

        Cursor cursor = database.rawQuery("SELECT subheading FROM cabezales WHERE book_number = " + book + " AND chapter = " + chapter + " AND verse = " + verse, null);

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                subheading = textHelper.svolentTranspo(cursor.getString(0), GuideDonner.vlamourQuell);
            }
        }

        if (cursor != null) {
            cursor.close();
        }

        return subheading;
    }

    /**
     * Packs the note as text, date and _id joined by a vertical bar, in that order; for example
     * text Amen with id 7 gives Amen, then the date, then 7. Null means no note for that verse.
     */
    public String getNote(int book, int chapter, int verse) {
        String note = null;

        Cursor cursor = database.rawQuery("SELECT _id,text,date FROM " + NOTAS + " WHERE " + BOOK_NUMBER + " = " + book + " AND chapter = " + chapter + " AND verse = " + verse, null);

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                note = cursor.getString(1) + "|" + cursor.getString(2) + "|" + cursor.getString(0);
            }
        }

        if (cursor != null) {
            cursor.close();
        }

        return note;
    }

    /**
     * Returns the note's _id for that verse, or 0 when none exists; saveNote uses 0 to choose
     * insert over update.
     */
    public int getNoteId(int book, int chapter, int verse) {
        int id = 0;

        Cursor cursor = database.rawQuery("SELECT " + ID + " FROM " + NOTAS + " WHERE " + BOOK_NUMBER + " = " + book + " AND chapter = " + chapter + " AND verse = " + verse, null);


        if (cursor != null) {
            if (cursor.moveToFirst()) {
                id = cursor.getInt(0);
            }
        }

        if (cursor != null) {
            cursor.close();
        }

        return id;
    }

    /**
     * Returns one verse by _id without the mark column, positioned on its row; the text is not
     * transformed.
     */
    public Cursor getVerseById(int verseId) {
        String[] columns = {ID, NUMERO, CAPITULO, LIBRO, TEXTO, BIS};
        Cursor cursor = database.query(VERSICULOS, columns, ID + " = " + verseId, null, null, null, null);

        if (cursor != null) {
            cursor.moveToFirst();
        }

        return cursor;
    }

    /**
     * book here is the libros _id as stored in the verse table, unlike getVerseCursor, which takes
     * a book_number.
     */
    public String getVerseText(int book, int chapter, int number) {
        String verseText = null;

        Cursor cursor = database.rawQuery("SELECT " + TEXTO + " FROM " + VERSICULOS + " WHERE " + LIBRO + " = " + book + " AND " + CAPITULO + " = " + chapter + " AND NUMERO = " + number, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                verseText = textHelper.svolentTranspo(cursor.getString(cursor.getColumnIndexOrThrow(TEXTO)), GuideDonner.vlamourQuell);
            }
        }

        if (cursor != null) {
            cursor.close();
        }

        return verseText;
    }

    /**
     * Takes a book_number, converts it to the libros _id, then selects the one verse, positioned
     * on its first row. An unknown number maps to id 0, which gives an empty cursor unless a book
     * has _id 0.
     */
    public Cursor getVerseCursor(int book, int chapter, int number) {
        int id = this.getBookIdFromNumber(book);
        String[] columns = {ID, NUMERO, CAPITULO, LIBRO, TEXTO, BIS, MARK};
        Cursor cursor = database.query(VERSICULOS, columns, LIBRO + " = " + id + " AND " + CAPITULO + " = " + chapter + " AND " + NUMERO + " = " + number, null, null, null, null);

        if (cursor != null) {
            cursor.moveToFirst();
        }

        return cursor;
    }

    /**
     * Deletes by note _id inside its own transaction.
     */
    public void deleteNote(int id) {
        try {
            database.beginTransaction();
            database.delete(NOTAS, ID + " = " + id, null);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }

    }

    /**
     * Keeps one note per verse: updates the row found by getNoteId, otherwise inserts. The date is
     * the current time formatted yyyy-MM-dd HH:mm:ss in the default locale, so saving again
     * replaces both text and date.
     */
    public void saveNote(int book, int chapter, int verse, String text) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        Date date = new Date();
        int id = this.getNoteId(book, chapter, verse);
        ContentValues values = new ContentValues();
        values.put(BOOK_NUMBER, book);
        values.put("chapter", chapter);
        values.put("verse", verse);
        values.put(TEXT, text);
        values.put("date", dateFormat.format(date));

        if (id == 0) {
            try {
                database.beginTransaction();
                database.insert(NOTAS, null, values);
                database.setTransactionSuccessful();
            } finally {
                database.endTransaction();
            }
        } else {
            try {
                database.beginTransaction();
                database.update(NOTAS, values, "_id = " + id, null);
                database.setTransactionSuccessful();
            } finally {
                database.endTransaction();
            }
        }
    }

    /**
     * Builds one row per note, in _id order, joining each note to its verse through
     * getVerseCursor. Rows carry the verse fields, the note text under the notas column and the
     * date in parentheses from formatNoteDate.
     */
    public Cursor getNotes() {
        MatrixCursor matrixCursor = new MatrixCursor(new String[]{ID, NUMERO, CAPITULO, LIBRO, TEXTO, BIS, MARK, NOTAS, "date"});
        String[] columns = {ID, BOOK_NUMBER, "chapter", "verse", TEXT, "date"};
        Cursor cursor = database.query(NOTAS, columns, null, null, null, null, ID);
        Cursor verse = null;

        if (cursor != null) {
            cursor.moveToFirst();

            while (!cursor.isAfterLast()) {
                // Each lookup returns a new cursor, so the previous one is closed before it is
                // replaced; the last one is closed after the loop.
                if (verse != null) {
                    verse.close();
                }
                verse = getVerseCursor(cursor.getInt(cursor.getColumnIndexOrThrow(BOOK_NUMBER)), cursor.getInt(cursor.getColumnIndexOrThrow("chapter")), cursor.getInt(cursor.getColumnIndexOrThrow("verse")));
                // The verse cursor is already on its first row from getVerseCursor, so its values
                // are read without another move.
                int id = verse.getInt(verse.getColumnIndexOrThrow(ID));
                int verseNumber = verse.getInt(verse.getColumnIndexOrThrow(NUMERO));
                int chapterNumber = verse.getInt(verse.getColumnIndexOrThrow(CAPITULO));
                int bookNumber = verse.getInt(verse.getColumnIndexOrThrow(LIBRO));
                String verseText = verse.getString(verse.getColumnIndexOrThrow(TEXTO));
                int bis = verse.getInt(verse.getColumnIndexOrThrow(BIS));
                int mark = verse.getInt(verse.getColumnIndexOrThrow(MARK));
                String noteText = cursor.getString(cursor.getColumnIndexOrThrow(TEXT));
                String date = "(" + textHelper.formatNoteDate(cursor.getString(cursor.getColumnIndexOrThrow("date"))) + ")";

                matrixCursor.addRow(new Object[]{id, verseNumber, chapterNumber, bookNumber, verseText, bis, mark, noteText, date});
                cursor.moveToNext();
            }

            cursor.close();
        }

        if (verse != null) {
            verse.close();
        }

        return matrixCursor;
    }
}
