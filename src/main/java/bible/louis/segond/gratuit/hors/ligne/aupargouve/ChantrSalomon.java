/*
 * Shows a grid of chapter numbers for one book, named by the launching intent, and opens
 * GraisseLarche for the chapter the user taps. onCreate reads the extras and starts a CursorLoader
 * whose cursor arrives in onLoadFinished and fills the PratiDomma grid adapter. Each cell whose
 * label equals the chapter stored for this book is drawn highlighted, and the grid scrolls to it.
 * Tapping a cell stores that chapter under "last" plus the book name. onRestart relaunches the
 * screen, so the next visit reads the stored chapter again. The options menu logs each choice
 * through losNuditDzkvo when it is non-null, opens other screens or links, and toggles night mode;
 * teardown releases the cursor, adapter, dialog and GpbaxObscurs panel.
 */
package bible.louis.segond.gratuit.hors.ligne.aupargouve;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.GridView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuCompat;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import bible.louis.segond.gratuit.hors.ligne.EnvironRecure;
import bible.louis.segond.gratuit.hors.ligne.HomeActivity;
import bible.louis.segond.gratuit.hors.ligne.GuideDonner;
import bible.louis.segond.gratuit.hors.ligne.R;
import bible.louis.segond.gratuit.hors.ligne.petrieqxfye.NuditDzkvo;
import bible.louis.segond.gratuit.hors.ligne.petrieqxfye.SachezlServit;
import bible.louis.segond.gratuit.hors.ligne.petrieqxfye.VivantGalaa;
import bible.louis.segond.gratuit.hors.ligne.plaisanbagages.GpbaxObscurs;
import bible.louis.segond.gratuit.hors.ligne.recommrafrai.PratiDomma;

import java.util.ArrayList;

/**
 * Serves as its own loader callback, so the grid's data comes from onCreateLoader and
 * onLoadFinished below.
 */
public class ChantrSalomon extends EnvironRecure implements LoaderManager.LoaderCallbacks<Cursor> {
    /**
     * Identifies the single chapter loader in this activity's LoaderManager; initLoader reuses an
     * existing loader registered under the same id.
     */
    public static final int LOADER_ID = 112;
    /**
     * Paired by index with toViews: the cursor column "capitulo" is bound to the ccapablDidole
     * text view in each cell, so both arrays must keep the same length.
     */
    String[] fromColumns = {"capitulo", };
    int[] toViews = {R.id.ccapablDidole};
    /**
     * lastChapter is compared as text with each cell's label and parsed as an int for scrolling;
     * the code guards it against null.
     */
    private String bookName, source, lastChapter;
    private GridView gridView;
    private PratiDomma adapter;
    private TextView selectedChapterView, titleView;
    /**
     * chapterCount is set only in onLoadFinished and is forwarded to the reader as ChapQuant;
     * bookId and daily come from the extras.
     */
    private Integer chapterCount, bookId, daily;
    /**
     * Holds the holder of the most recent row built in getView; it is only cleared in onDestroy.
     */
    private PratiDomma.mpelethiMoyen holder;
    /**
     * Set when a title tap opens the GpbaxObscurs panel, so onStop and onDestroy close it only in
     * that case; nothing resets it to false.
     */
    private boolean gpbaxOpened;
    /**
     * Holds the rate dialog when onCreate shows it, so onDestroy can dismiss it.
     */
    private Dialog dialog;
    /**
     * fontSize is a stored integer turned into a font scale in onResume; modType is the night-mode
     * constant that the menu toggles and saves.
     */
    private int fontSize, modType;
    /**
     * Holds this activity so the night-mode branch can check isFinishing before recreating it.
     */
    private AppCompatActivity activity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.perseve_fruits);
        activity = this;
        bdyfsrPrefera.colorStatusBar(yceuxcOreil, getWindow());
        // Resets the shared back-press counter each time this screen is created.
        GuideDonner.backPressCount = 0;
        ActionBar actionBar = getSupportActionBar();
        if (losNuditDzkvo != null) {
            losNuditDzkvo.zstupeFonde(this, "Chapters");
        }
        // The loader, adapter, grid setup, click listener and title view are all built only inside
        // this block; without extras titleView and lastChapter stay null and the grid stays empty.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            bookId = extras.getInt("Book");
            bookName = extras.getString("BookName");
            daily = extras.getInt("Daily");
            source = extras.getString("iqmoayJourne");
            // forceLoad starts the query right away; the result comes back in onLoadFinished,
            // which uses the adapter created further down in this method.
            LoaderManager.getInstance(this).initLoader(LOADER_ID, null, this).forceLoad();
            lastChapter = bdyfsrPrefera.getLastChapter(yceuxcOreil, bookName);
            modType = rmanifSouill.getInt("modType", AppCompatDelegate.MODE_NIGHT_NO);
            // The default size is parsed from a string resource, so that resource must hold a
            // plain integer or parseInt throws.
            fontSize = rmanifSouill.getInt("fontSize", Integer.parseInt(yceuxcOreil.getString(R.string.jtempoDixhuit)));
            int shorcutInstalled = rmanifSouill.getInt("ShorcutInstalled", 0);
            int runCount = rmanifSouill.getInt("numRun", 0);
            int rateMeCall = rmanifSouill.getInt("rateMeCall", 0);
            // The reminder alarm is scheduled only when the screen was opened from "Main" and
            // scheduling is allowed.
            if (source != null && source.equals("Main")) {
                if (bdyfsrPrefera.canScheduleReminder(yceuxcOreil)) {
                    bdyfsrPrefera.setReminderAlarm(yceuxcOreil, false);
                }
            }
            // From the second run on, an even run count with rateMeCall still 0 shows the rate
            // dialog; otherwise a shortcut is pinned if the stored ShorcutInstalled value differs
            // from the version code. For example, 4 runs with rateMeCall 0 shows the dialog, 3
            // runs goes to the shortcut check, and 1 run does neither.
            if (runCount >= 2) {
                if (runCount % 2 == 0 && rateMeCall == 0) {
                    dialog = bdyfsrPrefera.showRateDialog(yceuxcOreil, "dial");
                } else if (shorcutInstalled != bdyfsrPrefera.getVersionCode(yceuxcOreil) && bdyfsrPrefera.canPinShortcut(yceuxcOreil)) {
                    bdyfsrPrefera.pinLauncherShortcut(yceuxcOreil);
                }
            }
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setDisplayShowHomeEnabled(true);
                // Hides the default title and shows the inflated custom view instead, whose text
                // is the book name.
                actionBar.setDisplayShowTitleEnabled(false);
                LayoutInflater inflater = LayoutInflater.from(this);
                View customView = inflater.inflate(R.layout.priere_mainten, null);
                titleView = customView.findViewById(R.id.johmztToujo);
                actionBar.setCustomView(customView);
                actionBar.setDisplayShowCustomEnabled(true);
                if (titleView != null) {
                    titleView.setText(bookName);
                }
            }
            gridView = findViewById(R.id.qbriseSante);
            // Single choice mode makes setItemChecked keep at most one cell checked at a time.
            gridView.setChoiceMode(GridView.CHOICE_MODE_SINGLE);
            // Starts with a null cursor; onLoadFinished swaps in the loaded one.
            adapter = new PratiDomma(this, R.layout.metsla_maison, null, fromColumns, toViews, CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER) {

                @Override
                public View getView (final int position, final View convertView, ViewGroup parent) {
                    // The super call binds the chapter text, and the row's tag is read as its
                    // holder; a row without a tag is returned unstyled.
                    View thisRow = super.getView(position, convertView, parent);
                    holder = (mpelethiMoyen) thisRow.getTag();
                    if (holder != null) {
                        TextView currentChapter = holder.chapterView;
                        String thisChapter = currentChapter.getText().toString();
                        // Matching is textual: a stored "3" matches a cell labelled "3" but not
                        // one labelled "03".
                        if (thisChapter.equals(lastChapter)) {
                            // Both branches restyle the cell because convertView rows are reused,
                            // and a reused cell would otherwise keep the previous row's highlight.
                            gridView.setItemChecked(position, true);
                            currentChapter.setBackground(ContextCompat.getDrawable(yceuxcOreil, R.drawable.dairain_jouis));
                            currentChapter.setTextColor(getResources().getColor(android.R.color.white));
                        } else {
                            currentChapter.setBackground(ContextCompat.getDrawable(yceuxcOreil, R.drawable.attaqu_benira));
                            currentChapter.setTextColor(getResources().getColor(R.color.wmatteigDieu));
                        }
                    }
                    return thisRow;
                }
            };
            gridView.setAdapter(adapter);
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView parent, View view, int position, long id) {
					Intent intent = new Intent(ChantrSalomon.this, GraisseLarche.class);
                    selectedChapterView = view.findViewById(R.id.ccapablDidole);
                    // The cell's label is parsed as the chapter number that is stored and sent as
                    // "Chap"; a non-numeric label would throw here.
                    Integer currentChapter = Integer.valueOf(selectedChapterView.getText().toString());
                    view.setSelected(true);
                    // Gives the tapped cell the selected look before the reader opens.
                    selectedChapterView.setBackgroundResource(R.drawable.lepaule_netaie);
                    selectedChapterView.setTextColor(getResources().getColor(android.R.color.white));
                    SharedPreferences.Editor prefEditor = rmanifSouill.edit();
                    // Stores the tapped chapter under "last" plus the book name in rmanifSouill;
                    // the lastChapter field itself is not updated here.
                    prefEditor.putString("last" + bookName, String.valueOf(currentChapter));
                    prefEditor.apply();
                    intent.putExtra("Book", bookId);
                    intent.putExtra("Chap", currentChapter);
                    intent.putExtra("ChapQuant", chapterCount);
                    intent.putExtra("BookName", bookName);
                    intent.putExtra("iqmoayJourne", "Chap");
                    // When Daily is non-zero, this screen finishes before the reader starts, so
                    // going back from the reader skips it.
                    if (daily != 0) {
                        finish();
                    }
                    startActivity(intent);
                }
            });
        }
        if (titleView != null) {
            titleView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the GpbaxObscurs panel for this book and sets the flag that later
                    // closes it.
                    GpbaxObscurs.sdiscerDegag.mostrarGpbaxObscurs(yceuxcOreil, bookId);
                    gpbaxOpened = true;
                }
            });
        }
        // Posted so the scroll runs after the grid has laid out. Chapters count from 1 and
        // positions from 0.
        if (lastChapter != null) {
            gridView.post(new Runnable() {
                public void run() {
                    // For a stored "5" the grid selects position 4; a non-numeric stored value
                    // would throw inside this runnable.
                    gridView.setSelection(Integer.parseInt(lastChapter) - 1);
                }
            });
        }
	}

    @Override
    @NonNull
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Uri baseUri;
        baseUri = VivantGalaa.getInstance().chaptersUri;
        // Passes no projection, selection or arguments; the book id string goes in the sortOrder
        // slot, so the provider behind chaptersUri has to read the book from there.
        return new CursorLoader(this, baseUri, null, null, null, String.valueOf(bookId));
    }

    @Override
    public void onLoadFinished(@NonNull Loader<Cursor> loader, Cursor cursor) {
        // A null or closed cursor is ignored, so the grid and chapterCount keep their previous
        // values.
        if (cursor != null && !cursor.isClosed()) {
            adapter.swapCursor(cursor);
            // The row count becomes the chapter count, one row per chapter.
            chapterCount = cursor.getCount();
        }
    }

    @Override
    public void onLoaderReset(@NonNull Loader<Cursor> loader) {
        if (adapter != null) {
            // swapCursor hands back the cursor it replaced, and that cursor is closed here because
            // the adapter no longer uses it.
            Cursor oldCursor = adapter.swapCursor(null);
            if (oldCursor != null) {
                oldCursor.close();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Draws dividers between the menu groups.
        MenuCompat.setGroupDividerEnabled(menu, true);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.garde_fletrie, menu);
        MenuItem item_night = menu.findItem(R.id.menu_night);
        MenuItem item_video = menu.findItem(R.id.menu_video);
        MenuItem item_store = menu.findItem(R.id.menu_store);
        MenuItem item_home = menu.findItem(R.id.menu_home);
        item_home.setVisible(true);
        // The store and video items stay visible only when a link is set up for "str" or "vid"
        // respectively.
        if (!bdyfsrPrefera.hasMenuLink(yceuxcOreil, "str")) {
            item_store.setVisible(false);
        }
        if (!bdyfsrPrefera.hasMenuLink(yceuxcOreil, "vid")) {
            item_video.setVisible(false);
        }
        // When night mode is on, the night item is retitled to offer the opposite action.
        if (modType == AppCompatDelegate.MODE_NIGHT_YES) {
            item_night.setTitle(getResources().getString(R.string.xabsalZqwad));
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        Intent actionMenu = null;
        String optionSelected;
        // Each handled branch logs its label with "Chapter menu" and "Click" when losNuditDzkvo is
        // non-null, acts, and then falls through to return true.
        int itemId = item.getItemId();
        if (itemId == R.id.menu_home) {
            optionSelected = "Home";
            if (losNuditDzkvo != null) {
                losNuditDzkvo.gannonMachoir(yceuxcOreil, "Chapter menu", "Click", optionSelected);
            }
            actionMenu = new Intent(this, HomeActivity.class);
            startActivity(actionMenu);

        }  else if (itemId == R.id.menu_fav) {
            optionSelected = "Favorites";
            if (losNuditDzkvo != null) {
                losNuditDzkvo.gannonMachoir(yceuxcOreil, "Chapter menu", "Click", optionSelected);
            }
            actionMenu = new Intent(this, SemblabExcursi.class);
            startActivity(actionMenu);

        } else if (itemId == R.id.menu_notes) {
            optionSelected = "Notes";
            if (losNuditDzkvo != null) {
                losNuditDzkvo.gannonMachoir(yceuxcOreil, "Chapter menu", "Click", optionSelected);
            }
            actionMenu = new Intent(this, MontagnParfait.class);
            startActivity(actionMenu);
        } else if (itemId == R.id.menu_high) {
            optionSelected = "Marked";
            if (losNuditDzkvo != null) {
                losNuditDzkvo.gannonMachoir(yceuxcOreil, "Chapter menu", "Click", optionSelected);
            }
            actionMenu = new Intent(this, SaccoConside.class);
            startActivity(actionMenu);
        } else if (itemId == R.id.menu_daily) {
            optionSelected = "Daily";
            if (losNuditDzkvo != null) {
                losNuditDzkvo.gannonMachoir(yceuxcOreil, "Chapter menu", "Click", optionSelected);
            }
            // The stored list is read at indexes 0 to 5 and 7, so it needs at least eight entries;
            // an empty list opens nothing.
            ArrayList<String> dailyVerseArray = bdyfsrPrefera.getStoredVerse(yceuxcOreil, "dailyVerse");
            if (dailyVerseArray.size() > 0) {
                int bookId = Integer.parseInt(dailyVerseArray.get(0));
                String bookName = dailyVerseArray.get(1);
                int chapId = Integer.parseInt(dailyVerseArray.get(2));
                String bookAbrev = dailyVerseArray.get(3);
                String chapAbrev = dailyVerseArray.get(4);
                int versId = Integer.parseInt(dailyVerseArray.get(5));
                int colorRef = Integer.parseInt(dailyVerseArray.get(7));
                bdyfsrPrefera.openVerseImage(yceuxcOreil, "Chap", bookId, bookName, bookAbrev, chapAbrev, versId, chapId, colorRef);
            }
        } else if (itemId == R.id.menu_random) {
            optionSelected = "Random";
            if (losNuditDzkvo != null) {
                losNuditDzkvo.gannonMachoir(yceuxcOreil, "Chapter menu", "Click", optionSelected);
            }
            actionMenu = new Intent(this, IsaacLamert.class);
            actionMenu.putExtra("iqmoayJourne", "Random");
            startActivity(actionMenu);

        } else if (itemId == R.id.menu_night) {
            optionSelected = "Night";
            if (losNuditDzkvo != null) {
                losNuditDzkvo.gannonMachoir(yceuxcOreil, "Chapter menu", "Click", optionSelected);
            }
            // YES turns into NO, NO turns into YES, and any other stored mode, such as
            // follow-system, falls back to NO.
            if (modType == AppCompatDelegate.MODE_NIGHT_YES) {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                modType = AppCompatDelegate.MODE_NIGHT_NO;
            } else if (modType == AppCompatDelegate.MODE_NIGHT_NO) {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                modType = AppCompatDelegate.MODE_NIGHT_YES;
            } else {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                modType = AppCompatDelegate.MODE_NIGHT_NO;
            }
            // The mode is saved so that onCreate reads it back after the recreate.
            rmanifSouill.edit().putInt("modType", modType).apply();
            if (activity != null && !activity.isFinishing()) {
                // recreate rebuilds the screen so the new night mode takes effect.
                activity.recreate();
            }
        } else if (itemId == R.id.menu_rateus) {
            optionSelected = "Rate Us";
            if (losNuditDzkvo != null) {
                losNuditDzkvo.gannonMachoir(yceuxcOreil, "Chapter menu", "Click", optionSelected);
            }
            bdyfsrPrefera.openRatePage(yceuxcOreil);
        } else if (itemId == R.id.menu_more) {
            optionSelected = "More apps";
            if (losNuditDzkvo != null) {
                losNuditDzkvo.gannonMachoir(yceuxcOreil, "Chapter menu", "Click", optionSelected);
            }
            actionMenu = new Intent(Intent.ACTION_VIEW);
            actionMenu.setData(Uri.parse(getResources().getString(R.string.ssenihElnat)));
            startActivity(actionMenu);
        } else if (itemId == R.id.menu_feedback) {
            optionSelected = "Feedback";
            if (losNuditDzkvo != null) {
                losNuditDzkvo.gannonMachoir(yceuxcOreil, "Chapter menu", "Click", optionSelected);
            }
            actionMenu = new Intent(Intent.ACTION_SEND);
            actionMenu.putExtra(Intent.EXTRA_EMAIL, new String[]{getResources().getString(R.string.saurontProposa)});
            actionMenu.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.oecrivaiGloire) + ": " + getPackageName());
            actionMenu.setType("message/rfc822");
            startActivity(Intent.createChooser(actionMenu, getResources().getString(R.string.jengraisGxpba)));
        } else if (itemId == R.id.menu_settings) {
            optionSelected = "Settings";
            if (losNuditDzkvo != null) {
                losNuditDzkvo.gannonMachoir(yceuxcOreil, "Chapter menu", "Click", optionSelected);
            }
            actionMenu = new Intent(this, SachezlServit.class);
            startActivity(actionMenu);

        } else if (itemId == R.id.menu_ads) {
            optionSelected = "Remove ads";
            if (losNuditDzkvo != null) {
                losNuditDzkvo.gannonMachoir(yceuxcOreil, "Chapter menu", "Click", optionSelected);
            }
            String IKEY = yceuxcOreil.getResources().getString(R.string.yignorPermiss);
            String KSUITE = yceuxcOreil.getResources().getString(R.string.fheureNimxa);
            // LoppresPlusie opens only when both string resources are non-empty; otherwise the
            // item does nothing but is still reported as handled.
            if (!IKEY.equals("") && !KSUITE.equals("")) {
                actionMenu = new Intent(this, LoppresPlusie.class);
                startActivity(actionMenu);
            }
        } else if (itemId == R.id.menu_share) {
            optionSelected = "Share app";
            if (losNuditDzkvo != null) {
                losNuditDzkvo.gannonMachoir(yceuxcOreil, "Chapter menu", "Click", optionSelected);
            }
            actionMenu = new Intent();
            actionMenu.setAction(Intent.ACTION_SEND);
            actionMenu.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.xtransgEntrait));
            // The shared text ends with a Play Store link built from this app's package name.
            actionMenu.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.tsappuyaMeyuw) + "\n https://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName());
            actionMenu.setType("text/plain");
            startActivity(Intent.createChooser(actionMenu, getResources().getString(R.string.ncorneQnkod)));
        } else if (itemId == R.id.menu_store) {
            optionSelected = "Store";
            if (losNuditDzkvo != null) {
                losNuditDzkvo.gannonMachoir(yceuxcOreil, "Chapter menu", "Click", optionSelected);
            }
            bdyfsrPrefera.openMenuLink(yceuxcOreil, "str");
        } else if (itemId == R.id.menu_video) {
            optionSelected = "Video";
            if (losNuditDzkvo != null) {
                losNuditDzkvo.gannonMachoir(yceuxcOreil, "Chapter menu", "Click", optionSelected);
            }
            bdyfsrPrefera.openMenuLink(yceuxcOreil, "vid");
        } else if (itemId == android.R.id.home) {
            // The up arrow acts as back, and super still gets the item so its own handling runs as
            // well.
            onBackPressed();
            return super.onOptionsItemSelected(item);
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after super has finished this screen and reopens HomeActivity in "Remember" mode.
        if (source != null && source.equals("Remember")) {
            Intent upIntent = new Intent(this, HomeActivity.class);
            upIntent.putExtra("iqmoayJourne", "Remember");
            startActivity(upIntent);
        }
    }

	@Override
	public void onRestart() {
	    super.onRestart();
	    // Every return from the stopped state finishes this instance and starts it again with the
	    // same intent. onCreate then reruns and picks up the chapter stored on the last tap.
	    finish();
	    startActivity(getIntent());
	}

    @Override
    public void onResume() {
        super.onResume();
        // fontSize is appended after "1." rather than added: 8 gives "1.8f", or 1.8, and 12 gives
        // "1.12f", or 1.12. Float.parseFloat accepts the trailing f.
        String fontString = "1." + fontSize + "f";
        bdyfsrPrefera.applyFontScale(this, getResources().getConfiguration(), Float.parseFloat(fontString));
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStart() {
    super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Closes the panel on every stop after it has been opened once, because the flag stays
        // true.
        if (gpbaxOpened) {
            GpbaxObscurs.sdiscerDegag.cerrarGpbaxObscurs();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (adapter != null) {
            // Detaches the cursor from the adapter; swapCursor does not close it, so the loader
            // keeps ownership of it.
            adapter.swapCursor(null);
        }
        if (gridView != null) {
            // Detaching the adapter means the grid no longer refers to the anonymous adapter after
            // this screen is destroyed.
            gridView.setAdapter(null);
        }
        if (holder != null) {
            holder = null;
        }
        if (gpbaxOpened) {
            GpbaxObscurs.sdiscerDegag.cerrarGpbaxObscurs();
        }
        if (dialog != null) {
		    // Dismisses the rate dialog if onCreate showed it, then cancels it.
		    dialog.dismiss();
			dialog.cancel();
		}

    }
}
