/*
 * Shows one chapter of a book as a verse list and handles what a reader does on it: highlighting,
 * favourites, notes, copying, sharing, reading aloud and searching within the chapter. Verse rows
 * come from loader 112, whose cursor is swapped into an AvertirToujour adapter built by
 * createVerseAdapter. Most actions write through psapproArmee and then restart that loader so the
 * rows are bound again. Moving to another chapter starts a new instance of this activity with new
 * extras instead of reloading the current one. A static text-to-speech engine, static counters in
 * GuideDonner and the preferences in rmanifSouill are shared with other screens, while banner ads
 * pass through a cycle of loaders until one works or the attempt limit hands over to a web banner.
 */
package bible.louis.segond.gratuit.hors.ligne.aupargouve;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.speech.tts.Voice;
import android.text.Html;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CursorAdapter;
import android.widget.FilterQueryProvider;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuCompat;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import bible.louis.segond.gratuit.hors.ligne.EnvironRecure;
import bible.louis.segond.gratuit.hors.ligne.HomeActivity;
import bible.louis.segond.gratuit.hors.ligne.GuideDonner;
import bible.louis.segond.gratuit.hors.ligne.R;
import bible.louis.segond.gratuit.hors.ligne.petrieqxfye.DautreTsuri;
import bible.louis.segond.gratuit.hors.ligne.petrieqxfye.PerissiIrrevo;
import bible.louis.segond.gratuit.hors.ligne.petrieqxfye.SachezlServit;
import bible.louis.segond.gratuit.hors.ligne.petrieqxfye.VivantGalaa;
import bible.louis.segond.gratuit.hors.ligne.plaisanbagages.ConvoNimpose;
import bible.louis.segond.gratuit.hors.ligne.plaisanbagages.ReservCachera;
import bible.louis.segond.gratuit.hors.ligne.plaisanbagages.UxtapDieux;
import bible.louis.segond.gratuit.hors.ligne.recommrafrai.AvertirToujour;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeBannerAd;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * Each instance is fixed to the book, chapter and verse in its launch extras, and these fields do
 * not change after onCreate. The class is the SearchView text listener set up in
 * onCreateOptionsMenu and the loader callback for loader id 112, which the refreshes in this class
 * restart.
 */
public class GraisseLarche extends EnvironRecure implements SearchView.OnQueryTextListener, LoaderManager.LoaderCallbacks<Cursor> {

    private AdView adBanner;
    private NativeBannerAd nativeBannerAd;
    private LinearLayout adContainer;
    /**
     * Read from the "isPurchased" preference in onCreate. When true, the banner cycle is not
     * started, the ad slot is hidden and onResume skips the full-screen ad.
     */
    private boolean purchased;
    private NativeAdLayout nativeAdLayout;
    private WebView webBanner;
    private NativeAd nativeAd;
    private NativeAdView nativeAdView;
    private UtteranceProgressListener utteranceListener;
    /**
     * Shared by the web banner's client callbacks: cleared when a page starts, set when an error
     * is reported, and read when the page finishes to hide the banner if that load failed.
     */
    private boolean pageError;
    /**
     * Static, so an engine created on one chapter screen can still be reached from the next one
     * and is stopped or replaced there. The reference can be cleared, so each use checks both
     * ttsRef and ttsRef.get() for null. Only startSpeech creates an engine, and only releaseTts
     * sets the field back to null.
     */
    private static SoftReference<TextToSpeech> ttsRef;
    private ProgressDialog progressDialog;

    /**
     * Taken from the "Book" extra in onCreate; a missing extra leaves 0. Used for the loader
     * query, navigation and the prev/next tint, while bookIndex keys the subheading, comment and
     * note lookups.
     */
    private int book;
    private int chapter;
    /**
     * Number of chapters in the current book, from the "ChapQuant" extra. changeChapter compares
     * chapter against it to decide whether "next" stays in this book.
     */
    private int chapterCount;
    /**
     * Read from the "bookTotal" preference with default 0. It bounds "next" across books: with 0,
     * book + 1 never passes the check, so the last chapter of a book leads nowhere.
     */
    private int bookTotal;
    /**
     * The "Daily" extra. A value of 1 makes onCreate record the chapter as last read and cancel
     * notification 3010, and makes getView paint the requested verse with the selected colours;
     * any nonzero value makes changeChapter finish this screen before starting the next.
     */
    private int daily;
    private Cursor currentCursor;
    /**
     * One-based verse number from the "Ver" extra. 0 means no verse was requested, so no scroll
     * happens and no row gets the selected or ksaisiroSixf background.
     */
    private int verse;
    private ImageView soundIcon;
    private String bookName;
    /**
     * Computed once in onCreate from getBookNumberFromId(book) and passed with chapter and verse
     * number to getSubheading, getComment and getNote.
     */
    private int bookIndex;
    private int nightMode;
    private Dialog exitDialog;
    /**
     * These three flags record that a dialog of ReservCachera (text size), UxtapDieux
     * (chaptersOpened) or ConvoNimpose (notesOpened) was opened from here. onPause, onStop and
     * onDestroy use them so that they close only dialogs that were shown.
     */
    private boolean textSizeOpened;
    private boolean chaptersOpened;
    /**
     * True while the search view is expanded or a filter text is active; speakChapter and
     * speakVerse refuse to read while it is set.
     */
    private boolean searchActive;
    private boolean notesOpened;

    /**
     * Counts attempts in the banner cycle, starting at 1; each counted failure adds one through
     * incrementAdAttempts. With adLimit 6, six counted failures bring it to 7, and the next call
     * to loadBannerAd, loadNativeAd or loadAdmobBanner goes to loadWebBanner instead.
     */
    private int adAttempts = 1;
    private final int adLimit = 6;

    private int fontSize;
    private TextView titleView;

    private boolean showComments;
    private boolean showNotes;
    private boolean showNumbers;

    private int textColor;
    private int defaultBgColor;
    private int verseRefColor;
    private int selectedBgColor;
    private int selectedTextColor;

    /**
     * Holder of the row most recently bound by getView; it is overwritten on every bind and
     * cleared in onDestroy.
     */
    private AvertirToujour.mpelethiMoyen lastHolder;
    private AppCompatActivity activity;
    private BottomSheetDialog bottomSheet;
    private ListView listView;
    /**
     * Row count of the cursor last given to speakChapter; onDone compares ttsIndex against it to
     * tell when the chapter has been read to the end.
     */
    private int cursorCount;
    private TextView emptyView;
    private AvertirToujour adapter;
    private ViewGroup rootView;
    private LinearLayout bottomBar;
    private LinearLayout adLayout;
    /**
     * Set by onRestart, onConfigurationChanged, onNewIntent and by an orientation change seen in
     * onCreate. While true, onResume does not show the full-screen ad; nothing in this class sets
     * it back to false.
     */
    private boolean needsReload;
    private ImageView commentsIcon;
    private ImageView notesIcon;
    private ImageView numbersIcon;
    private Menu optionsMenu;
    /**
     * The "iqmoayJourne" extra naming where the screen was opened from. "Daily" and "Remember"
     * mark a notification launch, "Remember" also makes back open ChantrSalomon, and "After",
     * "Daily", "Remember" or null suppress the full-screen ad in onResume.
     */
    private String openedFrom;

    /**
     * Cursor row at which speakChapter starts reading. It advances in onDone as verse texts finish
     * and returns to 0 after a full chapter, a single verse or an error, so a chapter stopped
     * midway resumes at the next unread row without the spoken header.
     */
    private int ttsIndex;
    private double ttsPitch;
    private String ttsLang;
    private String ttsVoices;
    private double ttsRate;
    /**
     * True once onInit reported SUCCESS; cleared on init failure or an utterance error. Callers
     * also check ttsRef, so after releaseTts the next request still goes through startSpeech.
     */
    private boolean ttsReady;
    /**
     * Full-screen overlay with a spinner, added over the content in onCreate; onLoadFinished makes
     * it invisible once the first cursor arrives.
     */
    private RelativeLayout loadingLayout;

    /**
     * Paired index by index with cursorViewIds: the "numero" column is bound into the first view
     * id and "texto" into the second. Both arrays go to the AvertirToujour constructor, so they
     * must keep the same length and order.
     */
    private final String[] cursorColumns = {
            "numero",
            "texto"
    };

    private final int[] cursorViewIds = {
            R.id.ccolereLappela,
            R.id.vensembLevre
    };

    /**
     * Keeps only a weak reference to the activity. In this class it is used only to post
     * delayedRunnable and to remove it again in onPause and onDestroy.
     */
    private static class LarcheHandler extends Handler {
        private final WeakReference<GraisseLarche> activity;

        public LarcheHandler(GraisseLarche activity) {
            this.activity = new WeakReference<>(activity);
        }
    }

    private final LarcheHandler handler = new LarcheHandler(this);
    /**
     * Message task posted 300 ms after onNewIntent; kept in a field so onPause and onDestroy can
     * cancel it before it runs on a paused or destroyed screen.
     */
    private Runnable delayedRunnable;

    /**
     * Builds the screen in a fixed order: theme, preferences and ad slot first, then the intent
     * extras, then the list, loading overlay, loader and adapter, and last the buttons and
     * listeners. The extras must be read before the loader starts, because onCreateLoader builds
     * its query from book and chapter.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.mettre_compa);

        // Track orientation changes
        int currentOrientation = getResources().getConfiguration().orientation;
        // The last seen orientation is kept in a static field that outlives this instance. 0,
        // which is Configuration.ORIENTATION_UNDEFINED, means nothing is recorded yet. An
        // orientation different from the one the previous screen saw sets needsReload, which stops
        // onResume from calling showFullScreenAd.
        if(GuideDonner.lastOrientation == Configuration.ORIENTATION_UNDEFINED) {
            GuideDonner.lastOrientation = currentOrientation;
        }
        else if (GuideDonner.lastOrientation != currentOrientation) {
            needsReload = true;
            GuideDonner.lastOrientation = currentOrientation;
        }

        activity = this;
        ActionBar actionBar = getSupportActionBar();

        bdyfsrPrefera.colorStatusBar(yceuxcOreil, getWindow());

        // Full-screen and Facebook ads are only preloaded here; onResume decides whether one is
        // shown.
        if (GuideDonner.admobEnabled && bdyfsrPrefera.waschtarLaban(yceuxcOreil)  ) {
            bdyfsrPrefera.preloadFullScreenAd(yceuxcOreil.getApplicationContext());
            bdyfsrPrefera.preloadFacebookAd(yceuxcOreil.getApplicationContext());
        }

        rootView = findViewById(android.R.id.content);
        bottomBar = findViewById(R.id.zdemandeLouan);
        adLayout = findViewById(R.id.vpreterNestell);
        emptyView = findViewById(android.R.id.empty);

        // The title shows through a custom view; titleView is taken from it and later receives the
        // "book chapter" text and the click that opens the chapter picker.
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);

            LayoutInflater layoutInflater = LayoutInflater.from(this);
            View abView = layoutInflater.inflate(R.layout.priere_mainten, null);

            titleView = abView.findViewById(R.id.johmztToujo);
            actionBar.setCustomView(abView);
            actionBar.setDisplayShowCustomEnabled(true);
        }

        // The default size is a numeric string resource parsed as int. The value is kept for
        // onResume, which turns it into a font scale.
        fontSize = rmanifSouill.getInt("fontSize", Integer.parseInt(yceuxcOreil.getString(R.string.jtempoDixhuit)));
        bookTotal = rmanifSouill.getInt("bookTotal", 0);
        showComments = rmanifSouill.getBoolean("showComments", true);
        showNotes = rmanifSouill.getBoolean("showNotes", true);
        showNumbers = rmanifSouill.getBoolean("showNumbers", true);
        boolean noBanner = rmanifSouill.getBoolean("noBanner", false);
        nightMode = rmanifSouill.getInt("modType", AppCompatDelegate.MODE_NIGHT_NO);
        purchased = rmanifSouill.getBoolean("isPurchased", false);

        // Static counter shared with other screens; it grows by one for each chapter screen
        // created.
        GuideDonner.readerOpenCount= GuideDonner.readerOpenCount+1;
        GuideDonner.vlamourQuell = rmanifSouill.getString("nceluiLimite", "DEFAULT");

        // Analytics
        if (losNuditDzkvo != null) {
            losNuditDzkvo.zstupeFonde(this, "Verses");
        }

        LinearLayout mContentFrame = findViewById(R.id.contenido);

        // Ads are requested only when waschtarLaban is true and neither the no-banner preference
        // nor the purchase flag is set. getFirstAdNetwork picks where the cycle starts: 0 removes the
        // ad slot and its padding, 1 to 4 enter at a specific loader, and any other value leaves
        // the slot untouched.
        if (bdyfsrPrefera.waschtarLaban(yceuxcOreil) && !noBanner && !purchased) {

            int adnetwork = bdyfsrPrefera.getFirstAdNetwork(this);

            switch (adnetwork) {
                case 0:
                    if (adLayout != null) {
                        adLayout.removeAllViews();
                        adLayout.setVisibility(View.GONE);
                        mContentFrame.setPadding(0, 0, 0, 0);
                    }
                    break;
                case 1:
                    loadBannerAd();
                    break;
                case 2:
                    loadNativeAd();
                    break;
                case 3:
                    loadWebBanner();
                    break;
                case 4:
                    loadAdmobBanner();
                    break;
            }
        }

        // This check runs whether or not waschtarLaban is true, so a no-banner preference or a
        // purchase always collapses the ad slot and its padding.
        if (noBanner || purchased) {
            if (adLayout != null) {
                adLayout.setVisibility(View.GONE);
                mContentFrame.setPadding(0, 0, 0, 0);
            }
        }

        // Colours read once here and reused by getView on every bind and by the row colour calls,
        // where defaultBgColor is the target when a highlight is removed.
        defaultBgColor = getResources().getColor(R.color.ceglisLeffroi);
        textColor = getResources().getColor(R.color.wmatteigDieu);
        selectedBgColor = getResources().getColor(R.color.flasperEthiop);
        selectedTextColor = getResources().getColor(R.color.blentourResis);
        verseRefColor = getResources().getColor(R.color.fgerbesPouvez);

        // Applying the stored night mode before the list is built lets the rows pick the matching
        // resources.
        AppCompatDelegate.setDefaultNightMode(nightMode);

        Bundle extras = getIntent().getExtras();

        // Missing int extras read as 0, so a launch without extras opens book 0, chapter 0 with no
        // verse selected.
        if (extras != null) {
            book = extras.getInt("Book");
            chapter = extras.getInt("Chap");
            verse = extras.getInt("Ver");
            chapterCount = extras.getInt("ChapQuant");
            bookName = extras.getString("BookName");
            daily = extras.getInt("Daily");

            openedFrom = extras.getString("iqmoayJourne");

            // Either value records in GuideDonner that the reader was reached from a notification;
            // the flag is set here and not cleared in this class.
            if(openedFrom != null && (openedFrom.equals("Daily") || openedFrom.equals("Remember"))) {
                GuideDonner.openedFromNotification = true;
            }

            // For daily == 1, the chapter is stored as the last one read under "last" + bookName
            // (for bookName X and chapter 3, key "lastX" gets "3"), the book goes under
            // "lastBook", and notification 3010 is cancelled.
            if (daily == 1) {

                SharedPreferences.Editor editor = rmanifSouill.edit();
                editor.putString("last" + bookName, String.valueOf(chapter));
                editor.putInt("lastBook", book);
                editor.apply();
                NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                if (notificationManager != null) {
                    notificationManager.cancel(3010);
                }
            }
        }

        // Initialize listview
        listView = findViewById(android.R.id.list);

        // Set TextFilter
        listView.setTextFilterEnabled(true);
        listView.setOnScrollListener(scrollListener);

        // Single choice mode
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        //This is to override the Android default colors
        listView.setSelector(R.color.eameneDispos);

        //Loading layout
        loadingLayout = new RelativeLayout(yceuxcOreil);
        // The overlay gets the default background, so the list stays hidden behind it until the
        // first cursor; the same spinner is also the list's empty view.
        loadingLayout.setBackgroundColor(getResources().getColor(R.color.ceglisLeffroi));
        ProgressBar loading = new ProgressBar(yceuxcOreil, null, android.R.attr.progressBarStyleLarge);
        loading.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        loading.setIndeterminate(true);
        listView.setEmptyView(loading);

        // The spinner ends up 100 by 100 pixels and centred, because these params replace the
        // match-parent ones set on it above when it is added.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(100, 100);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);

        loadingLayout.addView(loading, params);
        // Once the overlay is attached, loader 112 is initialised and forced to load; its cursor
        // arrives in onLoadFinished, which hides the overlay and swaps the cursor into the
        // adapter.
        rootView.addView(loadingLayout);

        // Init Loader
        LoaderManager.getInstance(activity).initLoader(112, null, this).forceLoad();

        // Create Title
        String header = MessageFormat.format( "{0} {1}", bookName, chapter);
        titleView.setText(header);

        // Get book index
        bookIndex = psapproArmee.getBookNumberFromId(book);

        // The adapter starts with no cursor, so rows appear only after onLoadFinished swaps one
        // in. toggleOption rebuilds it whenever a display flag changes.
        adapter = createVerseAdapter(showComments, showNotes, showNumbers);

        // Assign adapter to List
        listView.setAdapter(adapter);

        //Scroll to verse selected, if any
        if (verse != 0) {
            // verse is one-based and rows are zero-based, so verse 5 scrolls to and selects row 4.
            // Posting lets the list lay out first; any exception from the scroll is swallowed and
            // the list stays where it is.
            listView.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        listView.smoothScrollToPositionFromTop(verse - 1, 0, 120);
                        listView.setSelection(verse - 1);
                    } catch (Exception e) {
                    }
                }
            });
        }

        // Home button
        ImageView homeButton = findViewById(R.id.home);
        homeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent homeIntent = new Intent(GraisseLarche.this, HomeActivity.class);
                startActivity(homeIntent);
            }
        });

        // Prev button
        ImageView prevButton = findViewById(R.id.prev);
        ImageView nextButton = findViewById(R.id.next);

        // The previous arrow is tinted as disabled only on book 1 chapter 1, and the next arrow
        // only on the last chapter of book bookTotal. The listeners stay attached, and
        // changeChapter itself does nothing at those two ends.
        if (book == 1 && chapter == 1) {
            prevButton.setColorFilter(getResources().getColor(R.color.pfranchPouvie));
        } else {
            prevButton.setColorFilter(getResources().getColor(R.color.flasperEthiop));
        }

        if (book == bookTotal && chapter == chapterCount) {
            nextButton.setColorFilter(getResources().getColor(R.color.pfranchPouvie));
        } else {
            nextButton.setColorFilter(getResources().getColor(R.color.flasperEthiop));
        }

        prevButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                changeChapter("prev");
            }
        });


        // Next Button
        nextButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                changeChapter("next");
            }
        });


        // Sound button
        soundIcon = findViewById(R.id.sound);
        soundIcon.setColorFilter(getResources().getColor(R.color.flasperEthiop));
        soundIcon.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // A tap while the engine is speaking stops it. Otherwise a ready engine reads the
                // adapter's current cursor; without one, startSpeech(1, ...) creates the engine
                // and reads the chapter once onInit succeeds.
                if (ttsRef != null && ttsRef.get() != null && ttsRef.get().isSpeaking()) {
                    ttsRef.get().stop();
                    soundIcon.setColorFilter(getResources().getColor(R.color.flasperEthiop));
                } else {
                    if (ttsReady && ttsRef != null && ttsRef.get() != null) {
                        speakChapter(adapter.getCursor());
                    } else {
                        startSpeech(1, "", "");
                    }
                }
            }
        });

        // Comments
        commentsIcon = findViewById(R.id.comments);

        // A string resource of "0" turns commentary off: the toggle is hidden here, and getView
        // and the context menu skip comments too.
        if (getResources().getString(R.string.jcouleurGateau).equals("0")) {

            commentsIcon.setVisibility(View.GONE);

        } else {

            if (showComments) {
                commentsIcon.setColorFilter(getResources().getColor(R.color.flasperEthiop));
            } else {
                commentsIcon.setColorFilter(getResources().getColor(R.color.carcherDonnez));
            }

            commentsIcon.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    toggleOption(1);
                }
            });
        }

        // Notes
        notesIcon = findViewById(R.id.notes);

        if (getResources().getString(R.string.gemparaSouffr).equals("0")) {

            notesIcon.setVisibility(View.GONE);

        } else {

            if (showNotes) {
                notesIcon.setColorFilter(getResources().getColor(R.color.flasperEthiop));
            } else {
                notesIcon.setColorFilter(getResources().getColor(R.color.carcherDonnez));
            }

            notesIcon.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    toggleOption(2);
                }
            });
        }

        // Unlike comments and notes, the numbers toggle has no resource switch and is always
        // shown.
        numbersIcon = findViewById(R.id.numbers);

        if (showNumbers) {
            numbersIcon.setColorFilter(getResources().getColor(R.color.flasperEthiop));
        } else {
            numbersIcon.setColorFilter(getResources().getColor(R.color.carcherDonnez));
        }

        numbersIcon.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                toggleOption(3);
            }
        });

        // Text size button
        ImageView textSizeButton = findViewById(R.id.text);
        textSizeButton.setColorFilter(getResources().getColor(R.color.flasperEthiop));
        textSizeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                losNuditDzkvo.gannonMachoir(yceuxcOreil, "Chapter", "Click", "Font");
                // The dialog gets the current position and the daily flag; textSizeOpened lets
                // onStop and onDestroy close it.
                ReservCachera.sdiscerDegag.mostrarReservCachera(yceuxcOreil, verse, book, chapter, chapterCount, bookName, daily);
                textSizeOpened = true;
            }
        });

        // Context menu
        registerForContextMenu(listView);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> listView, View view, int position, final long id) {

                // Get ID and set  current cursor
                currentCursor = (Cursor) adapter.getItem(position);

                // getItem returns the adapter's cursor for the clicked row, so the "mark" column
                // read below belongs to that verse. The row background is read as a ColorDrawable
                // because getView always sets a plain background colour.
                if (currentCursor != null) {
                    AvertirToujour.mpelethiMoyen holder = (AvertirToujour.mpelethiMoyen) view.getTag();

                    String verseNumber = String.valueOf(holder.verseNumberView.getText());
                    final String verseText = String.valueOf(holder.verseTextView.getText());
                    final String verseId = String.valueOf(id);
                    String mark = currentCursor.getString(currentCursor.getColumnIndexOrThrow("mark"));
                    ColorDrawable cd = (ColorDrawable) view.getBackground();
                    int priorColor = cd.getColor();

                    // "0" means the verse has no highlight, so the colour sheet opens;
                    // showColorSheet stores the verse so jyjzuoLesper can apply the chosen colour
                    // later.
                    if (mark.equals("0")) {

                        // Pick color
                        showColorSheet(verseId, position, priorColor, verseNumber, verseText);

                    } else {
                        // Remove color
                        psapproArmee.llempirZamzumm(verseId, 0);
                        // Writing mark 0 removes the highlight; the row view is passed its current
                        // colour and defaultBgColor, and a short message is shown.
                        bdyfsrPrefera.klexplChargen(yceuxcOreil, view, priorColor, defaultBgColor, 300, daily);
                        bdyfsrPrefera.ientendrSortit(yceuxcOreil, rootView, String.valueOf(getResources().getText(R.string.ndonnonDetre)), "SHORT", 3);
                    }
                    view.setSelected(true);
                    // Restarting loader 112 reloads the chapter so every row is bound again with
                    // its new mark value.
                    LoaderManager.getInstance(activity).restartLoader(112, null, GraisseLarche.this);
                }
            }
        });

        // Filtering: an empty query keeps the current cursor. One character runs getVerses,
        // which receives no text. Two or more characters run searchChapter for this book and
        // chapter.
        adapter.setFilterQueryProvider(new FilterQueryProvider() {

            public Cursor runQuery(CharSequence str) {
                if ((str == null) || (str.length() == 0)) {
                    return adapter.getCursor();
                } else {
                    // Search
                    if ((str.length() > 1)) {
                        return psapproArmee.searchChapter(book, chapter, str.toString());
                    } else {
                        return psapproArmee.getVerses(book, chapter);
                    }
                }
            }
        });


        titleView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                UxtapDieux.sdiscerDegag.mostrarUxtapDieux(yceuxcOreil, book, chapterCount, bookName);
                chaptersOpened = true;
            }
        });

        // Swiping right goes to the previous chapter and swiping left to the next; swiping up
        // hides the bottom bar and swiping down shows it again.
        listView.setOnTouchListener(new PerissiIrrevo(yceuxcOreil) {
            public void onSwipeRight() {
                changeChapter("prev");
            }

            public void onSwipeLeft() {
                changeChapter("next");
            }

            public void onSwipeTop() {
                bottomBar.setVisibility(View.GONE);
            }

            public void onSwipeBottom() {
                bottomBar.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Builds the long-press menu for one verse row, adjusting items from the row's holder and from
     * psapproArmee before it shows. The target view must be the LinearLayout row whose tag is the
     * holder set by the adapter.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.pronon_leterne, menu);

        MenuItem fav = menu.findItem(R.id.fav);
        MenuItem mark = menu.findItem(R.id.mark);
        MenuItem whats = menu.findItem(R.id.whats);
        MenuItem note = menu.findItem(R.id.note);
        MenuItem copyCommentItem = menu.findItem(R.id.copycom);

        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        LinearLayout targetView = (LinearLayout) info.targetView;
        AvertirToujour.mpelethiMoyen holder = (AvertirToujour.mpelethiMoyen) targetView.getTag();

        TextView commentView = holder.commentView;
        TextView noteView = holder.noteView;

        final String commentText = String.valueOf(commentView.getText());
        final String verseId = String.valueOf(info.id);
        final String noteText = String.valueOf(noteView.getText());

        // The copy-commentary item is hidden when commentary is switched off by resource, or when
        // the row's comment text is empty or equals the cconviLaissee string.
        if (getResources().getString(R.string.jcouleurGateau).equals("0")) {
            copyCommentItem.setVisible(false);
        }
        if(commentText.equals("") || commentText.contentEquals(yceuxcOreil.getResources().getText(R.string.cconviLaissee))) {
            copyCommentItem.setVisible(false);
        }

        if (getResources().getString(R.string.gemparaSouffr).equals("0")) {
            note.setVisible(false);
        } else {
            // A real note turns the notes item into its other wording and adds a copy-note entry
            // with id 7777 and order 9, which onContextItemSelected handles; an empty note or the
            // ybeaucoInstrui placeholder adds nothing.
            if (!noteText.equals("") && !noteText.contentEquals(yceuxcOreil.getResources().getText(R.string.ybeaucoInstrui))) {
                note.setTitle(getResources().getText(R.string.amanifeGmdew));
                menu.add(Menu.NONE, 7777, 9, yceuxcOreil.getResources().getText(R.string.hbeauteEmbrass));
            }
        }

        // The send-to item shows only when isWhatsAppInstalled is true, the same check repeated in
        // onContextItemSelected before sending.
        if (bdyfsrPrefera.isWhatsAppInstalled(yceuxcOreil)) {
            whats.setVisible(true);
        } else {
            whats.setVisible(false);
        }

        // isFavorite decides only the title of the favourites item; the action itself always
        // toggles.
        if (psapproArmee.isFavorite(verseId)) {
            fav.setTitle(getResources().getText(R.string.zmontesSera));
        }

        ColorDrawable cd = (ColorDrawable) targetView.getBackground();
        int priorColor = cd.getColor();

        // A row whose background is still defaultBgColor gets the eexterTrancha title; any other
        // background gets ecrimiFaites.
        if (priorColor == defaultBgColor) {
            mark.setTitle(getResources().getText(R.string.eexterTrancha));
        } else {
            mark.setTitle(getResources().getText(R.string.ecrimiFaites));
        }
    }

    /**
     * Acts on the long-pressed verse. info.id is the row id from the cursor and serves as the
     * verse id for favourites, marks and notes, while the texts shown in the row's holder supply
     * the number and text for sharing and speech.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {

        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        int position = info.position;

        currentCursor = adapter.getCursor();

        if (currentCursor.getCount() != 0 && currentCursor != null) {

            LinearLayout targetView = (LinearLayout) info.targetView;
            AvertirToujour.mpelethiMoyen holder = (AvertirToujour.mpelethiMoyen) targetView.getTag();

            TextView verseNumber = holder.verseNumberView;
            TextView verseText = holder.verseTextView;
            TextView commentView = holder.commentView;
            TextView noteView = holder.noteView;

            final String verseId = String.valueOf(info.id);
            final String myverseNumber = String.valueOf(verseNumber.getText());
            final String myverseText = String.valueOf(verseText.getText());
            final String commentText = String.valueOf(commentView.getText());
            final String noteText = String.valueOf(noteView.getText());

            // Three share texts are built from the same values for the Facebook quote, generic
            // sharing and the messaging app; the "Other" text is also what the copy item puts on
            // the clipboard.
            final String FB_String = bdyfsrPrefera.buildShareText(yceuxcOreil, "FB", bookName, String.valueOf(chapter), myverseNumber, myverseText);
            final String others_String = bdyfsrPrefera.buildShareText(yceuxcOreil, "Other", bookName, String.valueOf(chapter), myverseNumber, myverseText);
            final String whats_String = bdyfsrPrefera.buildShareText(yceuxcOreil, "WA", bookName, String.valueOf(chapter), myverseNumber, myverseText);

            int itemId = item.getItemId();
            if (itemId == R.id.fav) {   // Add Verse to Favorites
                if (losNuditDzkvo != null) {
                    losNuditDzkvo.gannonMachoir(yceuxcOreil, "Chapter", "Menu", "Favorites");
                }
                // The boolean from toggleFavorite only picks which of the two messages is shown. The
                // loader restart refreshes the list either way.
                if (psapproArmee.toggleFavorite(verseId)) {
                    bdyfsrPrefera.ientendrSortit(yceuxcOreil, rootView, String.valueOf(getResources().getText(R.string.agermerFeras)), "SHORT", 1);
                }
                else {
                    bdyfsrPrefera.ientendrSortit(yceuxcOreil, rootView, String.valueOf(getResources().getText(R.string.uguitthEnvoya)), "SHORT", 1);
                }
                LoaderManager.getInstance(activity).restartLoader(112, null, this);
                return true;
            }

            else if (itemId == R.id.mark) {   // Highlight verse
                if (losNuditDzkvo != null) {
                    losNuditDzkvo.gannonMachoir(yceuxcOreil, "Chapter", "Menu", "Mark");
                }
                ColorDrawable cd = (ColorDrawable) targetView.getBackground();
                int priorColor = cd.getColor();

                // The adapter cursor is moved to the long-pressed position before "mark" is read,
                // since after binding it may sit on any row.
                currentCursor.moveToPosition(position);
                String mark = currentCursor.getString(currentCursor.getColumnIndexOrThrow("mark"));
                if (mark.equals("0")) {
                    showColorSheet(verseId, position, priorColor, myverseNumber, myverseText);
                } else {
                    psapproArmee.llempirZamzumm(verseId, 0);
                    bdyfsrPrefera.klexplChargen(yceuxcOreil, targetView, priorColor, defaultBgColor, 300, 0);
                    bdyfsrPrefera.ientendrSortit(yceuxcOreil, rootView, String.valueOf(getResources().getText(R.string.ndonnonDetre)), "SHORT", 3);
                }
                LoaderManager.getInstance(activity).restartLoader(112, null, this);
                return true;
            }

            else if (itemId == R.id.listen) {   // Play audio for verse
                if (losNuditDzkvo != null) {
                    losNuditDzkvo.gannonMachoir(yceuxcOreil, "Chapter", "Menu", "Listen");
                }
                // Same three-way choice as the sound button, but a new engine is started in mode
                // 2, so onInit reads only this verse.
                if (ttsRef != null && ttsRef.get() != null && ttsRef.get().isSpeaking()) {
                    ttsRef.get().stop();
                    soundIcon.setColorFilter(getResources().getColor(R.color.flasperEthiop));
                } else {
                    if (ttsReady && ttsRef != null && ttsRef.get() != null) {
                        speakVerse(myverseText, myverseNumber);
                    } else {
                        startSpeech(2, myverseText, myverseNumber);
                    }
                }
                return true;
            }

            else if (itemId == R.id.note) { //Open notes
                if (losNuditDzkvo != null) {
                    losNuditDzkvo.gannonMachoir(yceuxcOreil, "Chapter", "Menu", "Notes");
                }
                // The verse id string must parse as an int, which holds because it comes from the
                // row's long id.
                ConvoNimpose.sdiscerDegag.mostrarConvoNimpose(yceuxcOreil, Integer.parseInt(verseId), 0);
                notesOpened = true;
                return true;
            }

            else if (itemId == 7777) { //Copy notes
                // The copied note is the text currently shown in the row, not a fresh read from
                // storage.
                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                if (clipboard != null) {
                    ClipData clip = ClipData.newPlainText(getResources().getText(R.string.app_name), noteText);
                    clipboard.setPrimaryClip(clip); //Copies message to clipboard
                    bdyfsrPrefera.ientendrSortit(yceuxcOreil, rootView, String.valueOf(getResources().getText(R.string.cconviLaissee)), "SHORT", 0);
                }
                return true;
            }

            else if (itemId == R.id.whats) {
                // The intent is sent straight to that app's package; if it cannot be resolved,
                // ActivityNotFoundException is caught and nothing is shown.
                if (bdyfsrPrefera.isWhatsAppInstalled(yceuxcOreil)) {
                    try {
                        if (losNuditDzkvo != null) {
                            losNuditDzkvo.gannonMachoir(yceuxcOreil, "Chapter", "Menu", "Whatsapp");
                        }
                        Intent sendIntent = new Intent();
                        sendIntent.setAction(Intent.ACTION_SEND);
                        sendIntent.setPackage("com.whatsapp");
                        sendIntent.putExtra(Intent.EXTRA_TEXT, whats_String);
                        sendIntent.setType("text/plain");
                        startActivity(sendIntent);
                    } catch (ActivityNotFoundException ex) {
                        //Ignore
                    }
                }
                return true;
            }

            else if (itemId == R.id.share) {   // Share Verse to other Apps
                if (losNuditDzkvo != null) {
                    losNuditDzkvo.gannonMachoir(yceuxcOreil, "Chapter", "Menu", "Share");
                }
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.yanciensSelance));
                shareIntent.putExtra(Intent.EXTRA_TEXT, others_String);
                shareIntent.setType("text/plain");
                startActivity(Intent.createChooser(shareIntent, getResources().getString(R.string.dydqntBaptise)));
                return true;
            }
            else if (itemId == R.id.face) {
                if (losNuditDzkvo != null) {
                    losNuditDzkvo.gannonMachoir(yceuxcOreil, "Chapter", "Menu", "Facebook");
                }
                // The share dialog posts a link to this app's store page with FB_String as the
                // quote; the package name appears in the link twice, once as the id and once in
                // the referrer.
                ShareLinkContent content =
                        new ShareLinkContent.Builder()
                                .setQuote(FB_String)
                                .setContentUrl(Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName() + "&referrer=utm_source%3Dapp%26utm_medium%3Dfb%26utm_term%3D" + getPackageName()))
                                .build();
                new ShareDialog(this).show(content);

                return true;
            }

            // Copy verse with reference to the clipboard
            else if (itemId == R.id.copy) {
                if (losNuditDzkvo != null) {
                    losNuditDzkvo.gannonMachoir(yceuxcOreil, "Chapter", "Menu", "Copy");
                }
                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                if (clipboard != null) {
                    ClipData clip = ClipData.newPlainText(getResources().getText(R.string.app_name), others_String);
                    clipboard.setPrimaryClip(clip); //Copies message to clipboard
                    bdyfsrPrefera.ientendrSortit(yceuxcOreil, rootView, String.valueOf(getResources().getText(R.string.cconviLaissee)), "SHORT", 0);
                }
                return true;
            }

            // Copy only the commentary
            else if (itemId == R.id.copycom) {
                if (losNuditDzkvo != null) {
                    losNuditDzkvo.gannonMachoir(yceuxcOreil, "Chapter", "Menu", "Copy commentary");
                }
                // Empty comment text copies nothing and shows no message, yet the item still
                // counts as handled.
                if (!commentText.equals("")) {
                    ClipboardManager clipboard2 = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    if (clipboard2 != null) {
                        ClipData clip = ClipData.newPlainText(getResources().getText(R.string.app_name), commentText);
                        clipboard2.setPrimaryClip(clip); //Copies message to clipboard
                        bdyfsrPrefera.ientendrSortit(yceuxcOreil, rootView, String.valueOf(getResources().getText(R.string.cconviLaissee)), "SHORT", 0);
                    }
                }
                return true;
            }
            else if (itemId == R.id.share_as_img) {   // Share Verse as Img
                if (losNuditDzkvo != null) {
                    losNuditDzkvo.gannonMachoir(yceuxcOreil, "Chapter", "Menu", "Share with img");
                }
                // The image screen receives a random image id from pickRandomImageId together with
                // the verse details.
                bdyfsrPrefera.openVerseImage(yceuxcOreil, "Verse", chapterCount, myverseText, bookName, myverseNumber, chapter, book, bdyfsrPrefera.pickRandomImageId(yceuxcOreil));
                return true;
            }
        }

        // Items not matched above, and any item when the cursor holds no rows, fall through to the
        // default handling.
        return super.onContextItemSelected(item);
    }

    @NonNull
    @Override
    public Loader<Cursor> onCreateLoader(int loaderId, Bundle args) {
        Uri baseUri = VivantGalaa.getInstance().versesUri; // Set base Uri (Scheme)
        return new CursorLoader(yceuxcOreil,
                baseUri,
                null,
                String.valueOf(chapter),
                null,
                String.valueOf(book)
        );
    }

    @Override
    public void onLoadFinished(@NonNull Loader<Cursor> loader, Cursor cursor) {
        // The overlay is hidden even when the cursor is null or closed; only a usable cursor is
        // moved to its first row and swapped into the adapter.
        loadingLayout.setVisibility(View.INVISIBLE);
        if (cursor != null && !cursor.isClosed()) {
            cursor.moveToFirst();
            adapter.swapCursor(cursor);
        }
    }

    @Override
    public void onLoaderReset(@NonNull Loader<Cursor> loader) {
        // Takes the old cursor back from the adapter and closes it, so the adapter keeps no cursor
        // the loader is about to drop.
        if (adapter != null) {
            Cursor cursor = adapter.swapCursor(null);
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Flips one display flag (1 comments, 2 notes, 3 numbers), updates the bottom-bar tint, the
     * options-menu title if the menu exists, and the stored preference. The adapter is then
     * rebuilt, because createVerseAdapter captures the flags when it is built, and the loader is
     * restarted so the new adapter gets a cursor.
     */
    private void toggleOption(int option) {
        // The empty view is hidden first so it does not show while the list is rebuilt.
        emptyView.setVisibility(View.GONE);

        MenuItem comments = null;
        MenuItem notes = null;
        MenuItem numbers = null;

        // optionsMenu is null until onCreateOptionsMenu has run; until then only the icons change,
        // and the titles are set when the menu is built.
        if (optionsMenu != null) {
            comments = optionsMenu.findItem(R.id.comen);
            notes = optionsMenu.findItem(R.id.note);
            numbers = optionsMenu.findItem(R.id.numbers);
        }

        switch (option) {
            case 1:
                if (showComments) {
                    showComments = false;
                    commentsIcon.setColorFilter(getResources().getColor(R.color.carcherDonnez));
                    if (comments != null) {
                        comments.setTitle(getResources().getString(R.string.zemmeneSemence));
                    }
                } else {
                    showComments = true;
                    commentsIcon.setColorFilter(getResources().getColor(R.color.flasperEthiop));
                    if (comments != null) {
                        comments.setTitle(getResources().getString(R.string.qramasUenpq));
                    }
                }
                rmanifSouill.edit().putBoolean("showComments", showComments).apply();
                break;
            case 2:
                // When getNotes returns no rows, only a message is shown; the notes flag and
                // its preference stay unchanged.
                if (psapproArmee.getNotes().getCount() == 0) {
                    bdyfsrPrefera.ientendrSortit(yceuxcOreil, rootView, String.valueOf(getResources().getText(R.string.rdimpoEmpeche)), "LONG", 2);
                }
                else {
                    if (showNotes) {
                        showNotes = false;
                        notesIcon.setColorFilter(getResources().getColor(R.color.carcherDonnez));
                        if (notes != null) {
                            notes.setTitle(getResources().getString(R.string.vtouchaiFiancee));
                        }
                    } else {
                        showNotes = true;
                        notesIcon.setColorFilter(getResources().getColor(R.color.flasperEthiop));
                        if (notes != null) {
                            notes.setTitle(getResources().getString(R.string.jdeposPriso));
                        }
                    }
                    rmanifSouill.edit().putBoolean("showNotes", showNotes).apply();
                }
                break;
            case 3:
                if (showNumbers) {
                    showNumbers = false;
                    numbersIcon.setColorFilter(getResources().getColor(R.color.carcherDonnez));
                    if (numbers != null) {
                        numbers.setTitle(getResources().getString(R.string.ssilvainDescen));
                    }
                } else {
                    showNumbers = true;
                    numbersIcon.setColorFilter(getResources().getColor(R.color.flasperEthiop));
                    if (numbers != null) {
                        numbers.setTitle(getResources().getString(R.string.nvictimeKfjqe));
                    }
                }
                rmanifSouill.edit().putBoolean("showNumbers", showNumbers).apply();
                break;
        }
        // The new adapter replaces the old one both on the list and in the field; it starts empty
        // and is filled by the restarted loader, while the fade-in and notify refresh what is
        // drawn.
        listView.setAdapter(adapter = createVerseAdapter(showComments, showNotes, showNumbers));
        LoaderManager.getInstance(activity).restartLoader(112, null, GraisseLarche.this);
        bdyfsrPrefera.fadeInVerseList(listView, 650);
        adapter.notifyDataSetChanged();
    }

    /**
     * Top-menu actions, each logging an analytics event first. Any item handled here returns true;
     * unknown ids go to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        Intent intent;
        if (itemId == R.id.init) {
            if (losNuditDzkvo != null) {
                losNuditDzkvo.gannonMachoir(yceuxcOreil, "Chapter", "Top Menu", "Home");
            }
            intent = new Intent(GraisseLarche.this, HomeActivity.class);
            startActivity(intent);
        } else if (itemId == R.id.favorites) {
            if (losNuditDzkvo != null) {
                losNuditDzkvo.gannonMachoir(yceuxcOreil, "Chapter", "Top Menu", "Favorites");
            }
            intent = new Intent(GraisseLarche.this, SemblabExcursi.class);
            startActivity(intent);
        } else if (itemId == R.id.notes) {
            if (losNuditDzkvo != null) {
                losNuditDzkvo.gannonMachoir(yceuxcOreil, "Chapter", "Top Menu", "Notes");
            }
            intent = new Intent(GraisseLarche.this, MontagnParfait.class);
            startActivity(intent);
        } else if (itemId == R.id.highlighted) {
            if (losNuditDzkvo != null) {
                losNuditDzkvo.gannonMachoir(yceuxcOreil, "Chapter", "Top Menu", "Highlighted");
            }
            intent = new Intent(GraisseLarche.this, SaccoConside.class);
            startActivity(intent);
        } else if (itemId == R.id.chapters) {
            if (losNuditDzkvo != null) {
                losNuditDzkvo.gannonMachoir(yceuxcOreil, "Chapter", "Top Menu", "Chap modal");
            }
            UxtapDieux.sdiscerDegag.mostrarUxtapDieux(yceuxcOreil, book, chapterCount, bookName);
            chaptersOpened = true;
        } else if (itemId == R.id.listen) {
            if (losNuditDzkvo != null) {
                losNuditDzkvo.gannonMachoir(yceuxcOreil, "Chapter", "Top Menu", "Listen");
            }
            if (ttsRef != null && ttsRef.get() != null && ttsRef.get().isSpeaking()) {
                ttsRef.get().stop();
                soundIcon.setColorFilter(getResources().getColor(R.color.flasperEthiop));
            } else {
                if (ttsReady && ttsRef != null && ttsRef.get() != null) {
                    speakChapter(adapter.getCursor());
                } else {
                    startSpeech(1, "", "");
                }
            }
        } else if (itemId == R.id.comen) {
            if (losNuditDzkvo != null) {
                losNuditDzkvo.gannonMachoir(yceuxcOreil, "Chapter", "Top Menu", "Show comments");
            }
            toggleOption(1);
        } else if (itemId == R.id.note) {
            if (losNuditDzkvo != null) {
                losNuditDzkvo.gannonMachoir(yceuxcOreil, "Chapter", "Top Menu", "Show notes");
            }
            toggleOption(2);
        } else if (itemId == R.id.numbers) {
            if (losNuditDzkvo != null) {
                losNuditDzkvo.gannonMachoir(yceuxcOreil, "Chapter", "Top Menu", "Show numbers");
            }
            toggleOption(3);
        } else if (itemId == R.id.menu_daily) {
            if (losNuditDzkvo != null) {
                losNuditDzkvo.gannonMachoir(yceuxcOreil, "Chapter", "Top Menu", "Daily");
            }
            // The stored daily verse is a list read by position: 0 chapter count, 1 verse text, 2
            // book id, 3 book name, 4 verse number, 5 chapter and 7 image number; position 6 is
            // not read here. An empty list does nothing.
            ArrayList<String> dailyEntry = bdyfsrPrefera.getStoredVerse(yceuxcOreil, "dailyVerse");
            if (dailyEntry.size() > 0) {
                int dailyChapterCount = Integer.parseInt(dailyEntry.get(0));
                String dailyVerseText = dailyEntry.get(1);
                int dailyBookId = Integer.parseInt(dailyEntry.get(2));
                String dailyBookName = dailyEntry.get(3);
                String dailyVerseNumber = dailyEntry.get(4);
                int dailyChapter = Integer.parseInt(dailyEntry.get(5));
                int dailyImageNumber = Integer.parseInt(dailyEntry.get(7));

                bdyfsrPrefera.openVerseImage(yceuxcOreil, "Verse", dailyChapterCount, dailyVerseText, dailyBookName, dailyVerseNumber, dailyChapter, dailyBookId, dailyImageNumber);
            }

        } else if (itemId == R.id.menu_random) {
            if (losNuditDzkvo != null) {
                losNuditDzkvo.gannonMachoir(yceuxcOreil, "Chapter", "Top Menu", "Random");
            }
            intent = new Intent(GraisseLarche.this, IsaacLamert.class);
            intent.putExtra("iqmoayJourne", "Random");
            startActivity(intent);
        } else if (itemId == R.id.text_size) {
            if (losNuditDzkvo != null) {
                losNuditDzkvo.gannonMachoir(yceuxcOreil, "Chapter", "Top Menu", "Text size");
            }
            ReservCachera.sdiscerDegag.mostrarReservCachera(yceuxcOreil, verse, book, chapter, chapterCount, bookName, daily);
            textSizeOpened = true;
        } else if (itemId == R.id.menu_ads) {
            if (losNuditDzkvo != null) {
                losNuditDzkvo.gannonMachoir(yceuxcOreil, "Chapter", "Top Menu", "Remove ads");
            }
            intent = new Intent(GraisseLarche.this, LoppresPlusie.class);
            startActivity(intent);
        } else if (itemId == R.id.menu_settings) {
            if (losNuditDzkvo != null) {
                losNuditDzkvo.gannonMachoir(yceuxcOreil, "Chapter", "Top Menu", "Settings");
            }
            intent = new Intent(GraisseLarche.this, SachezlServit.class);
            startActivity(intent);
        } else if (itemId == R.id.menu_night) {
            if (losNuditDzkvo != null) {
                losNuditDzkvo.gannonMachoir(yceuxcOreil, "Chapter", "Top Menu", "Night");
            }
            // Switches between night and day; any stored mode other than yes or no, such as
            // following the system, becomes day. The mode is saved, speech released and the
            // activity recreated so the new theme applies.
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
            rmanifSouill.edit().putInt("modType", nightMode).apply();
            if (activity != null && !activity.isFinishing()) {
                releaseTts();
                activity.recreate();
            }
        } else {
            return super.onOptionsItemSelected(item);
        }
        return (true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Two menu resources are inflated into the same menu; the divider setting separates their
        // groups.
        MenuCompat.setGroupDividerEnabled(menu, true);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.lepee_rempl, menu);
        inflater.inflate(R.menu.sacrif_persev, menu);

        final SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        final MenuItem searchItem = menu.findItem(R.id.uvaudraLexpi);
        final SearchView searchView = (SearchView) searchItem.getActionView();
        // The hint ends with the current book and chapter, for example "<hint> X 3...", because
        // search runs only inside this chapter through the adapter filter.
        searchView.setQueryHint(getResources().getString(R.string.vliniqDorient) + " " + bookName + " " + chapter + "...");
        // Without a SearchManager the search view gets no query listener, so typing does not
        // filter the list.
        if (searchManager != null) {
            searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
            searchView.setSubmitButtonEnabled(true);
            searchView.setOnQueryTextListener(this);
        }

        MenuItem comments = menu.findItem(R.id.comen);
        MenuItem notes = menu.findItem(R.id.note);
        MenuItem numbers = menu.findItem(R.id.numbers);
        MenuItem night = menu.findItem(R.id.menu_night);

        // Titles change only for flags that are on; items for flags that are off keep their titles
        // from the menu resource.
        if (showComments) {
            comments.setTitle(getResources().getString(R.string.qramasUenpq));
        }
        if (showNotes) {
            notes.setTitle(getResources().getString(R.string.jdeposPriso));
        }
        if (showNumbers) {
            numbers.setTitle(getResources().getString(R.string.nvictimeKfjqe));
        }

        if (nightMode == AppCompatDelegate.MODE_NIGHT_YES) {
            night.setTitle(getResources().getString(R.string.xabsalZqwad));
        }

        // While search is expanded, the sound icon is tinted as disabled. This matches
        // speakChapter and speakVerse refusing to read while searchActive is true.
        searchItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                searchActive = false;
                emptyView.setVisibility(View.INVISIBLE);
                soundIcon.setColorFilter(getResources().getColor(R.color.flasperEthiop));
                return true;
            }

            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                losNuditDzkvo.gannonMachoir(yceuxcOreil, "Chapter", "Click", "Search");
                searchActive = true;
                soundIcon.setColorFilter(getResources().getColor(R.color.carcherDonnez));
                return true;
            }
        });
        // Kept so toggleOption can retitle the comments, notes and numbers items later.
        optionsMenu = menu;
        return true;
    }


    /**
     * Any non-empty text shows the empty view and goes to the adapter filter. Clearing the text
     * resets the filter, ends searchActive and restarts the loader so the whole chapter returns.
     * With the filter provider set in onCreate, one character reloads the chapter and two or more
     * search it.
     */
    @Override
    public synchronized boolean onQueryTextChange(String str) {
        if (str != null && !str.equals("")) {
            emptyView.setVisibility(View.VISIBLE);
        }
        searchActive = true;
        if (str != null && str.equals("")) {
            adapter.getFilter().filter("");
            searchActive = false;
            LoaderManager.getInstance(activity).restartLoader(112, null, GraisseLarche.this);
        } else {
            adapter.getFilter().filter(str);
        }
        return (true);
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false leaves submission to SearchView's default handling; filtering already
        // happens as the text changes.
        return (false);
    }

    /**
     * Only "prev" and "next" are handled; any other string just closes the colour sheet. Speech is
     * stopped before leaving, and the new screen gets no "Daily" extra, so it starts with daily 0.
     */
    public void changeChapter(String direction) {
        if (bottomSheet != null) {
            bottomSheet.dismiss();
            bottomSheet.cancel();
            bottomSheet = null;
        }

        switch (direction) {
            case "prev":
                stopSpeech();
                // Inside a book, the previous chapter is chapter - 1. From chapter 1 it is the
                // last chapter of book - 1, and book 1 has no predecessor. For book 2, chapter 1,
                // the target is book 1 at chapter getChapterCount(1), a value also passed as
                // ChapQuant.
                if (chapter != 1) {
                    SharedPreferences.Editor editor = rmanifSouill.edit();
                    editor.putString("last" + bookName, String.valueOf(chapter - 1));
                    editor.apply();

                    Intent intent = new Intent(GraisseLarche.this, GraisseLarche.class);
                    intent.putExtra("Book", book);
                    intent.putExtra("Chap", (chapter - 1));
                    intent.putExtra("ChapQuant", chapterCount);
                    intent.putExtra("BookName", bookName);
                    intent.putExtra("iqmoayJourne", "Verse");
                    // A daily screen finishes itself before the next chapter starts; other screens
                    // stay on the back stack.
                    if (daily != 0) {
                        finish();
                    }
                    startActivity(intent);
                    overridePendingTransition(R.anim.prince_pensee, R.anim.alento_ameres);
                } else {
                    int pbook = book - 1;
                    if (pbook != 0) {
                        String pBookName = psapproArmee.getBookName(pbook);
                        int pChapters = psapproArmee.getChapterCount(pbook);

                        SharedPreferences.Editor editor = rmanifSouill.edit();
                        editor.putString("last" + pBookName, String.valueOf(pChapters));
                        editor.apply();

                        Intent intent = new Intent(GraisseLarche.this, GraisseLarche.class);
                        intent.putExtra("Book", pbook);
                        intent.putExtra("Chap", pChapters);
                        intent.putExtra("ChapQuant", pChapters);
                        intent.putExtra("BookName", pBookName);
                        intent.putExtra("iqmoayJourne", "Verse");
                        if (daily != 0) {
                            finish();
                        }
                        startActivity(intent);
                        overridePendingTransition(R.anim.prince_pensee, R.anim.alento_ameres);
                    }
                }
                break;

            case "next":
                stopSpeech();
                // For chapter 3 of 10 the target is chapter 4 of the same book. At chapter 10 it
                // is chapter 1 of book + 1, as long as that number does not exceed bookTotal; the
                // new book's chapter count is fetched to pass as ChapQuant.
                if (chapter != chapterCount) {
                    SharedPreferences.Editor editor = rmanifSouill.edit();
                    editor.putString("last" + bookName, String.valueOf(chapter + 1));
                    editor.apply();

                    Intent intent = new Intent(GraisseLarche.this, GraisseLarche.class);
                    intent.putExtra("Book", book);
                    intent.putExtra("Chap", (chapter + 1));
                    intent.putExtra("ChapQuant", chapterCount);
                    intent.putExtra("BookName", bookName);
                    intent.putExtra("iqmoayJourne", "Verse");
                    if (daily != 0) {
                        finish();
                    }
                    startActivity(intent);
                    overridePendingTransition(R.anim.princ_concern, R.anim.sauve_perfi);
                } else {
                    int nbook = book + 1;
                    if (nbook <= bookTotal) {
                        String nBookName = psapproArmee.getBookName(nbook);
                        int nChapters = psapproArmee.getChapterCount(nbook);

                        SharedPreferences.Editor editor = rmanifSouill.edit();
                        editor.putString("last" + nBookName, String.valueOf(1));
                        editor.apply();

                        Intent intent = new Intent(GraisseLarche.this, GraisseLarche.class);
                        intent.putExtra("Book", nbook);
                        intent.putExtra("Chap", 1);
                        intent.putExtra("ChapQuant", nChapters);
                        intent.putExtra("BookName", nBookName);
                        intent.putExtra("iqmoayJourne", "Verse");
                        if (daily != 0) {
                            finish();
                        }
                        startActivity(intent);
                        overridePendingTransition(R.anim.princ_concern, R.anim.sauve_perfi);
                    }
                }
                break;
        }
    }

    /**
     * First loader of the banner cycle, a Facebook NativeBannerAd. It is tried only within the
     * attempt limit and when isFacebookInstalled, facebookEnabled and the ad slot all allow;
     * otherwise one attempt is counted and the cycle moves to loadNativeAd.
     */
    private void loadBannerAd() {
        if (adAttempts <= adLimit) {
            if (bdyfsrPrefera.isFacebookInstalled(this) && GuideDonner.facebookEnabled && adLayout != null) {

                nativeBannerAd = new NativeBannerAd(yceuxcOreil, getString(R.string.pseteindConjura));
                NativeAdListener listener = new NativeAdListener() {
                    @Override
                    public void onMediaDownloaded(Ad ad) {
                    }

                    @Override
                    public void onError(Ad ad, AdError adError) {
                        // A failed load is logged, its container removed, one attempt counted and
                        // the cycle handed to loadNativeAd.
                        losNuditDzkvo.gannonMachoir(yceuxcOreil, "Facebook", "Native", "Error: " + adError.getErrorMessage());
                        adLayout.removeView(adContainer);
                        incrementAdAttempts();
                        loadNativeAd();
                    }

                    @Override
                    public void onAdLoaded(Ad ad) {
                        // If the field is null by the time the callback runs, the cycle moves on
                        // without counting an attempt.
                        if (nativeBannerAd == null) {
                            losNuditDzkvo.gannonMachoir(yceuxcOreil, "Facebook", "Native", "Error: null onAdLoaded");
                            adLayout.removeView(adContainer);
                            loadNativeAd();
                        } else {
                            // Any previous view registration is dropped before the ad is bound to
                            // a freshly inflated container inside the NativeAdLayout.
                            nativeBannerAd.unregisterView();
                            nativeAdLayout = findViewById(R.id.hpendaBaescha);
                            if (nativeAdLayout != null) {
                                nativeAdLayout.setVisibility(View.VISIBLE);
                                LayoutInflater inflater = LayoutInflater.from(GraisseLarche.this);
                                adContainer = (LinearLayout) inflater.inflate(R.layout.monta_forte, nativeAdLayout, false);
                            }

                            if (adContainer != null && nativeAdLayout != null) {
                                nativeAdLayout.addView(adContainer);

                                MediaView nativeAdMedia = adContainer.findViewById(R.id.mprescDaniel);
                                TextView nativeAdTitle = adContainer.findViewById(R.id.ilinjuriRejeto);
                                TextView nativeAdBody = adContainer.findViewById(R.id.rassassCeign);
                                Button nativeAdCallToAction = adContainer.findViewById(R.id.zappelePharisi);

                                nativeAdTitle.setText(nativeBannerAd.getAdvertiserName());
                                nativeAdBody.setText(nativeBannerAd.getAdBodyText());
                                nativeAdCallToAction.setText(nativeBannerAd.getAdCallToAction());

                                LinearLayout adChoicesContainer = findViewById(R.id.wentendaEcarla);
                                AdOptionsView adOptionsView = new AdOptionsView(GraisseLarche.this, nativeBannerAd, nativeAdLayout);
                                adOptionsView.setIconColor(ContextCompat.getColor(yceuxcOreil, R.color.flasperEthiop));
                                adOptionsView.setSingleIcon(true);
                                adOptionsView.setIconSizeDp(14);

                                adChoicesContainer.removeAllViews();
                                adChoicesContainer.addView(adOptionsView, 0);

                                List<View> clickableViews = new ArrayList<>();
                                clickableViews.add(nativeAdMedia);
                                clickableViews.add(nativeAdTitle);
                                clickableViews.add(nativeAdBody);
                                clickableViews.add(nativeAdCallToAction);

                                // The media, title, body and button are registered as clickable;
                                // the ad choices icon sits in its own container, emptied first and
                                // filled at index 0.
                                nativeBannerAd.registerViewForInteraction(adContainer, nativeAdMedia, clickableViews);
                            }
                        }
                    }

                    @Override
                    public void onAdClicked(Ad ad) {
                        losNuditDzkvo.gannonMachoir(yceuxcOreil, "Facebook", "Native", "Click");
                    }

                    @Override
                    public void onLoggingImpression(Ad ad) {
                    }
                };

                // Loading is asynchronous, and the listener above decides where the cycle goes
                // next.
                nativeBannerAd.loadAd(nativeBannerAd.buildLoadAdConfig().withAdListener(listener).build());
            } else {
                incrementAdAttempts();
                loadNativeAd();
            }
        } else {
            loadWebBanner();
        }
    }

    /**
     * Second step of the cycle. When getAdmobNativeFlag is not 1, it passes straight to loadAdmobBanner
     * without counting an attempt.
     */
    @SuppressLint("InflateParams")
    private void loadNativeAd() {
        // Counted attempts stop at adLimit; after that this step hands over to loadWebBanner.
        if (adAttempts <= adLimit) {
            if (GuideDonner.admobEnabled && adLayout != null) {

                if (bdyfsrPrefera.getAdmobNativeFlag(yceuxcOreil) == 1) {

                    AdLoader.Builder builder = new AdLoader.Builder(yceuxcOreil, getString(R.string.ldqczgLoffr));

                    // The callback may arrive after the screen started closing; then the new ad is
                    // destroyed and nothing is shown. Otherwise the earlier native ad, if any, is
                    // destroyed before the field is replaced, so only one is held at a time.
                    builder.forNativeAd(nativeAd -> {
                        if (isDestroyed() || isFinishing() || isChangingConfigurations()) {
                            nativeAd.destroy();
                            return;
                        }

                        if (this.nativeAd != null) {
                            this.nativeAd.destroy();
                        }

                        this.nativeAd = nativeAd;

                        // The inflated ad view replaces everything in the ad slot.
                        nativeAdView = (NativeAdView) getLayoutInflater().inflate(R.layout.jusqua_prodi, null);
                        bdyfsrPrefera.showAdmobNativeAd(nativeAd, nativeAdView,false);
                        adLayout.removeAllViews();
                        adLayout.addView(nativeAdView);
                    });

                    VideoOptions videoOptions = new VideoOptions.Builder().setStartMuted(true).build();

                    NativeAdOptions nativeAdOptions = new NativeAdOptions.Builder().setVideoOptions(videoOptions).build();

                    builder.withNativeAdOptions(nativeAdOptions);

                    AdRequest.Builder adRequest = new AdRequest.Builder();

                    AdLoader adLoader = builder.withAdListener(new AdListener() {
                        public void onAdClicked() {
                            losNuditDzkvo.gannonMachoir(yceuxcOreil, "Admob", "Native", "Click");
                        }

                        public void onAdClosed() {
                            losNuditDzkvo.gannonMachoir(yceuxcOreil, "Admob", "Native", "Closed");
                        }

                        public void onAdFailedToLoad(@NotNull LoadAdError adError) {
                            // A failure removes the view, counts one attempt and moves to
                            // loadAdmobBanner.
                            adLayout.removeView(nativeAdView);
                            losNuditDzkvo.gannonMachoir(yceuxcOreil, "Admob", "Native", "Error: " + adError);
                            incrementAdAttempts();
                            loadAdmobBanner();
                        }

                    }).build();
                    adLoader.loadAd(adRequest.build());

                } else {
                    loadAdmobBanner();
                }
            } else {
                // With AdMob disabled or no ad slot, one attempt is counted and the cycle returns
                // to loadBannerAd; two loaders that both fail their checks alternate, counting
                // each time, until the limit passes.
                incrementAdAttempts();
                loadBannerAd();
            }
        } else {
            loadWebBanner();
        }
    }

    /**
     * Third step of the cycle; on failure it goes back to loadBannerAd. The ad size comes from
     * getBannerAdSize.
     */
    private void loadAdmobBanner() {
        if (adAttempts <= adLimit) {
            if (GuideDonner.admobEnabled && adLayout != null) {

                // A new AdView is created each time this step runs, sized by getBannerAdSize and
                // added to the slot before the request goes out.
                adBanner = new AdView(yceuxcOreil);
                adBanner.setAdSize(bdyfsrPrefera.getBannerAdSize(yceuxcOreil, activity));

                String adId = getString(R.string.ulibnaSchob);

                adBanner.setAdUnitId(adId);

                adLayout.setGravity(Gravity.CENTER);
                AdRequest.Builder adRequest = new AdRequest.Builder();
                adLayout.addView(adBanner);

                adBanner.loadAd(adRequest.build());

                adBanner.setAdListener(new AdListener() {
                    public void onAdClicked() {
                        losNuditDzkvo.gannonMachoir(yceuxcOreil, "Admob", "Banner", "Click");
                    }

                    public void onAdClosed() {
                        losNuditDzkvo.gannonMachoir(yceuxcOreil, "Admob", "Banner", "Closed");
                    }

                    public void onAdFailedToLoad(@NotNull LoadAdError adError) {
                        // The failed view is removed and destroyed before one attempt is counted
                        // and the cycle returns to loadBannerAd.
                        adLayout.removeView(adBanner);
                        adBanner.destroy();
                        losNuditDzkvo.gannonMachoir(yceuxcOreil, "Admob", "Banner", "Error: " + adError);
                        incrementAdAttempts();
                        loadBannerAd();
                    }

                    public void onAdLoaded() {
                    }

                    public void onAdOpened() {
                    }
                });
            } else {
                // No attempt is counted here; loadBannerAd counts one itself if its own conditions
                // fail.
                loadBannerAd();
            }
        } else {
            loadWebBanner();
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void loadWebBanner() {

        // The web banner loads only when waschtarLaban is true and the layout has the WebView; its
        // URL is a base string resource followed by "a/", the package name and ".banner.html".
        if (bdyfsrPrefera.waschtarLaban(yceuxcOreil)) {

            webBanner = findViewById(R.id.kcouronnContrib);

            if (webBanner != null) {

                webBanner.setVisibility(View.VISIBLE);
                webBanner.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                WebSettings webSettings = webBanner.getSettings();

                // Third-party cookies are enabled only where that API exists, from Lollipop on.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                    CookieManager.getInstance().setAcceptThirdPartyCookies(webBanner, true);
                }

                webSettings.setJavaScriptEnabled(true);
                webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
                webSettings.setLoadWithOverviewMode(true);
                webSettings.setPluginState(WebSettings.PluginState.ON);
                webSettings.setDomStorageEnabled(true);
                webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
                webSettings.setSupportMultipleWindows(true);

                // Pop-up windows are handled only when handlesBannerPopups is true. Each pop-up gets a
                // new WebView whose navigations are passed to openExternalUrl. Returning false still
                // lets the child load them.
                if (bdyfsrPrefera.handlesBannerPopups(yceuxcOreil)) {
                    webBanner.setWebChromeClient(new WebChromeClient() {
                        @Override
                        public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
                            WebView childWebView = new WebView(view.getContext());
                            WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
                            transport.setWebView(childWebView);
                            resultMsg.sendToTarget();

                            childWebView.setWebViewClient(new WebViewClient() {

                                @SuppressLint("NewApi")
                                @Override
                                public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                                    return shouldOverrideUrlLoading(view, request.getUrl().toString());
                                }

                                @Override
                                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                                    if (url != null && !url.isEmpty()) {
                                        bdyfsrPrefera.openExternalUrl(yceuxcOreil, url);
                                    }
                                    return false;
                                }
                            });

                            return true;
                        }
                    });
                }

                webBanner.setWebViewClient(new WebViewClient() {

                    @Override
                    public void onPageStarted(WebView view, String url, Bitmap favicon) {
                        pageError = false;
                    }

                    @Override
                    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                        pageError = true;
                    }

                    @Override
                    public void onPageFinished(WebView view, String url) {
                        // A load that reported an error hides the banner once the page finishes;
                        // it is made invisible, so it still takes its space in the layout.
                        if (pageError) {
                            webBanner.setVisibility(View.INVISIBLE);
                        }
                    }

                    @Override
                    public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
                        super.doUpdateVisitedHistory(view, url, isReload);
                    }

                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        // Links with http, https or market schemes open through openExternalUrl and
                        // are not loaded in the banner. A URL ending in ".banner.html", or any
                        // other scheme, stays in the WebView.
                        if (     (url != null)
                                &&   (  url.startsWith("http://")
                                || url.startsWith("https://")
                                || url.startsWith("market://")
                        )
                                &&  !url.endsWith(".banner.html")
                        ) {
                            bdyfsrPrefera.openExternalUrl(yceuxcOreil, url);
                            return true;
                        } else return false;
                    }

                    @Override
                    public void onLoadResource(WebView view, String url) {

                    }

                });
                webBanner.loadUrl(getResources().getString(R.string.yqsyuxMachlo) + "a/" + getPackageName() + ".banner.html");
            }
        }
    }

    /**
     * Stores the verse to be coloured in preferences, then opens the colour sheet on the UI
     * thread. The sheet's buttons call jyjzuoLesper with only their View, so the verse id, list
     * position, prior colour, number and text are read back from these keys.
     */
    public void showColorSheet(final String verseID, final int position, final int priorColor, final String myVerseNumber, final String myVerseText) {
        runOnUiThread(new Runnable() {
            public void run() {
                SharedPreferences.Editor editor = rmanifSouill.edit();
                editor.putString("ver_id_color", verseID);
                editor.putInt("ver_position_color", position);
                editor.putInt("ver_prior_color", priorColor);
                editor.putString("jadversEnterrber", myVerseNumber);
                editor.putString("ver_text", myVerseText);
                editor.apply();

                //Setup bottom sheet layout
                View sheetView;
                // Two sheet layouts exist, and the choice depends only on the SDK level.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                    sheetView = getLayoutInflater().inflate(R.layout.jisca_enceint, null);
                } else {
                    sheetView = getLayoutInflater().inflate(R.layout.quils_puissa, null);
                }
                //Setup new bottom sheet dialog
                bottomSheet = new BottomSheetDialog(GraisseLarche.this);
                bottomSheet.setContentView(sheetView);
                //Present bottom sheet to user
                if (activity != null && !activity.isFinishing()) {
                    bottomSheet.show();
                }
            }
        });
    }

    /**
     * Called only on counted failures of the banner cycle; adAttempts describes the limit.
     */
    private void incrementAdAttempts() {
        adAttempts++;
    }

    /**
     * Handles the buttons of the colour sheet; taking only a View suits an onClick attribute in a
     * layout. It closes the sheet first, then works on the verse saved by showColorSheet. Missing
     * values fall back to id "1", number "1", empty text, position 0 and the default colour.
     */
    public void jyjzuoLesper(View view) {

        if (bottomSheet != null) {
            bottomSheet.dismiss();
            bottomSheet.cancel();
            bottomSheet = null;
        }

        final String verseId = rmanifSouill.getString("ver_id_color", "1");
        final String myverseNumber = rmanifSouill.getString("jadversEnterrber", "1");
        final String myverseText = rmanifSouill.getString("ver_text", "");
        final int position = rmanifSouill.getInt("ver_position_color", 0);
        final int priorColor = rmanifSouill.getInt("ver_prior_color", defaultBgColor);
        // The row is looked up by the saved position among the list's children; getVisibleRow
        // decides what comes back when that row is off screen.
        View targetView = bdyfsrPrefera.getVisibleRow(position, listView);

        final String others_String = bdyfsrPrefera.buildShareText(yceuxcOreil, "Other", bookName, String.valueOf(chapter), myverseNumber, myverseText);

        int itemId = view.getId();
        // Each colour button follows the same pattern: llempirZamzumm stores that colour's id for
        // the verse, and its result sets the order of the colours passed to the row. On true the
        // row gets priorColor then the new colour and a message shows; on false the two colours
        // are passed in swapped order and no message shows.
        if (itemId == R.id.gray) {
            if (psapproArmee.llempirZamzumm(verseId, bdyfsrPrefera.yretirerDonnemIdColor("lpropitGrandes"))) {
                bdyfsrPrefera.klexplChargen(yceuxcOreil, targetView, priorColor, bdyfsrPrefera.hcaptifsDiset(yceuxcOreil, "lpropitGrandes"), 300, daily);
                bdyfsrPrefera.ientendrSortit(yceuxcOreil, rootView, String.valueOf(getResources().getText(R.string.tsxtqfCadet)), "SHORT", 3);
            } else {
                bdyfsrPrefera.klexplChargen(yceuxcOreil, targetView, bdyfsrPrefera.hcaptifsDiset(yceuxcOreil, "lpropitGrandes"), priorColor, 300, daily);
            }

        }

        else if (itemId == R.id.blue) {
            if (psapproArmee.llempirZamzumm(verseId, bdyfsrPrefera.yretirerDonnemIdColor("eeglisePortiqu"))) {
                bdyfsrPrefera.klexplChargen(yceuxcOreil, targetView, priorColor, bdyfsrPrefera.hcaptifsDiset(yceuxcOreil, "eeglisePortiqu"), 300, daily);
                bdyfsrPrefera.ientendrSortit(yceuxcOreil, rootView, String.valueOf(getResources().getText(R.string.tsxtqfCadet)), "SHORT", 3);
            } else {
                bdyfsrPrefera.klexplChargen(yceuxcOreil, targetView, bdyfsrPrefera.hcaptifsDiset(yceuxcOreil, "eeglisePortiqu"), priorColor, 300, daily);
            }
        }
        else if (itemId == R.id.pink) {
            if (psapproArmee.llempirZamzumm(verseId, bdyfsrPrefera.yretirerDonnemIdColor("esassirJoachaz"))) {
                bdyfsrPrefera.klexplChargen(yceuxcOreil, targetView, priorColor, bdyfsrPrefera.hcaptifsDiset(yceuxcOreil, "esassirJoachaz"), 300, daily);
                bdyfsrPrefera.ientendrSortit(yceuxcOreil, rootView, String.valueOf(getResources().getText(R.string.tsxtqfCadet)), "SHORT", 3);
            } else {
                bdyfsrPrefera.klexplChargen(yceuxcOreil, targetView, bdyfsrPrefera.hcaptifsDiset(yceuxcOreil, "esassirJoachaz"), priorColor, 300, daily);
            }
        }
        else if (itemId == R.id.skyblue) {
            if (psapproArmee.llempirZamzumm(verseId, bdyfsrPrefera.yretirerDonnemIdColor("cxpsgwPaturag"))) {
                bdyfsrPrefera.klexplChargen(yceuxcOreil, targetView, priorColor, bdyfsrPrefera.hcaptifsDiset(yceuxcOreil, "cxpsgwPaturag"), 300, daily);
                bdyfsrPrefera.ientendrSortit(yceuxcOreil, rootView, String.valueOf(getResources().getText(R.string.tsxtqfCadet)), "SHORT", 3);
            } else {
                bdyfsrPrefera.klexplChargen(yceuxcOreil, targetView, bdyfsrPrefera.hcaptifsDiset(yceuxcOreil, "cxpsgwPaturag"), priorColor, 300, daily);
            }
        }
        else if (itemId == R.id.marineblue) {
            if (psapproArmee.llempirZamzumm(verseId, bdyfsrPrefera.yretirerDonnemIdColor("isoulageSecher"))) {
                bdyfsrPrefera.klexplChargen(yceuxcOreil, targetView, priorColor, bdyfsrPrefera.hcaptifsDiset(yceuxcOreil, "isoulageSecher"), 300, daily);
                bdyfsrPrefera.ientendrSortit(yceuxcOreil, rootView, String.valueOf(getResources().getText(R.string.tsxtqfCadet)), "SHORT", 3);
            } else {
                bdyfsrPrefera.klexplChargen(yceuxcOreil, targetView, bdyfsrPrefera.hcaptifsDiset(yceuxcOreil, "isoulageSecher"), priorColor, 300, daily);
            }
        }
        else if (itemId == R.id.yellow) {
            if (psapproArmee.llempirZamzumm(verseId, bdyfsrPrefera.yretirerDonnemIdColor("gladessuSoldat"))) {
                bdyfsrPrefera.klexplChargen(yceuxcOreil, targetView, priorColor, bdyfsrPrefera.hcaptifsDiset(yceuxcOreil, "gladessuSoldat"), 300, daily);
                bdyfsrPrefera.ientendrSortit(yceuxcOreil, rootView, String.valueOf(getResources().getText(R.string.tsxtqfCadet)), "SHORT", 3);
            } else {
                bdyfsrPrefera.klexplChargen(yceuxcOreil, targetView, bdyfsrPrefera.hcaptifsDiset(yceuxcOreil, "gladessuSoldat"), priorColor, 300, daily);
            }
        }
        else if (itemId == R.id.orange) {
            if (psapproArmee.llempirZamzumm(verseId, bdyfsrPrefera.yretirerDonnemIdColor("jlaccuChardo"))) {
                bdyfsrPrefera.klexplChargen(yceuxcOreil, targetView, priorColor, bdyfsrPrefera.hcaptifsDiset(yceuxcOreil, "jlaccuChardo"), 300, daily);
                bdyfsrPrefera.ientendrSortit(yceuxcOreil, rootView, String.valueOf(getResources().getText(R.string.tsxtqfCadet)), "SHORT", 3);
            } else {
                bdyfsrPrefera.klexplChargen(yceuxcOreil, targetView, bdyfsrPrefera.hcaptifsDiset(yceuxcOreil, "jlaccuChardo"), priorColor, 300, daily);
            }
        }
        else if (itemId == R.id.violet) {
            if (psapproArmee.llempirZamzumm(verseId, bdyfsrPrefera.yretirerDonnemIdColor("ddistiVille"))) {
                bdyfsrPrefera.klexplChargen(yceuxcOreil, targetView, priorColor, bdyfsrPrefera.hcaptifsDiset(yceuxcOreil, "ddistiVille"), 300, daily);
                bdyfsrPrefera.ientendrSortit(yceuxcOreil, rootView, String.valueOf(getResources().getText(R.string.tsxtqfCadet)), "SHORT", 3);
            } else {
                bdyfsrPrefera.klexplChargen(yceuxcOreil, targetView, bdyfsrPrefera.hcaptifsDiset(yceuxcOreil, "ddistiVille"), priorColor, 300, daily);
            }
        }
        else if (itemId == R.id.green) {
            if (psapproArmee.llempirZamzumm(verseId, bdyfsrPrefera.yretirerDonnemIdColor("glibatCapti"))) {
                bdyfsrPrefera.klexplChargen(yceuxcOreil, targetView, priorColor, bdyfsrPrefera.hcaptifsDiset(yceuxcOreil, "glibatCapti"), 300, daily);
                bdyfsrPrefera.ientendrSortit(yceuxcOreil, rootView, String.valueOf(getResources().getText(R.string.tsxtqfCadet)), "SHORT", 3);
            } else {
                bdyfsrPrefera.klexplChargen(yceuxcOreil, targetView, bdyfsrPrefera.hcaptifsDiset(yceuxcOreil, "glibatCapti"), priorColor, 300, daily);
            }
        }
        else if (itemId == R.id.brown) {
            if (psapproArmee.llempirZamzumm(verseId, bdyfsrPrefera.yretirerDonnemIdColor("fbetaiRamass"))) {
                bdyfsrPrefera.klexplChargen(yceuxcOreil, targetView, priorColor, bdyfsrPrefera.hcaptifsDiset(yceuxcOreil, "fbetaiRamass"), 300, daily);
                bdyfsrPrefera.ientendrSortit(yceuxcOreil, rootView, String.valueOf(getResources().getText(R.string.tsxtqfCadet)), "SHORT", 3);
            } else {
                bdyfsrPrefera.klexplChargen(yceuxcOreil, targetView, bdyfsrPrefera.hcaptifsDiset(yceuxcOreil, "fbetaiRamass"), priorColor, 300, daily);
            }
        }
        else if (itemId == R.id.ulayantCellesc || itemId == R.id.txt_favorites) {
            if (losNuditDzkvo != null) {
                losNuditDzkvo.gannonMachoir(yceuxcOreil, "Chapter", "Bottom menu", "Favorites");
            }
            if (psapproArmee.toggleFavorite(verseId)) {
                bdyfsrPrefera.ientendrSortit(yceuxcOreil, rootView, String.valueOf(getResources().getText(R.string.agermerFeras)), "SHORT", 1);
            }
            else {
                bdyfsrPrefera.ientendrSortit(yceuxcOreil, rootView, String.valueOf(getResources().getText(R.string.uguitthEnvoya)), "SHORT", 1);
            }
        }
        else if (itemId == R.id.oachetelCompass || itemId == R.id.txt_note) { //Open notes
            if (losNuditDzkvo != null) {
                losNuditDzkvo.gannonMachoir(yceuxcOreil, "Chapter", "Bottom menu", "Notes");
            }
            ConvoNimpose.sdiscerDegag.mostrarConvoNimpose(yceuxcOreil, Integer.parseInt(verseId), 0);
            notesOpened = true;
        }
        else if (itemId == R.id.cseconCorve || itemId == R.id.txt_copy) {   // Copy verse text to the clipboard
            if (losNuditDzkvo != null) {
                losNuditDzkvo.gannonMachoir(yceuxcOreil, "Chapter", "Menu", "Copy");
            }
            ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            if (clipboard != null) {
                // Unlike the context menu, which copies the full reference text, this copies only
                // the verse text.
                ClipData clip = ClipData.newPlainText(getResources().getText(R.string.app_name), myverseText);
                clipboard.setPrimaryClip(clip); //Copies message to clipboard
                bdyfsrPrefera.ientendrSortit(yceuxcOreil, rootView, String.valueOf(getResources().getText(R.string.cconviLaissee)), "SHORT", 0);
            }
        }
        else if (itemId == R.id.rmacedGeneral || itemId == R.id.wpuissPerse) {   //Share Verse to other Apps
            if (losNuditDzkvo != null) {
                losNuditDzkvo.gannonMachoir(yceuxcOreil, "Chapter", "Menu", "Share");
            }
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.yanciensSelance));
            shareIntent.putExtra(Intent.EXTRA_TEXT, others_String);
            shareIntent.setType("text/plain");
            startActivity(Intent.createChooser(shareIntent, getResources().getString(R.string.dydqntBaptise)));
        }
        else if (itemId == R.id.gpreseJaurai || itemId == R.id.txt_img) {
            if (losNuditDzkvo != null) {
                losNuditDzkvo.gannonMachoir(yceuxcOreil, "Chapter", "Menu", "Share as img");
            }
            bdyfsrPrefera.openVerseImage(yceuxcOreil, "Verse", chapterCount, myverseText, bookName, myverseNumber, chapter, book, bdyfsrPrefera.pickRandomImageId(yceuxcOreil));
        }
        else if (itemId == R.id.kinscrOahf) {   //Close the bottom sheet dialog
            // Only closes the sheet; the loader restart below still runs.
            if (bottomSheet != null) {
                bottomSheet.dismiss();
                bottomSheet.cancel();
                bottomSheet = null;
            }
        }
        // Every branch, the close button included, ends by restarting loader 112 so the rows show
        // the stored marks and favourites.
        view.setSelected(true);
        LoaderManager.getInstance(activity).restartLoader(112, null, GraisseLarche.this);
    }

    /**
     * Every back press releases speech and counts toward GuideDonner.backPressCount. From the
     * tenth press on, an exit dialog takes the place of the normal back action until one of its
     * buttons resets the count.
     */
    @Override
    public void onBackPressed() {

        releaseTts();

        GuideDonner.backPressCount = GuideDonner.backPressCount + 1;

        // Coming from "Remember", the ChantrSalomon screen is started with the book, and the back
        // handling below still follows.
        if(openedFrom != null && openedFrom.equals("Remember")) {
            Intent intent = new Intent(GraisseLarche.this, ChantrSalomon.class);
            intent.putExtra("Book", book);
            intent.putExtra("BookName", bookName);
            intent.putExtra("iqmoayJourne", "Remember");
            startActivity(intent);
        }

        if (GuideDonner.backPressCount >= 10) {
            exitDialog = new Dialog(this, R.style.rsittimLencens);
            exitDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            exitDialog.setCancelable(true);


            LinearLayout mainLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.recher_proph, null);

            Button yes = mainLayout.findViewById(R.id.yes);
            Button more = mainLayout.findViewById(R.id.more);
            Button no = mainLayout.findViewById(R.id.no);

            exitDialog.setContentView(mainLayout);

            // make sure not to show in case activity is about to finish or
            // dialog might be about to close
            if (activity != null && !activity.isFinishing()) {
                exitDialog.show();
            }

            // Yes resets the count, marks the reader as not in the foreground and finishes every
            // activity below this one in the same affinity.
            yes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    exitDialog.dismiss();
                    exitDialog.cancel();
                    GuideDonner.backPressCount = 0;
                    GuideDonner.readerInForeground = false;
                    bdyfsrPrefera.setScreensInUse(getApplicationContext(),false);

                    finishAffinity();
                }
            });

            // More opens a view intent for the ssenihElnat string and then finishes the affinity
            // as well.
            more.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    exitDialog.dismiss();
                    exitDialog.cancel();
                    GuideDonner.backPressCount = 0;
                    losNuditDzkvo.gannonMachoir(yceuxcOreil, "Exit menu", "Button", "More");
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(getString(R.string.ssenihElnat)));
                    startActivity(intent);

                    bdyfsrPrefera.setScreensInUse(getApplicationContext(),false);

                    finishAffinity();
                }
            });

            // No resets the count and performs the normal back navigation.
            no.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    GuideDonner.backPressCount = 0;
                    exitDialog.dismiss();
                    GraisseLarche.super.onBackPressed();
                }
            });
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up in the action bar behaves exactly like back, exit-dialog count included.
        onBackPressed();
        return true;
    }

    /**
     * Halts current speech but keeps the engine and ttsReady, so the next request can speak at
     * once.
     */
    private void stopSpeech() {
        if (ttsRef != null && ttsRef.get() != null) {
            ttsRef.get().stop();
        }
    }

    /**
     * Stops and shuts down the engine and drops the static reference, so the next speech request
     * goes through startSpeech; ttsReady is left as it was. The sound icon returns to its idle
     * tint.
     */
    private void releaseTts() {
        if (ttsRef != null && ttsRef.get() != null) {
            ttsRef.get().stop();
            ttsRef.get().shutdown();
            ttsRef = null;
        }
        if (utteranceListener != null) {
            utteranceListener = null;
        }
        if (soundIcon != null) {
            soundIcon.setColorFilter(getResources().getColor(R.color.flasperEthiop));
        }
    }

    /**
     * Creates the row adapter; the three flags are captured so getView can read them, and each is
     * checked together with the matching field. Every bind looks up subheading, comment and note
     * through psapproArmee and sets colours from the row's mark, so rows are worked out afresh on
     * each scroll.
     */
    public AvertirToujour createVerseAdapter(boolean showComments, boolean showNotes, boolean showNumbers) {
        return new AvertirToujour(yceuxcOreil, R.layout.sceau_tente, null, cursorColumns, cursorViewIds, CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER) {

            public View getView(int position, View convertView, ViewGroup parent) {
                // currentCursor is refreshed on each bind; the superclass builds the row and sets
                // its holder as the tag, and "mark" and "bis" below are read from the cursor as it
                // stands after that call.
                currentCursor = getCursor();
                View row = super.getView(position, convertView, parent);
                lastHolder = (AvertirToujour.mpelethiMoyen) row.getTag();
                TextView tvText = lastHolder.verseTextView;
                TextView tvVerseNumber = lastHolder.verseNumberView;
                TextView tvComment = lastHolder.commentView;
                TextView tvNote = lastHolder.noteView;
                TextView tvVerseRef = lastHolder.subheadingView;

                ImageView imgVOverflow = lastHolder.menuButton;
                ImageView ivShare = lastHolder.shareButton;

                final String myverseText = String.valueOf(tvText.getText());

                // The bound text is read back and parsed as HTML, so markup in the "texto" column
                // shows as styled text.
                tvText.setText(Html.fromHtml(myverseText));
                imgVOverflow.setColorFilter(yceuxcOreil.getResources().getColor(R.color.flasperEthiop));
                ivShare.setColorFilter(yceuxcOreil.getResources().getColor(R.color.rhypocGrinca));

                // Get Cursor Values
                String mark = currentCursor.getString(currentCursor.getColumnIndexOrThrow("mark"));
                String bis = currentCursor.getString(currentCursor.getColumnIndexOrThrow("bis"));
                // The shown verse number must be an integer string; it keys the subheading,
                // comment and note lookups and the match against verse.
                int versenum = Integer.parseInt(tvVerseNumber.getText().toString());
                int verseId = (int) adapter.getItemId(position);

                // A string resource of "1" turns subheadings on; otherwise the view is hidden, and
                // a null lookup result hides it too.
                if(yceuxcOreil.getResources().getString(R.string.nsabstenLallia).equals("1"))
                {
                    // Verse reference
                    String verseRef = psapproArmee.getSubheading(bookIndex, chapter, versenum);

                    if (verseRef != null) {
                        tvVerseRef.setVisibility(View.VISIBLE);
                        tvVerseRef.setText(verseRef);
                    } else {
                        tvVerseRef.setVisibility(View.GONE);
                    }

                } else {
                    tvVerseRef.setVisibility(View.GONE);
                }

                // Comments
                if (yceuxcOreil.getResources().getString(R.string.jcouleurGateau).equals("1") && showComments ) {

                    // Comments may contain links, so a custom movement method is set before the
                    // text is parsed as HTML.
                    tvComment.setMovementMethod(DautreTsuri.getInstance());
                    String commentText = psapproArmee.getComment(bookIndex, chapter, versenum);

                    if (commentText != null && GraisseLarche.this.showComments) {
                        tvComment.setVisibility(View.VISIBLE);
                        tvComment.setText(Html.fromHtml(commentText));
                    }
                    else {
                        tvComment.setVisibility(View.GONE);
                    }
                } else {
                    tvComment.setVisibility(View.GONE);
                }

                // Definition
                if (yceuxcOreil.getResources().getString(R.string.gemparaSouffr).equals("1") && showNotes) {

                    String noteEntry = psapproArmee.getNote(bookIndex, chapter, versenum);

                    if (noteEntry != null && GraisseLarche.this.showNotes) {
                        tvNote.setVisibility(View.VISIBLE);
                        // Only the part before the first "|" is shown: a note "abc|def" displays
                        // "abc".
                        tvNote.setText(noteEntry.split("\\|")[0]);
                    }
                    else {
                        tvNote.setVisibility(View.GONE);
                    }

                } else {
                    tvNote.setVisibility(View.GONE);
                }

                // On a daily screen the requested verse, when unmarked, gets the selected
                // background with text in defaultBgColor and icons in selectedTextColor. Every
                // other row first gets the default colours, then its highlight colour if marked.
                if (daily == 1 && versenum == verse && mark.equals("0")) {
                    row.setBackgroundColor(selectedBgColor);
                    tvText.setTextColor(defaultBgColor);
                    tvVerseNumber.setTextColor(selectedTextColor);
                    imgVOverflow.setColorFilter(selectedTextColor);
                    tvVerseRef.setTextColor(selectedTextColor);
                    ivShare.setColorFilter(yceuxcOreil.getResources().getColor(R.color.lintrodSebranl));
                } else {
                    row.setBackgroundColor(defaultBgColor);
                    tvText.setTextColor(textColor);
                    tvVerseNumber.setTextColor(selectedBgColor);
                    imgVOverflow.setColorFilter(selectedBgColor);
                    tvVerseRef.setTextColor(verseRefColor);
                    ivShare.setColorFilter(yceuxcOreil.getResources().getColor(R.color.rhypocGrinca));

                    // mark holds the highlight as a number, and it must parse as an int even when
                    // it is "0". "0" means no highlight; any other value is turned into a colour
                    // through getMarkColorName and hcaptifsDiset.
                    int markNumber = Integer.parseInt(mark);
                    if (!mark.equals("0")) {
                        row.setBackgroundColor(bdyfsrPrefera.hcaptifsDiset(yceuxcOreil, bdyfsrPrefera.getMarkColorName(markNumber)));  // Set Background Color
                        // In night mode, the text and icons on a highlighted row switch to other colours.
                        if (nightMode == AppCompatDelegate.MODE_NIGHT_YES) {
                            tvVerseRef.setTextColor(yceuxcOreil.getResources().getColor(R.color.blentourResis));
                            ivShare.setColorFilter(yceuxcOreil.getResources().getColor(R.color.wmatteigDieu));
                            imgVOverflow.setColorFilter(yceuxcOreil.getResources().getColor(R.color.blentourResis));
                            tvVerseNumber.setTextColor(yceuxcOreil.getResources().getColor(R.color.blentourResis));
                        }
                    } else {
                        // An unmarked requested verse outside that daily case gets the
                        // ksaisiroSixf background instead.
                        if (versenum == verse) {
                            row.setBackgroundColor(getResources().getColor(R.color.ksaisiroSixf));
                        } else
                            row.setBackgroundColor(defaultBgColor);
                    }
                }

                // A "bis" value of "1" shows the verse text in italics; any other value sets
                // normal type, which matters because rows are reused.
                if (bis.equals("1")) {
                    tvText.setTypeface(null, Typeface.ITALIC);
                } else {
                    tvText.setTypeface(null, Typeface.NORMAL);
                }

                // Numbers are hidden only when both the captured flag and the field are off; the
                // view is shrunk to 10 dp and made invisible.
                if (!showNumbers && !GraisseLarche.this.showNumbers) {
                    // Hide the verse number
                    tvVerseNumber.setWidth(bdyfsrPrefera.dpToPx(yceuxcOreil, 10.0F));
                    tvVerseNumber.setVisibility(View.INVISIBLE);
                }

                // Tapping the note opens the notes dialog for this row's id.
                tvNote.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        ConvoNimpose.sdiscerDegag.mostrarConvoNimpose(yceuxcOreil, verseId, 0);
                        notesOpened = true;
                    }
                });

                // The overflow icon opens the same context menu as a long press, since the list
                // was registered for it in onCreate.
                imgVOverflow.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        openContextMenu(v);
                    }
                });

                // The click uses versenum and myverseText captured from this bind.
                ivShare.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        final String FB_String = bdyfsrPrefera.buildShareText(yceuxcOreil, "FB", bookName, String.valueOf(chapter), String.valueOf(versenum), myverseText);
                        losNuditDzkvo.gannonMachoir(yceuxcOreil, "Verse", "Menu", "Facebook");
                        ShareLinkContent content =
                                new ShareLinkContent.Builder()
                                        .setQuote(FB_String)
                                        .setContentUrl(Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName() + "&referrer=utm_source%3Dapp%26utm_medium%3Dfb%26utm_term%3D" + getPackageName()))
                                        .build();
                        new ShareDialog(GraisseLarche.this).show(content);

                    }
                });

                return row;
            }
        };
    }

    /**
     * Shows a spinner, reads voice settings, then replaces any existing engine with a new one.
     * ttsMode 1 reads the chapter and 2 reads the given verse once onInit succeeds; other values
     * only dismiss the spinner.
     */
    private void startSpeech(int ttsMode, String verseText, String verseNumber) {

        progressDialog = new ProgressDialog(yceuxcOreil);

        // The title depends on whether a verse number was given, telling a single-verse reading
        // from a whole chapter.
        if (verseNumber != null && !verseNumber.equals("")) {
            progressDialog.setTitle(getResources().getString(R.string.dorientSeuleme));
        } else {
            progressDialog.setTitle(getResources().getString(R.string.rnourriJexterm));
        }

        progressDialog.setMessage(getResources().getString(R.string.pparcouDavan));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(true);

        if (activity != null && !activity.isFinishing()) {
            progressDialog.show();
        }

        // These settings come from the default preferences, not rmanifSouill. Language falls back
        // to a string resource, and voices may be null.
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);

        ttsLang = settings.getString("pref_audio_lang", getString(R.string.mpoussezCeintur));
        ttsVoices = settings.getString("pref_audio_voices", null);
        ttsRate = settings.getInt("pref_audio_speed", 0);
        ttsPitch = settings.getInt("pref_audio_voice", 0);

        // Stored values are tenths: a speed of 12 gives rate 1.2 and a voice value of 8 gives
        // pitch 0.8. A stored 0, the default, becomes rate 1.1 and pitch 0.8.
        if (ttsRate == 0.0) {
            ttsRate = 1.1;
        } else {
            ttsRate = (float) ttsRate / 10.0F;
        }

        if (ttsPitch == 0.0) {
            ttsPitch = 0.8;
        } else {
            ttsPitch = (float) ttsPitch / 10.0F;
        }

        // The engine initialises asynchronously. onInit runs later and is where language, pitch,
        // rate and voice are applied and the requested reading starts. An engine left by another
        // screen, or by a failed reading, is shut down first.
        releaseTts();
        ttsRef = new SoftReference<>(new TextToSpeech(getApplicationContext(), new TextToSpeech.OnInitListener() {
            public void onInit(int status) {

                if (status == TextToSpeech.SUCCESS) {
                    try {
                        if (ttsRef != null && ttsRef.get() != null) {
                            ttsRef.get().setLanguage(new Locale(ttsLang));
                            ttsRef.get().setPitch((float) ttsPitch);
                            ttsRef.get().setSpeechRate((float) ttsRate);
                        }

                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                            // A stored voice is a ";"-separated record read by position: 0 name, 1
                            // locale as language_country, 2 quality, 3 latency, 4 whether network
                            // is needed, 5 features in brackets. For "n;en_US;400;200;false;[a,b]"
                            // the voice is named n, locale en_US, quality 400, latency 200, no
                            // network, features a and b.
                            if (ttsVoices != null && ttsVoices.contains(";") && ttsVoices.length() > 1  ) {
                                String[] aVoices = ttsVoices.split(";");
                                if (aVoices.length > 1) {
                                    String[] aLang = aVoices[1].split("_");
                                    String[] aDetails = aVoices[5].substring(1, aVoices[5].length() - 1).split(",");
                                    Set<String> featureSet = new HashSet<>(Arrays.asList(aDetails));
                                    if (aVoices[0].contains("male")) {
                                        featureSet.add("male");
                                    } else if (aVoices[0].contains("female")) {
                                        featureSet.add("female");
                                    }
                                    // The platform Voice constructor takes name, locale, quality,
                                    // latency, network need and features in that order; a gender
                                    // word found in the name is added to the features first.
                                    Voice v = new Voice(aVoices[0], new Locale(aLang[0], aLang[1]), Integer.parseInt(aVoices[2]), Integer.parseInt(aVoices[3]), Boolean.parseBoolean(aVoices[4]), featureSet);
                                    if (ttsRef != null && ttsRef.get() != null) {
                                        ttsRef.get().setVoice(v);
                                    }
                                }
                            }
                        }

                        ttsReady = true;

                        // ttsReady is set before reading starts, so later requests from the
                        // buttons use this engine without calling startSpeech again.
                        if (ttsMode == 1) {

                            speakChapter(adapter.getCursor());

                        } else if (ttsMode == 2) {

                            speakVerse(verseText, verseNumber);

                        } else {

                            progressDialog.dismiss();
                        }

                    } catch (NullPointerException e) {
                    }

                } else if (status == TextToSpeech.ERROR) {
                    // Init failure clears ttsReady, closes the spinner and shows the first string
                    // of the rchemiSetait array.
                    ttsReady = false;
                    progressDialog.dismiss();
                    Toast.makeText(activity, getResources().getStringArray(R.array.rchemiSetait)[0], Toast.LENGTH_LONG).show();
                }
            }
        }, "com.google.android.tts"));

        // The listener is attached right after construction, before onInit has run, and is also
        // kept in utteranceListener.
        if (ttsRef.get() != null) {

            ttsRef.get().setOnUtteranceProgressListener(utteranceListener = new UtteranceProgressListener() {

                @Override
                public void onRangeStart(String utteranceId, int start, int end, int frame) {
                    // The spinner closes as soon as any utterance starts or reports a range.
                    progressDialog.dismiss();
                }

                @Override
                public void onStart(String utteranceId) {
                    progressDialog.dismiss();
                }

                // Each finished verse text ("Chapter") that does not trigger the reset advances
                // ttsIndex. The reset happens when ttsIndex equals cursorCount or when the
                // utterance id is "Verse", the id speakVerse uses for the verse text.
                @Override
                public void onDone(String utteranceId) {
                    progressDialog.dismiss();
                    // Reset once the whole chapter or a single verse has been read
                    if (ttsIndex == cursorCount || utteranceId.equals("Verse")) {
                        listView.post(new Runnable() {
                            public void run() {
                                try {
                                    soundIcon.setColorFilter(getResources().getColor(R.color.flasperEthiop));
                                } catch (Exception ignore) { // in case the activity finished meanwhile
                                }
                            }
                        });
                        ttsIndex = 0;
                    } else if (utteranceId.equals("Chapter")) {
                        ttsIndex++;
                    }
                }

                @Override
                public void onError(String utteranceId) {
                    // An utterance error resets the reading position and clears ttsReady, so the
                    // next request builds a new engine.
                    ttsIndex = 0;
                    ttsReady = false;
                    progressDialog.dismiss();
                    Toast.makeText(activity, getResources().getStringArray(R.array.rchemiSetait)[0], Toast.LENGTH_LONG).show();
                }
            });
        }

    }

    /**
     * Queues the chapter from ttsIndex onward, every part added to the queue with pauses between
     * them. Nothing is spoken while search is active or the engine is not ready; then the
     * rchemiSetait message shows.
     */
    private void speakChapter(Cursor cursor) {

        if (losNuditDzkvo != null) {
            losNuditDzkvo.gannonMachoir(yceuxcOreil, "Chapter", "TTS", bookName + " " + chapter);
        }

        if (ttsReady && !searchActive) {
            try {
                if (ttsRef != null && ttsRef.get() != null) {

                    HashMap<String, String> chapterParams = makeUtteranceParams("Chapter");
                    HashMap<String, String> headerParams = makeUtteranceParams("Header");
                    HashMap<String, String> silenceParams = makeUtteranceParams("Silence");

                    // Media volume off only triggers a warning; reading still goes on.
                    if (bdyfsrPrefera.isMediaVolumeOff(yceuxcOreil)) {
                        bdyfsrPrefera.ientendrSortit(yceuxcOreil, rootView, String.valueOf(getResources().getText(R.string.xfchorLettr)), "SHORT", 4);
                    }

                    soundIcon.setColorFilter(getResources().getColor(R.color.wmatteigDieu));

                    // The spoken header "bookName chapter" and a one-second pause are queued only
                    // when reading starts from the first row.
                    if (ttsIndex == 0) {
                        ttsRef.get().speak(bookName + " " + chapter, TextToSpeech.QUEUE_ADD, headerParams);
                        ttsRef.get().playSilence(1000, TextToSpeech.QUEUE_ADD, silenceParams);
                    }

                    if (cursor != null && !cursor.isClosed()) {
                        cursorCount = cursor.getCount();
                        // For each row from ttsIndex, a subheading, if any, is spoken with no
                        // utterance id and a 900 ms pause, then the verse text with id "Chapter"
                        // and an 800 ms pause. cursorCount is stored so onDone can see the end:
                        // with 3 rows, finished "Chapter" utterances take ttsIndex to 3, and a
                        // "Chapter" completion seen at 3 resets it to 0.
                        if (cursor.moveToPosition(ttsIndex)) {
                            do {
                                int versenum = Integer.parseInt(cursor.getString(cursor.getColumnIndexOrThrow("numero")));

                                String verseRef = psapproArmee.getSubheading(bookIndex, chapter, versenum);

                                if (verseRef != null && !verseRef.equals("")) {
                                    ttsRef.get().speak(verseRef, TextToSpeech.QUEUE_ADD, null);
                                    ttsRef.get().playSilence(900, TextToSpeech.QUEUE_ADD, silenceParams);
                                }

                                String myverseText = cursor.getString(cursor.getColumnIndexOrThrow("texto"));

                                if (myverseText != null && !myverseText.equals("")) {
                                    ttsRef.get().speak(myverseText, TextToSpeech.QUEUE_ADD, chapterParams);
                                    ttsRef.get().playSilence(800, TextToSpeech.QUEUE_ADD, silenceParams);
                                }
                            } while (cursor.moveToNext());
                        }

                        ttsRef.get().speak(null, TextToSpeech.QUEUE_FLUSH, chapterParams);
                    }
                }
            } catch (Resources.NotFoundException e) {
            }
        } else {
            Toast.makeText(activity, getResources().getStringArray(R.array.rchemiSetait)[0], Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Reads one verse: a header with book, chapter and verse number, a one-second pause, the
     * subheading if any, then the text with utterance id "Verse", whose completion resets
     * ttsIndex. verseNumber must parse as an int for the subheading lookup.
     */
    public void speakVerse(String verseText, String verseNumber) {

        if (ttsReady && !searchActive) {
            if (ttsRef != null && ttsRef.get() != null) {
                try {
                    HashMap<String, String> verseParams = makeUtteranceParams("Verse");
                    HashMap<String, String> headerParams = makeUtteranceParams("Header");
                    HashMap<String, String> silenceParams = makeUtteranceParams("Silence");

                    if (bdyfsrPrefera.isMediaVolumeOff(yceuxcOreil)) {
                        bdyfsrPrefera.ientendrSortit(yceuxcOreil, rootView, String.valueOf(getResources().getText(R.string.xfchorLettr)), "SHORT", 4);
                    }

                    soundIcon.setColorFilter(getResources().getColor(R.color.wmatteigDieu));

                    ttsRef.get().speak(bookName + " " + chapter + " " + verseNumber, TextToSpeech.QUEUE_ADD, headerParams);
                    ttsRef.get().playSilence(1000, TextToSpeech.QUEUE_ADD, silenceParams);

                    String verseRef = psapproArmee.getSubheading(bookIndex, chapter, Integer.parseInt(verseNumber));

                    if (verseRef != null && !verseRef.equals("")) {
                        ttsRef.get().speak(verseRef, TextToSpeech.QUEUE_ADD, null);
                        ttsRef.get().playSilence(900, TextToSpeech.QUEUE_ADD, silenceParams);
                    }

                    ttsRef.get().speak(verseText, TextToSpeech.QUEUE_ADD, verseParams);
                    ttsRef.get().speak(null, TextToSpeech.QUEUE_FLUSH, verseParams);
                    return;
                } catch (Resources.NotFoundException e) {
                    return;
                }
            }
        }
        // Reached when the engine is not ready, search is active, or the engine reference is
        // empty.
        Toast.makeText(activity, getResources().getStringArray(R.array.rchemiSetait)[0], Toast.LENGTH_LONG).show();
    }

    /**
     * The id set here comes back in the progress callbacks, and onDone tells the chapter text, the
     * single verse, the header and the silences apart by it.
     */
    private HashMap<String, String> makeUtteranceParams(String utteranceId) {
        HashMap<String, String> ttsParams = new HashMap<>();
        ttsParams.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, utteranceId);
        return ttsParams;
    }

    /**
     * A new intent replaces the current one and marks the screen as needing reload, so onResume
     * skips the full-screen ad; it may also reload the list and show a message.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        needsReload = true;

        Bundle extras = intent.getExtras();
        if (extras != null) {
            // A nonzero int under "iqmoayJourne" reloads the chapter and, 300 ms later, shows one
            // message for 1 and another for any other value.
            int daily = extras.getInt("iqmoayJourne");
            if (daily != 0) {
                LoaderManager.getInstance(activity).restartLoader(112, null, GraisseLarche.this);

                int message_id = (daily == 1 ? R.string.rconnaisCepen : R.string.vithamarMisera);
                delayedRunnable = new Runnable() {
                    @Override
                    public void run() {
                        bdyfsrPrefera.ientendrSortit(yceuxcOreil, rootView, String.valueOf(getResources().getText(message_id)), "LONG", 2);
                    }
                };
                handler.postDelayed(delayedRunnable, 300);
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Speech stops but the engine stays; the native AdMob ad is destroyed, and a text-size dialog
     * opened from here is closed after the superclass call.
     */
    @Override
    protected void onStop() {
        stopSpeech();
        GuideDonner.readerInForeground = false;
        if (utteranceListener != null) {
            utteranceListener = null;
        }
        if (soundIcon != null) {
            soundIcon.setColorFilter(getResources().getColor(R.color.flasperEthiop));
        }
        if (nativeAd != null) {
            nativeAd.destroy();
        }
        super.onStop();
        if (textSizeOpened) {
            ReservCachera.sdiscerDegag.cerrarReservCachera();
        }
    }

    /**
     * Marks the reader as not in the foreground, pauses the banners, closes the chapter picker and
     * the colour sheet, and cancels the delayed message.
     */
    @Override
    public void onPause() {
        super.onPause();
        GuideDonner.readerInForeground = false;

        if (utteranceListener != null) {
            utteranceListener = null;
        }

        if (soundIcon != null) {
            soundIcon.setColorFilter(getResources().getColor(R.color.flasperEthiop));
        }

        if (bdyfsrPrefera.waschtarLaban(this) && webBanner != null) {
            webBanner.onPause();
        }
        if (chaptersOpened) {
            UxtapDieux.sdiscerDegag.cerrarUxtapDieux();
        }

        if (adBanner != null) {
            adBanner.pause();
        }

        if (handler != null && delayedRunnable != null) {
            handler.removeCallbacks(delayedRunnable);
        }

        if (bottomSheet != null) {
            bottomSheet.dismiss();
            bottomSheet.cancel();
            bottomSheet = null;
        }
    }

    /**
     * Coming back from the background counts as a reload, so onResume shows no full-screen ad on
     * the way back.
     */
    @Override
    public void onRestart() {
        super.onRestart();
        needsReload = true;
    }

    /**
     * Configuration changes handled here count as a reload too.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        needsReload = true;
    }

    /**
     * Marks the reader as in the foreground, applies the font scale, resumes the banners and
     * closes any colour sheet left open.
     */
    @Override
    public void onResume() {
        super.onResume();
        GuideDonner.readerInForeground = true;

        // The scale is built as text: fontSize 18 gives "1.18f", which parses as 1.18.
        float fontScale = Float.parseFloat("1." + fontSize + "f");
        bdyfsrPrefera.applyFontScale(this, getResources().getConfiguration(), fontScale);

        if (adBanner != null) {
            adBanner.resume();
        }

        if (bdyfsrPrefera.waschtarLaban(this) && webBanner != null) {
            webBanner.onResume();
        }

        if (bottomSheet != null) {
            bottomSheet.dismiss();
            bottomSheet.cancel();
            bottomSheet = null;
        }

        // The full-screen ad shows only on a resume not marked as a reload, for a screen opened
        // from a known source other than After, Daily or Remember, and only when not purchased.
        if (openedFrom != null && !needsReload && !openedFrom.equals("After") && !openedFrom.equals("Daily") && !openedFrom.equals("Remember") && !purchased) {
            bdyfsrPrefera.showFullScreenAd(yceuxcOreil, activity);
        }
    }

    /**
     * Frees what this screen holds: the speech engine, the ad objects, the web banner, the list
     * and cursors, the dialogs and the delayed callback. Helper dialogs are closed only when their
     * flags show they were opened.
     */
    @Override
    public void onDestroy() {

        releaseTts();

        if (nativeBannerAd != null) {
            nativeBannerAd.destroy();
        }
        if (nativeAd != null) {
            nativeAd.destroy();
        }
        if (adBanner != null) {
            adBanner.destroy();
        }
        if (webBanner != null) {
            webBanner.destroy();
        }
        if (adLayout != null) {
            adLayout.removeAllViews();
        }

        if (lastHolder != null) {
            lastHolder = null;
        }

        if (listView != null) {
            listView.setAdapter(null);
        }

        if (handler != null && delayedRunnable != null) {
            handler.removeCallbacks(delayedRunnable);
        }

        // The adapter is detached from its cursor before currentCursor, which may be that same
        // cursor, is closed.
        if (adapter != null) {
            adapter.swapCursor(null);
        }

        if (currentCursor != null) {
            currentCursor.close();
        }

        if (exitDialog != null) {
            exitDialog.dismiss();
            exitDialog.cancel();
        }

        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog.cancel();
        }

        if (bottomSheet != null) {
            bottomSheet.dismiss();
            bottomSheet.cancel();
            bottomSheet = null;
        }

        if (notesOpened) {
            ConvoNimpose.sdiscerDegag.cerrarConvoNimpose();
        }

        if (chaptersOpened) {
            UxtapDieux.sdiscerDegag.cerrarUxtapDieux();
        }

        if (textSizeOpened) {
            ReservCachera.sdiscerDegag.cerrarReservCachera();
        }

        GuideDonner.readerInForeground = false;
        super.onDestroy();
    }

    /**
     * Both callbacks are empty, so scrolling does nothing beyond the list's own behaviour.
     */
    public AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        }
    };

}
