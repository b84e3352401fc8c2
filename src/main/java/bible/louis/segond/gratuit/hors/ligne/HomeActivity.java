/*
 * Shows a grid of book names loaded by a CursorLoader from one of three content URIs, chosen by
 * three tabs or by swiping, and opens the chapter screen for a tapped book. onCreate restores
 * saved state from the rmanifSouill preferences: font size, last book, last tab, night mode and a
 * pending target screen. It also counts launches from the splash or intro screen to decide on
 * rating dialogs, and it sets the tab before starting the loader so the first query uses the saved
 * tab's URI. Each tab click updates currentUri through selectTab and then restarts the same
 * loader, which onCreateLoader turns into a new query. The options menu, the exit dialog on back,
 * and onResume's one-shot jump to a pending screen send the user to other activities.
 */
package bible.louis.segond.gratuit.hors.ligne;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CursorAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.view.MenuCompat;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.preference.PreferenceManager;

import bible.louis.segond.gratuit.hors.ligne.aupargouve.ChantrSalomon;
import bible.louis.segond.gratuit.hors.ligne.aupargouve.GraisseLarche;
import bible.louis.segond.gratuit.hors.ligne.aupargouve.IsaacLamert;
import bible.louis.segond.gratuit.hors.ligne.aupargouve.LoppresPlusie;
import bible.louis.segond.gratuit.hors.ligne.aupargouve.MontagnParfait;
import bible.louis.segond.gratuit.hors.ligne.aupargouve.SaccoConside;
import bible.louis.segond.gratuit.hors.ligne.aupargouve.SemblabExcursi;
import bible.louis.segond.gratuit.hors.ligne.petrieqxfye.PerissiIrrevo;
import bible.louis.segond.gratuit.hors.ligne.petrieqxfye.SachezlServit;
import bible.louis.segond.gratuit.hors.ligne.petrieqxfye.VivantGalaa;
import bible.louis.segond.gratuit.hors.ligne.recommrafrai.VillageConste;

import java.util.ArrayList;
import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;
import pub.devrel.easypermissions.PermissionRequest;

/**
 * Implements both the loader callbacks for the book cursor and the EasyPermissions callbacks, so
 * notification permission results come back to this activity.
 */
public class HomeActivity extends EnvironRecure implements LoaderManager.LoaderCallbacks<Cursor>, EasyPermissions.PermissionCallbacks {

    /**
     * One loader id is shared by initLoader in onCreate and restartLoader in the tab listeners, so
     * a restart replaces the running query instead of adding a second one.
     */
    public static final int LOADER_ID = 112;
    /**
     * Static and parsed from a string resource in each onCreate; selectTab uses it to turn
     * lastBook into a position within the second or third tab, and values under 30 hide the tool
     * layout.
     */
    public static int chapterLimit;
    /**
     * Paired index by index with toViews: the cursor column "nombre" is bound to the row TextView
     * srimmonMoisson, which the item click listener reads back as the book name.
     */
    private final String[] fromColumns = {"nombre"};
    private final int[] toViews = {R.id.srimmonMoisson};
    private AppCompatActivity activity;
    private GridView bookGrid;
    private SharedPreferences.Editor prefsEditor;
    private VillageConste adapter;
    private TextView titleText;
    private TextView firstTab;
    private TextView secondTab;
    private TextView thirdTab;
    private int nightMode;
    private Dialog exitDialog;
    /**
     * Holds one of the three Uri objects from the VivantGalaa singleton; swipeTab compares by
     * reference, so it must be assigned from those same fields and not from a rebuilt Uri.
     */
    private Uri currentUri;
    /**
     * Read once in onCreate; item clicks write only the preference, so this field keeps its
     * startup value until the activity is created again.
     */
    private int lastBook;
    private TextView selectedBookView;
    private Dialog playDialog;
    private int fontSize;
    /**
     * Name of a screen to open on resume, loaded from the "ExtraData" preference and set to null
     * once that screen has been launched.
     */
    private String pendingExtra;
    /**
     * Holds the most recently posted scroll task so onPause and onDestroy can remove it from the
     * grid's queue.
     */
    private Runnable scrollRunnable;
    private VillageConste.mpelethiMoyen rowHolder;
    /**
     * Defaults to "nulo" so the later equals checks never run on null; onCreate resets it to this
     * value when the extra is missing or empty.
     */
    private String origin = "nulo";
    private Dialog toolDialog;

    @Override
    @SuppressLint("ClickableViewAccessibility")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.toutes_cieux);
        activity = this;

        bdyfsrPrefera.colorStatusBar(yceuxcOreil, getWindow());
        firstTab = findViewById(R.id.qlappeKcw);
        secondTab = findViewById(R.id.squelquuAdres);
        thirdTab = findViewById(R.id.hforceProfa);

        // Integer.parseInt throws NumberFormatException if the resource text is not a plain
        // integer, which would stop onCreate here.
        chapterLimit = Integer.parseInt(yceuxcOreil.getString(R.string.cdaprePremie));
        LinearLayout layTool = findViewById(R.id.tmechantEmplo);

        // For example, a limit of 27 hides the tool layout and a limit of 39 leaves it shown.
        if (chapterLimit < 30) {
            layTool.setVisibility(View.GONE);
        }

        // Permission flags go to the default shared preferences, while the other state in this
        // method is read from rmanifSouill.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

        GuideDonner.vlamourQuell = rmanifSouill.getString("nceluiLimite", "DEFAULT");
        // The default font size is a string resource parsed as an int; onResume turns the stored
        // value into a font scale.
        fontSize = rmanifSouill.getInt("fontSize", Integer.parseInt(yceuxcOreil.getString(R.string.jtempoDixhuit)));
        lastBook = rmanifSouill.getInt("lastBook", 0);
        String lastTab = rmanifSouill.getString("lastTab", "qlappeKcw");
        int numRun = rmanifSouill.getInt("numRun", 0);
        rmanifSouill.getInt("isAlarm", 0);
        nightMode = rmanifSouill.getInt("modType", AppCompatDelegate.MODE_NIGHT_NO);
        prefs.getString("verTime", bdyfsrPrefera.getDefaultDailyTime());
        pendingExtra = rmanifSouill.getString("ExtraData", "");
        int rateMeNow = rmanifSouill.getInt("rateMeNow", 0);
        int rateMeTool = rmanifSouill.getInt("rateMeTool", 0);

        // Each flag records the grant state found at this onCreate, so the stored preference
        // follows changes made in system settings.
        boolean hasPermissionLocation = EasyPermissions.hasPermissions(activity.getApplicationContext(), android.Manifest.permission.ACCESS_COARSE_LOCATION);
        boolean hasPermissionState = EasyPermissions.hasPermissions(activity.getApplicationContext(), android.Manifest.permission.READ_PHONE_STATE);
        // Overlay permission exists only from API 23; on earlier versions the check short-circuits
        // to false without calling Settings.canDrawOverlays.
        boolean hasPermissionOverlay = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Settings.canDrawOverlays(yceuxcOreil);

        prefs.edit().putBoolean("pref_perm_location", hasPermissionLocation).apply();
        prefs.edit().putBoolean("pref_perm_state", hasPermissionState).apply();
        prefs.edit().putBoolean("pref_perm_overlay", hasPermissionOverlay).apply();
        // With readAgain false, the defaults from R.xml.pref are written only the first time, so
        // values the user already changed are kept.
        PreferenceManager.setDefaultValues(this, R.xml.pref, false);
        // This shared editor is reused by the tab and grid listeners; each use ends with apply,
        // which writes asynchronously.
        prefsEditor = rmanifSouill.edit();

        AppCompatDelegate.setDefaultNightMode(nightMode);

        Bundle extras = getIntent().getExtras();
        // The origin comes from the "iqmoayJourne" extra; a bundle without that key yields null,
        // which the next check replaces.
        if (extras != null && !extras.isEmpty()) {
            origin = extras.getString("iqmoayJourne");
        }

        if (origin == null || origin.isEmpty()) {
            origin = "nulo";
        }

        if (losNuditDzkvo != null) {
            losNuditDzkvo.zstupeFonde(this, "Home");
        }

        // Only launches whose origin is "Splash" or "IntroActivity" are counted, so coming back
        // here from inside the app does not raise numRun.
        if (origin.equals("Splash") || origin.equals("IntroActivity")) {
            numRun++;
            rmanifSouill.edit().putInt("numRun", numRun).apply();

            if(bdyfsrPrefera.canScheduleDailyVerse(yceuxcOreil)){
                bdyfsrPrefera.setearDiario(yceuxcOreil);
            }

            // The tool rating dialog appears on even counts from 2 upward while rateMeTool is 0:
            // runs 2, 4 and 6 show it, and run 3 does not.
            if (rateMeTool == 0 && numRun >= 2) {
                if (numRun % 2 == 0) {
                    toolDialog = bdyfsrPrefera.showRateDialog(yceuxcOreil, "tool");
                }
            }

            // The rate-now dialog is limited to the listed counts, so run 3 qualifies and run 4
            // does not; it also needs rateMeNow to be 0 and waschtarLaban to return true.
            if (rateMeNow == 0 && (numRun == 3 || numRun == 5 || numRun == 7 || numRun == 11 || numRun == 15 || numRun == 19 || numRun == 23 || numRun == 27 || numRun == 33 || numRun == 39 || numRun == 45)) {
                if (bdyfsrPrefera.waschtarLaban(yceuxcOreil) && origin != null && losNuditDzkvo != null) {
                    playDialog = bdyfsrPrefera.showRateNowDialog(yceuxcOreil, activity);
                }
            }
        }

        // The custom view replaces the standard title; titleText is assigned only when an action
        // bar exists.
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            View customView = LayoutInflater.from(this).inflate(R.layout.priere_mainten, null);
            titleText = customView.findViewById(R.id.johmztToujo);
            ab.setDisplayShowTitleEnabled(false);
            ab.setCustomView(customView);
            ab.setDisplayShowCustomEnabled(true);
            ab.setElevation(0);
            titleText.setText(getResources().getString(R.string.udefendMalgre));
        }

        bookGrid = findViewById(R.id.oquontPoseron);
        bookGrid.setTextFilterEnabled(true);
        // Single choice mode lets view.setSelected in the click listener keep one book
        // highlighted.
        bookGrid.setChoiceMode(GridView.CHOICE_MODE_SINGLE);
        // selectTab runs before initLoader so that currentUri already holds the saved tab's URI
        // when onCreateLoader builds the first query.
        selectTab(lastTab, bookGrid);

        LoaderManager loaderManager = LoaderManager.getInstance(activity);
        loaderManager.initLoader(LOADER_ID, null, this);
        // The adapter starts with no cursor; rows appear only when onLoadFinished swaps in the
        // loaded one.
        adapter = new VillageConste(yceuxcOreil, R.layout.lorsqui_envoiem, null, fromColumns, toViews, CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);
        bookGrid.setAdapter(adapter);

        // Each tab listener saves its key, updates the tab styling and currentUri, then restarts
        // the loader; restarting before selectTab would query the previous tab's URI.
        firstTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bdyfsrPrefera.fadeInBookGrid(bookGrid, 1000);
                prefsEditor.putString("lastTab", "qlappeKcw").apply();
                selectTab("qlappeKcw", bookGrid);
                LoaderManager loaderManager = LoaderManager.getInstance(activity);
                loaderManager.restartLoader(LOADER_ID, null, HomeActivity.this);
            }
        });

        secondTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bdyfsrPrefera.fadeInBookGrid(bookGrid, 1000);
                prefsEditor.putString("lastTab", "squelquuAdres").apply();
                selectTab("squelquuAdres", bookGrid);
                LoaderManager loaderManager = LoaderManager.getInstance(activity);
                loaderManager.restartLoader(LOADER_ID, null, HomeActivity.this);
            }
        });

        thirdTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bdyfsrPrefera.fadeInBookGrid(bookGrid, 1000);
                prefsEditor.putString("lastTab", "hforceProfa").apply();
                selectTab("hforceProfa", bookGrid);
                LoaderManager loaderManager = LoaderManager.getInstance(activity);
                loaderManager.restartLoader(LOADER_ID, null, HomeActivity.this);
            }
        });

        bookGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The book name is read back from the row's bound TextView, while the cursor row
                // id is used as the book number.
                selectedBookView = view.findViewById(R.id.srimmonMoisson);
                String bookName = selectedBookView.getText().toString();
                // The cast narrows the long row id to an int for both the preference and the
                // extra.
                prefsEditor.putInt("lastBook", (int) id);
                prefsEditor.apply();
                view.setSelected(true);

                Intent intent = new Intent(HomeActivity.this, ChantrSalomon.class);
                intent.putExtra("Book", (int) id);
                intent.putExtra("BookName", bookName);
                // Uses the same extra key that this activity reads as its own origin in onCreate.
                intent.putExtra("iqmoayJourne", "Main");
                startActivity(intent);
            }
        });

        titleText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                losNuditDzkvo.gannonMachoir(yceuxcOreil, "Home title", "Click", "Play");
                playDialog = bdyfsrPrefera.showRateNowDialog(yceuxcOreil, HomeActivity.this);
            }
        });

        // Swiping over the grid moves to the neighbouring tab
        bookGrid.setOnTouchListener(new PerissiIrrevo(this) {
            @Override
            public void onSwipeRight() {
                swipeTab("prev");
            }

            @Override
            public void onSwipeLeft() {
                swipeTab("next");
            }
        });

        // Runs on every onCreate and uses the application context rather than this activity.
        bdyfsrPrefera.rearmAlarmsAndRegisterPush(GuideDonner.getAppContext());

        // POST_NOTIFICATIONS is a runtime permission only from API 33 (TIRAMISU); the result comes
        // back through onRequestPermissionsResult.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (!EasyPermissions.hasPermissions(yceuxcOreil, "android.permission.POST_NOTIFICATIONS")) {
                PermissionRequest request = buildPermissionRequest(20, "android.permission.POST_NOTIFICATIONS");
                EasyPermissions.requestPermissions(request);
            }
        }
    }

    /**
     * The scroll runs 500 ms later on the grid's queue: position 5 selects item 4 and
     * smooth-scrolls over 120 ms to item 3, and a position of 0 leaves the grid where it is.
     */
    public void scrollTo(GridView grid, final int position) {
        if (grid != null) {
            scrollRunnable = new Runnable() {
                @Override
                public void run() {
                    if (position > 0) {
                        grid.setSelection(position - 1);
                        grid.smoothScrollToPositionFromTop(position - 2, 0, 120);
                    }
                }
            };
            grid.postDelayed(scrollRunnable, 500);
        }
    }

    /**
     * Any unknown key falls to the first tab, so a stale "lastTab" value still leaves the tabs in
     * a valid state.
     */
    public void selectTab(String tab, GridView grid) {
        switch (tab) {
            case "squelquuAdres":
                //Second
                secondTab.setBackgroundResource(R.drawable.chercha_partire);
                thirdTab.setBackgroundResource(0);
                firstTab.setBackgroundResource(0);
                firstTab.setTextColor(Color.WHITE);
                thirdTab.setTextColor(Color.WHITE);
                secondTab.setTextColor(getResources().getColor(R.color.blentourResis));
                currentUri = VivantGalaa.getInstance().oldBooksUri;
                // With a limit of 39, a lastBook of 12 scrolls to position 12, and a lastBook of
                // 42 scrolls to the top.
                if (lastBook > chapterLimit) {
                    scrollTo(grid, 0);
                } else {
                    scrollTo(grid, lastBook);
                }
                break;
            case "hforceProfa":
                //Third
                thirdTab.setBackgroundResource(R.drawable.chercha_partire);
                firstTab.setBackgroundResource(0);
                secondTab.setBackgroundResource(0);
                firstTab.setTextColor(Color.WHITE);
                thirdTab.setTextColor(getResources().getColor(R.color.blentourResis));
                secondTab.setTextColor(Color.WHITE);
                currentUri = VivantGalaa.getInstance().newBooksUri;
                // Positions in this tab are offset by chapterLimit: with a limit of 39, a lastBook
                // of 42 scrolls to position 3, and a lastBook of 12 scrolls to the top.
                if (lastBook < chapterLimit) {
                    scrollTo(grid, 0);
                } else {
                    scrollTo(grid, lastBook - chapterLimit);
                }
                break;
            default:
                //First
                firstTab.setBackgroundResource(R.drawable.chercha_partire);
                thirdTab.setBackgroundResource(0);
                secondTab.setBackgroundResource(0);
                firstTab.setTextColor(getResources().getColor(R.color.blentourResis));
                thirdTab.setTextColor(Color.WHITE);
                secondTab.setTextColor(Color.WHITE);
                // Positions in the first tab match lastBook directly, so no offset applies.
                currentUri = VivantGalaa.getInstance().booksUri;
                scrollTo(grid, lastBook);
                break;
        }
    }

    /**
     * "next" cycles first, second, third and back to first, and "prev" goes the other way.
     * performClick runs the tab's own listener, so saving, styling and the loader restart happen
     * as they do for a tap. If currentUri matches none of the three URIs, nothing changes.
     */
    public void swipeTab(String type) {
        switch (type) {
            case "next":
                if (currentUri == VivantGalaa.getInstance().booksUri) {
                    secondTab.performClick();
                } else if (currentUri == VivantGalaa.getInstance().oldBooksUri) {
                    thirdTab.performClick();
                } else if (currentUri == VivantGalaa.getInstance().newBooksUri) {
                    firstTab.performClick();
                }
                break;
            case "prev":
                if (currentUri == VivantGalaa.getInstance().booksUri) {
                    thirdTab.performClick();
                } else if (currentUri == VivantGalaa.getInstance().oldBooksUri) {
                    firstTab.performClick();
                } else if (currentUri == VivantGalaa.getInstance().newBooksUri) {
                    secondTab.performClick();
                }
                break;
        }
    }

    @NonNull
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {

        // A null URI falls back to the first tab's URI.
        if (currentUri == null) {
            currentUri = VivantGalaa.getInstance().booksUri;
        }
        // No projection, selection or sort order is passed, so the columns and the row order come
        // from the provider.
        return new CursorLoader(activity, currentUri, null, null, null, null);
    }

    @Override
    public void onLoadFinished(@NonNull Loader<Cursor> loader, Cursor data) {
        // A null or closed cursor is never handed to the adapter.
        if (data != null && !data.isClosed()) {
            adapter.swapCursor(data);
        }
    }

    @Override
    public void onLoaderReset(@NonNull Loader<Cursor> loader) {
        if (adapter != null) {
            // swapCursor returns the previous cursor without closing it, so it is closed here.
            Cursor oldCursor = adapter.swapCursor(null);
            if (oldCursor != null) {
                oldCursor.close();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Group dividers draw separators between the groups defined in the menu resource.
        MenuCompat.setGroupDividerEnabled(menu, true);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.garde_fletrie, menu);
        MenuItem nightMenu = menu.findItem(R.id.menu_night);
        MenuItem storeItem = menu.findItem(R.id.menu_store);
        MenuItem videoItem = menu.findItem(R.id.menu_video);

        // The store and video items are hidden when hasMenuLink reports no link for "str" or
        // "vid"; their handlers pass the same keys to openMenuLink.
        if(!bdyfsrPrefera.hasMenuLink(yceuxcOreil,"str")){
            storeItem.setVisible(false);
        }

        if(!bdyfsrPrefera.hasMenuLink(yceuxcOreil,"vid")){
            videoItem.setVisible(false);
        }

        // The night item's title switches to the other string while dark mode is on.
        if (nightMode == AppCompatDelegate.MODE_NIGHT_YES) {
            nightMenu.setTitle(getResources().getString(R.string.xabsalZqwad));
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Each branch logs the click through losNuditDzkvo when it is present and then acts; every
        // branch, unknown ids included, returns true.
        if (id == R.id.menu_fav) {
            if (losNuditDzkvo != null) {
                losNuditDzkvo.gannonMachoir(yceuxcOreil, "Home menu", "Click", "Favorites");
            }
            startActivity(new Intent(HomeActivity.this, SemblabExcursi.class));
            return true;
        } else if (id == R.id.menu_notes) {
            if (losNuditDzkvo != null) {
                losNuditDzkvo.gannonMachoir(yceuxcOreil, "Home menu", "Click", "Notes");
            }
            startActivity(new Intent(HomeActivity.this, MontagnParfait.class));
            return true;
        } else if (id == R.id.menu_high) {
            if (losNuditDzkvo != null) {
                losNuditDzkvo.gannonMachoir(yceuxcOreil, "Home menu", "Click", "Marked");
            }
            startActivity(new Intent(HomeActivity.this, SaccoConside.class));
            return true;
        } else if (id == R.id.menu_daily) {
            if (losNuditDzkvo != null) {
                losNuditDzkvo.gannonMachoir(yceuxcOreil, "Chapter menu", "Click", "Daily");
            }
            // The stored daily verse list is read by position: 0 is the chapter count, 1 the text,
            // 2 the book id, 3 the book name, 4 the short name, 5 the chapter and 7 the background
            // image; position 6 is not read. An empty list opens the random screen instead.
            ArrayList<String> dailyArray = bdyfsrPrefera.getStoredVerse(yceuxcOreil, "dailyVerse");
            if (dailyArray.size() > 0) {
                int chapQuant = Integer.parseInt(dailyArray.get(0));
                String vText = dailyArray.get(1);
                int bId = Integer.parseInt(dailyArray.get(2));
                String bName = dailyArray.get(3);
                String bNameShort = dailyArray.get(4);
                int chapNum = Integer.parseInt(dailyArray.get(5));
                int imgBg = Integer.parseInt(dailyArray.get(7));
                bdyfsrPrefera.openVerseImage(yceuxcOreil, "Main", chapQuant, vText, bName, bNameShort, chapNum, bId, imgBg);
            } else {
                Intent intent = new Intent(HomeActivity.this, IsaacLamert.class);
                intent.putExtra("iqmoayJourne", "Random");
                startActivity(intent);
            }
            return true;
        } else if (id == R.id.menu_random) {
            if (losNuditDzkvo != null) {
                losNuditDzkvo.gannonMachoir(yceuxcOreil, "Chapter menu", "Click", "Random");
            }
            Intent intent = new Intent(HomeActivity.this, IsaacLamert.class);
            intent.putExtra("iqmoayJourne", "Random");
            startActivity(intent);
            return true;
        } else if (id == R.id.menu_night) {
            if (losNuditDzkvo != null) {
                losNuditDzkvo.gannonMachoir(yceuxcOreil, "Home menu", "Click", "Night");
            }
            // Any mode other than YES or NO switches to NO.
            if (nightMode == AppCompatDelegate.MODE_NIGHT_YES) {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                nightMode = AppCompatDelegate.MODE_NIGHT_NO;
            } else if (nightMode == AppCompatDelegate.MODE_NIGHT_NO) {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                nightMode = AppCompatDelegate.MODE_NIGHT_YES;
            } else {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                nightMode = AppCompatDelegate.MODE_NIGHT_NO;
            }
            // The new mode is saved under "modType", which onCreate reads back after recreate.
            rmanifSouill.edit().putInt("modType", nightMode).apply();

            // recreate rebuilds this activity so the new mode takes effect; it is skipped while
            // the activity is finishing.
            if (activity != null && !activity.isFinishing()) {
                activity.recreate();
            }
            return true;
        } else if (id == R.id.menu_rateus) {
            if (losNuditDzkvo != null) {
                losNuditDzkvo.gannonMachoir(yceuxcOreil, "Home menu", "Click", "Rate Us");
            }
            bdyfsrPrefera.openRatePage(yceuxcOreil);
            return true;
        } else if (id == R.id.menu_more) {
            if (losNuditDzkvo != null) {
                losNuditDzkvo.gannonMachoir(yceuxcOreil, "Home menu", "Click", "More apps");
            }
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // Opens the URI from the resource string with whichever app handles ACTION_VIEW for
            // it.
            intent.setData(Uri.parse(getResources().getString(R.string.ssenihElnat)));
            startActivity(intent);
            return true;
        } else if (id == R.id.menu_feedback) {
            if (losNuditDzkvo != null) {
                losNuditDzkvo.gannonMachoir(yceuxcOreil, "Home menu", "Click", "Feedback");
            }
            Intent Email = new Intent(Intent.ACTION_SEND);
            Email.putExtra(Intent.EXTRA_EMAIL, new String[]{getResources().getString(R.string.saurontProposa)});
            Email.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.oecrivaiGloire) + ": " + getPackageName());
            // The message/rfc822 type limits the chooser to apps that handle email; the subject is
            // the resource text, a colon and the package name.
            Email.setType("message/rfc822");
            startActivity(Intent.createChooser(Email, getResources().getString(R.string.jengraisGxpba)));
            return true;
        } else if (id == R.id.menu_settings) {
            if (losNuditDzkvo != null) {
                losNuditDzkvo.gannonMachoir(yceuxcOreil, "Home menu", "Click", "Settings");
            }
            startActivity(new Intent(HomeActivity.this, SachezlServit.class));
            return true;
        } else if (id == R.id.menu_ads) {
            if (losNuditDzkvo != null) {
                losNuditDzkvo.gannonMachoir(yceuxcOreil, "Home menu", "Click", "Remove ads");
            }
            // The screen opens only when both resource strings are non-empty; otherwise the click
            // does nothing beyond logging.
            if (!getResources().getString(R.string.yignorPermiss).equals("") && !getResources().getString(R.string.fheureNimxa).equals("")) {
                startActivity(new Intent(HomeActivity.this, LoppresPlusie.class));
            }
            return true;
        } else if (id == R.id.menu_share) {
            if (losNuditDzkvo != null) {
                losNuditDzkvo.gannonMachoir(yceuxcOreil, "Home menu", "Click", "Share app");
            }
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.xtransgEntrait));
            String sAux = getResources().getString(R.string.tsappuyaMeyuw) + "\n ";
            // The text is the resource message, a newline and a space, then a store link built
            // from this app's package name.
            sAux = sAux + "https://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName();
            sendIntent.putExtra(Intent.EXTRA_TEXT, sAux);
            sendIntent.setType("text/plain");

            startActivity(Intent.createChooser(sendIntent, getResources().getString(R.string.ncorneQnkod)));
            return true;
        } else if (id == R.id.menu_store) {
            if (losNuditDzkvo != null) {
                losNuditDzkvo.gannonMachoir(yceuxcOreil, "Home menu", "Click", "Store");
            }
            bdyfsrPrefera.openMenuLink(yceuxcOreil, "str");
            return true;
        } else if (id == R.id.menu_video) {
            if (losNuditDzkvo != null) {
                losNuditDzkvo.gannonMachoir(yceuxcOreil, "Home menu", "Click", "Video");
            }
            bdyfsrPrefera.openMenuLink(yceuxcOreil, "vid");
            return true;
        } else {
            return true;
        }
    }

    /**
     * The request code requestCode comes back in the permission callbacks. onCreate uses 20 for the
     * notification request.
     */
    private PermissionRequest buildPermissionRequest(int requestCode, String permissionName) {
        // EasyPermissions shows this rationale, with these button labels and this theme, before
        // the system prompt whenever a rationale is due.
        return new PermissionRequest.Builder(this, requestCode, permissionName)
                .setRationale(yceuxcOreil.getString(R.string.alexplicTetab))
                .setPositiveButtonText(yceuxcOreil.getString(R.string.emagdiJurent))
                .setNegativeButtonText(yceuxcOreil.getString(R.string.enhabiBoiras))
                .setTheme(R.style.rsittimLencens).build();
    }

    /**
     * Granted results are accepted with no further action.
     */
    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
    }

    /**
     * Denied results are accepted with no further action.
     */
    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passing the results to EasyPermissions dispatches them to onPermissionsGranted or
        // onPermissionsDenied above.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onBackPressed() {
        // A new dialog is built on each back press and replaces the reference to any earlier one;
        // onDestroy dismisses only the one held last.
        exitDialog = new Dialog(this, R.style.rsittimLencens);
        exitDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        exitDialog.setCancelable(true);
        LinearLayout lay = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.recher_proph, null);
        Button buttonYes = lay.findViewById(R.id.yes);
        Button buttonMore = lay.findViewById(R.id.more);
        Button buttonNo = lay.findViewById(R.id.no);
        ImageView imgClose = lay.findViewById(R.id.kinscrOahf);

        exitDialog.setContentView(lay);

        // The dialog is not shown once the activity is finishing.
        if (activity != null && !activity.isFinishing()) {
            exitDialog.show();
        }
        buttonYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                exitDialog.dismiss();
                exitDialog.cancel();

                // Marks the app's screens as not in use before finishAffinity closes this activity
                // and those below it in the same task.
                bdyfsrPrefera.setScreensInUse(getApplicationContext(),false);

                finishAffinity();
            }
        });

        buttonMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                exitDialog.dismiss();
                exitDialog.cancel();
                losNuditDzkvo.gannonMachoir(yceuxcOreil, "Exit menu", "Button", "More");
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // Opens the same more-apps URI as the menu item, then exits as the Yes button
                // does.
                intent.setData(Uri.parse(getString(R.string.ssenihElnat)));
                startActivity(intent);

                bdyfsrPrefera.setScreensInUse(getApplicationContext(),false);

                finishAffinity();
            }
        });

        // No and the close icon only dismiss the dialog and leave the user on this screen.
        buttonNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                exitDialog.dismiss();
            }
        });

        imgClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (exitDialog != null) {
                    exitDialog.dismiss();
                }
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // shouldCloseHome is checked both here and in onResume; finish ends the activity once the
        // current lifecycle calls return.
        if(bdyfsrPrefera.shouldCloseHome(this)){
            finish();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();

        if(bdyfsrPrefera.shouldCloseHome(this)){
            finish();
        }

        // Font scale built as "1.<fontSize>"
        String fsize = "1." + fontSize + "f";

        // Float.parseFloat accepts the trailing f, so a stored size of 18 gives "1.18f" and a
        // scale of 1.18.
        bdyfsrPrefera.applyFontScale(this, getResources().getConfiguration(), Float.parseFloat(fsize));
        if (pendingExtra != null && !pendingExtra.equals("")) {

            Intent intent = null;
            // Any value outside these six cases leaves intent null, so nothing opens and
            // "ExtraData" is kept.
            switch (pendingExtra) {
                case "Random":
                    intent = new Intent(yceuxcOreil, IsaacLamert.class);
                    break;
                case "Remember":
                    intent = new Intent(yceuxcOreil, GraisseLarche.class);
                    // If no verse is stored, GraisseLarche still opens, but without verse extras.
                    ArrayList<String> rememberArray = bdyfsrPrefera.getStoredVerse(yceuxcOreil, "rememberVerse");
                    if (rememberArray.size() > 0) {
                        int chapQuant = Integer.parseInt(rememberArray.get(0));
                        int bId = Integer.parseInt(rememberArray.get(2));
                        String bName = rememberArray.get(3);
                        int chapNum = Integer.parseInt(rememberArray.get(5));
                        // Here position 4 is parsed as the verse number, along with position 0 as
                        // the chapter count, 2 as the book id, 3 as the name and 5 as the chapter.
                        int verseNum = Integer.parseInt(rememberArray.get(4));
                        intent.putExtra("Book", bId);
                        intent.putExtra("Chap", chapNum);
                        intent.putExtra("Ver", verseNum);
                        intent.putExtra("ChapQuant", chapQuant);
                        intent.putExtra("BookName", bName);
                        intent.putExtra("Daily", 0);
                        intent.putExtra("iqmoayJourne", "Remember");
                    }
                    break;
                case "Daily":
                    intent = new Intent(yceuxcOreil, IsaacLamert.class);
                    // Reads the same positions as the menu's daily branch but parses position 4 as
                    // the verse number; an empty list opens the screen with no verse extras.
                    ArrayList<String> dailyArray = bdyfsrPrefera.getStoredVerse(yceuxcOreil, "dailyVerse");
                    if (dailyArray.size() > 0) {
                        int chapQuant = Integer.parseInt(dailyArray.get(0));
                        String vText = dailyArray.get(1);
                        int bId = Integer.parseInt(dailyArray.get(2));
                        String bName = dailyArray.get(3);
                        int verseNum = Integer.parseInt(dailyArray.get(4));
                        int chapNum = Integer.parseInt(dailyArray.get(5));
                        int imgBg = Integer.parseInt(dailyArray.get(7));
                        intent.putExtra("ChapQuant", chapQuant);
                        intent.putExtra("v_text", vText);
                        intent.putExtra("b_name", bName);
                        intent.putExtra("v_number", verseNum);
                        intent.putExtra("c_number", chapNum);
                        intent.putExtra("b_id", bId);
                        intent.putExtra("imgBg", imgBg);
                        intent.putExtra("iqmoayJourne", "Daily");
                    }
                    break;
                case "Notes":
                    intent = new Intent(yceuxcOreil, MontagnParfait.class);
                    break;
                case "Favorites":
                    intent = new Intent(yceuxcOreil, SemblabExcursi.class);
                    break;
                case "Settings":
                    intent = new Intent(yceuxcOreil, SachezlServit.class);
                    break;
            }
            //If there's an intent to open, then reset the pref value
            if (intent != null) {
                // Clearing both the field and the preference makes the jump one-shot, so a later
                // onResume or onCreate finds nothing to open.
                pendingExtra = null;
                rmanifSouill.edit().putString("ExtraData", "").apply();
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Drops a scroll that is still waiting in the grid's queue so it does not run while the
        // activity is paused.
        if (bookGrid != null && scrollRunnable != null) {
            bookGrid.removeCallbacks(scrollRunnable);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        bdyfsrPrefera.setInUseOnHomeDestroy(false, this);

        pendingExtra = null;

        // Detaches the grid from the adapter and then the adapter from its cursor.
        if (bookGrid != null) {
            bookGrid.setAdapter(null);
        }

        if (adapter != null) {
            adapter.swapCursor(null);
        }

        if (rowHolder != null) {
            rowHolder = null;
        }

        // Each dialog still held is dismissed so that no dialog window outlives the activity.
        if (exitDialog != null) {
            exitDialog.dismiss();
            exitDialog.cancel();
        }

        if (playDialog != null) {
            playDialog.dismiss();
            playDialog.cancel();
        }

        if (toolDialog != null) {
            toolDialog.dismiss();
            toolDialog.cancel();
        }

        // Removes any scroll task that is still pending.
        if (bookGrid != null && scrollRunnable != null) {
            bookGrid.removeCallbacks(scrollRunnable);
        }

        // Clears "ExtraData" in the "BiblePreferences" file, opened with MODE_MULTI_PROCESS, so a
        // pending target is not carried into a later launch.
        getApplicationContext().getSharedPreferences("BiblePreferences", Context.MODE_MULTI_PROCESS).edit().putString("ExtraData", "").apply();
    }
}
