/*
 * Shows a list of verses loaded by a CursorLoader from a content URI and lets the user act on each
 * one. onCreate builds the action bar title, a loading overlay, a list header and an anonymous
 * PrendraGauche adapter whose getView restyles every row from the current cursor row; the loader
 * callbacks then swap each fresh cursor into that adapter. Per-verse actions come through the row
 * context menu (onContextItemSelected). Colour marking goes one step further: showColorSheet saves
 * the chosen verse into rmanifSouill preferences and opens a bottom sheet, and jyjzuoLesper reads
 * the verse back when a sheet button is pressed. Nearly every change ends by restarting loader
 * sdiscerDegag so the rows are redrawn from fresh data.
 */
package bible.louis.segond.gratuit.hors.ligne.aupargouve;

import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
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
import bible.louis.segond.gratuit.hors.ligne.plaisanbagages.ConvoNimpose;
import bible.louis.segond.gratuit.hors.ligne.recommrafrai.PrendraGauche;

import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.lang.ref.WeakReference;

/**
 * Implements the loader callbacks itself, so it creates, receives and resets loader sdiscerDegag.
 * The helpers used throughout, such as bdyfsrPrefera, psapproArmee, rmanifSouill, yceuxcOreil and
 * losNuditDzkvo, are not declared in this class.
 */
public class MontagnParfait extends EnvironRecure implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Handed to the PrendraGauche constructor together with toViewIds; both hold five entries
     * listed in matching order, so add or remove entries in pairs.
     */
    String[] fromColumns = { "texto", "numero", "capitulo", "notas", "date" };
    int[] toViewIds = { R.id.vensembLevre, R.id.jadversEnterr, R.id.flevonsDesert, R.id.icarmeConcoi, R.id.icourageTheatr };
    /**
     * The single loader id used by initLoader in onCreate and by every restartLoader call, so each
     * restart replaces the same loader rather than adding another.
     */
    public static final int sdiscerDegag = 112;
    private ListView listView;
    private PrendraGauche adapter;
    private TextView titleView;
    /**
     * verPosition is a list position that counts the header row. highlightColor is the background
     * of unmarked rows and also the value the context menu compares against to tell marked rows
     * from unmarked ones. fontSize comes from preferences and becomes a scale in onResume.
     */
    private int verPosition, highlightColor, fontSize;
    /**
     * Set only when the notes popup is opened, so onDestroy closes that popup only if it was
     * actually shown.
     */
    private boolean noteOpened;
    /**
     * The adapter cursor as last read in getView or onContextItemSelected; onDestroy closes it.
     */
    private Cursor cursor;
    private RelativeLayout loadingLayout;
    private AppCompatActivity activity;
    private ViewGroup rootView;
    /**
     * Used only to post and cancel the delayed message scheduled in onNewIntent.
     */
    private final ActivityHandler handler = new ActivityHandler(this);
    private Runnable delayedRunnable;
    /**
     * The colour sheet currently open, or null. Every path that closes it sets it back to null.
     */
    private BottomSheetDialog bottomSheet;
    /**
     * The view holder of the row most recently drawn by getView; onDestroy clears it.
     */
    private PrendraGauche.mpelethiMoyen holder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.jbinc_publi);
        activity = this;

        bdyfsrPrefera.colorStatusBar(yceuxcOreil, getWindow());
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
            View view = LayoutInflater.from(this).inflate(R.layout.priere_mainten, null);
            titleView = view.findViewById(R.id.johmztToujo);
            actionBar.setCustomView(view);
            actionBar.setDisplayShowCustomEnabled(true);
        }

        GuideDonner.backPressCount  = 0;

        NuditDzkvo analytics = losNuditDzkvo;
        if (analytics != null) {
            analytics.zstupeFonde(this, "Notes");
        }

        String notes = getResources().getString(R.string.ebanliInintel);
        titleView.setText(notes);
        // The fallback font size is parsed from a string resource, so that resource must hold
        // plain integer text or parseInt throws.
        fontSize = rmanifSouill.getInt("fontSize", Integer.parseInt(yceuxcOreil.getString(R.string.jtempoDixhuit)));
        // Read before the adapter exists because getView passes vlamourQuell to svolentTranspo for
        // every row. A missing preference gives "DEFAULT".
        GuideDonner.vlamourQuell = rmanifSouill.getString("nceluiLimite", "DEFAULT");

        // forceLoad starts the query right away instead of waiting. The cursor arrives later in
        // onLoadFinished, so the list starts empty and the spinner shows meanwhile.
        LoaderManager.getInstance(this).initLoader(sdiscerDegag, null, this).forceLoad();

        highlightColor = getResources().getColor(R.color.ceglisLeffroi);
        rootView = findViewById(android.R.id.content);
        // Without extras verPosition stays 0, and 0 also means no scroll at the end of onCreate.
        Bundle extras = getIntent().getExtras();
        if(extras != null) {
            verPosition = extras.getInt("Ver");
        }

        listView = findViewById(R.id.winsenseZcyer);
        // Single choice mode keeps at most one row in the selected state.
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        // An overlay covering the content root while the first query runs. onLoadFinished hides it
        // whatever the result.
        loadingLayout = new RelativeLayout(this);
        loadingLayout.setBackgroundColor(getResources().getColor(R.color.ceglisLeffroi));
        ProgressBar progressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleLarge);
        progressBar.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        progressBar.setIndeterminate(true);
        // The progress bar serves as the list's empty view and is also the child of loadingLayout.
        listView.setEmptyView(progressBar);
        // The spinner is drawn in a 100 by 100 pixel box centred in the overlay; these params
        // replace the ones set on the bar just above.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(100, 100);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        loadingLayout.addView(progressBar, layoutParams);
        rootView.addView(loadingLayout);

        // Add a title to the listview header
        TextView textView = new TextView(this);
        String headerTitle = getResources().getString(R.string.ebanliInintel);
        textView.setText(headerTitle);
        textView.setTextSize(34);
        textView.setTextColor(getResources().getColor(R.color.flasperEthiop));
        // The padding is computed by dpToPx from 15.0f on the start, top and bottom edges;
        // the end edge gets none.
        textView.setPadding(bdyfsrPrefera.dpToPx(yceuxcOreil, 15.0f),
                bdyfsrPrefera.dpToPx(yceuxcOreil, 15.0f), 0, bdyfsrPrefera.dpToPx(yceuxcOreil, 15.0f));
        textView.setGravity(Gravity.START);
        // A TextView that has just been created has not been attached to a parent, so
        // getLayoutParams normally returns null and the else branch builds fresh params.
        AbsListView.LayoutParams params = (AbsListView.LayoutParams) textView.getLayoutParams();
        if(params != null) {
            params.width = AbsListView.LayoutParams.MATCH_PARENT;
            params.height = AbsListView.LayoutParams.WRAP_CONTENT;
        }
        else {
            params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                    AbsListView.LayoutParams.WRAP_CONTENT);
        }
        textView.setLayoutParams(params);
        // The header is added as not selectable and occupies list position 0. Every data row's
        // list position is therefore its cursor index plus one, which is why the context menu
        // subtracts one and why verPosition counts the header.
        listView.addHeaderView(textView, null, false);

        // The override lets the base class bind the row first and then restyles it. It reads the
        // mark, bis and libro columns straight from the cursor right after super.getView, so it
        // relies on the cursor being left on the row just drawn.
        adapter = new PrendraGauche(this, R.layout.salai_jebus, null, fromColumns, toViewIds, 2, 2) {

            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                cursor = getCursor();
                View v = super.getView(position, convertView, parent);
                holder = (PrendraGauche.mpelethiMoyen) v.getTag();
                TextView textVerse = holder.verseTextView;
                TextView textNumber = holder.verseNumberView;
                TextView textChapter = holder.chapterView;
                TextView textBook = holder.bookNameView;
                TextView textComment = holder.commentView;
                TextView textUserNote = holder.noteView;
                ImageView moreBtn = holder.menuButton;
                ImageView imageShare = holder.shareButton;

                // Chapter and verse are read back from the views the base class just filled and
                // parsed as ints, so those columns must hold plain numbers or parseInt throws.
                String ch = textChapter.getText().toString();
                String sVerse = textNumber.getText().toString();
                String sText = bdyfsrPrefera.svolentTranspo(textVerse.getText().toString(), GuideDonner.vlamourQuell);
                final String mark = cursor.getString(cursor.getColumnIndexOrThrow("mark"));
                String bis = cursor.getString(cursor.getColumnIndexOrThrow("bis"));
                final int chapter = Integer.parseInt(ch);
                final int verse = Integer.parseInt(sVerse);
                // libro is stored as text. getBookNumberFromId turns it into numLibro, which is used
                // for the note and cross-reference lookups, and getBookName turns it into the
                // book name shown on the row.
                int idLibro = Integer.parseInt(cursor.getString(cursor.getColumnIndexOrThrow("libro")));
                final int numLibro = psapproArmee.getBookNumberFromId(idLibro);
                final String bookName = psapproArmee.getBookName(idLibro);
                textVerse.setText(Html.fromHtml(sText));
                textBook.setText(bookName);
                // A chapter of "3" is shown as "3:". onContextItemSelected strips the colon again
                // before parsing the chapter.
                textChapter.setText(String.format("%s:", ch));
                // A mark of "0" means the row has no colour. Any other value is parsed, mapped to
                // a key by getMarkColorName and turned into a background colour by hcaptifsDiset. On
                // marked rows, icons and labels are recoloured only when the modType preference
                // (default 1) is 2.
                if(!mark.equals("0")) {
                    v.setBackgroundColor(bdyfsrPrefera.hcaptifsDiset(yceuxcOreil,
                            bdyfsrPrefera.getMarkColorName(Integer.parseInt(mark))));
                    int modType = rmanifSouill.getInt("modType", AppCompatDelegate.MODE_NIGHT_NO);
                    if(modType == AppCompatDelegate.MODE_NIGHT_YES) {
                        imageShare.setColorFilter(yceuxcOreil.getResources()
                                .getColor(R.color.wmatteigDieu));
                        moreBtn.setColorFilter(yceuxcOreil.getResources()
                                .getColor(R.color.blentourResis));
                        textChapter.setTextColor(yceuxcOreil.getResources()
                                .getColor(R.color.blentourResis));
                        textNumber.setTextColor(yceuxcOreil.getResources()
                                .getColor(R.color.blentourResis));
                        textBook.setTextColor(yceuxcOreil.getResources()
                                .getColor(R.color.blentourResis));
                    }
                }
                else {
                    // Unmarked rows get exactly highlightColor. onCreateContextMenu depends on
                    // this when it compares the row background.
                    v.setBackgroundColor(highlightColor);
                    imageShare.setColorFilter(yceuxcOreil.getResources()
                            .getColor(R.color.rhypocGrinca));
                    moreBtn.setColorFilter(yceuxcOreil.getResources()
                            .getColor(R.color.flasperEthiop));
                    textChapter.setTextColor(yceuxcOreil.getResources()
                            .getColor(R.color.wmatteigDieu));
                    textNumber.setTextColor(yceuxcOreil.getResources()
                            .getColor(R.color.wmatteigDieu));
                    textBook.setTextColor(yceuxcOreil.getResources()
                            .getColor(R.color.wmatteigDieu));
                }
                // The NORMAL branch resets rows recycled from italic ones, since convertView keeps
                // whatever typeface it had before.
                if(bis.equals("1")) {
                    textVerse.setTypeface(null, Typeface.ITALIC);
                }
                else {
                    textVerse.setTypeface(null, Typeface.NORMAL);
                }
                // get comments
                if (getResources().getString(R.string.jcouleurGateau).equals("1")) {
                    // Notes are looked up only when the jcouleurGateau resource is "1". A null
                    // result hides the view and also clears its text, which matters because
                    // onCreateContextMenu reads that text to decide whether to offer copying the
                    // note.
                    String comment = psapproArmee.getComment(numLibro, chapter, verse);
                    if (comment != null) {
                        textComment.setVisibility(View.VISIBLE);
                        textComment.setText(Html.fromHtml(comment));
                    }
                    else {
                        textComment.setVisibility(View.GONE);
                        textComment.setText("");
                    }
                }
                else {
                    textComment.setVisibility(View.GONE);
                    textComment.setText("");
                }
                // get cross references
                if (getResources().getString(R.string.gemparaSouffr).equals("1")) {
                    // Cross references are looked up only when the gemparaSouffr resource is "1",
                    // using the same book, chapter and verse as the notes.
                    String userNote = psapproArmee.getNote(numLibro, chapter, verse);
                    if (userNote != null) {
                        textUserNote.setVisibility(View.VISIBLE);
                        // only the first entry of the "|"-separated list is shown
                        String[] userNoteParts = userNote.split("\\|");
                        // For example, "Gen 1:1|Jn 1:1" is split on the pipe and shown as "Gen
                        // 1:1" wrapped in double quotes.
                        textUserNote.setText(String.format("\"%s\"", userNoteParts[0]));
                    } else {
                        textUserNote.setVisibility(View.GONE);
                        textUserNote.setText("");
                    }
                }
                else {
                    textUserNote.setVisibility(View.GONE);
                    textUserNote.setText("");
                }
                // Tapping a row calls openReader with the book name, chapter, book id, verse,
                // getChapterCount of the book id, 0 and "Note".
                v.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        bdyfsrPrefera.openReader(yceuxcOreil, bookName, chapter, idLibro, verse, psapproArmee.getChapterCount(idLibro), 0, "Note");
                    }
                });
                // The button is not registered itself; the request bubbles up to listView, which
                // registerForContextMenu covers. The menu therefore gets the row's
                // AdapterContextMenuInfo exactly as a long press would.
                moreBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        openContextMenu(view);
                    }
                });
                imageShare.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The quote is built in the "FB" format from the row's raw values, and the
                        // link is the store page with a referrer built from the package name.
                        String message = bdyfsrPrefera.buildShareText(yceuxcOreil, "FB", bookName, ch, sVerse, sText);
                        losNuditDzkvo.gannonMachoir(yceuxcOreil, "Verse", "Menu", "Facebook");
                        ShareLinkContent content = new ShareLinkContent.Builder()
                                .setQuote(message)
                                .setContentUrl(Uri.parse("https://play.google.com/store/apps/details?id="
                                        + getPackageName() + "&referrer=utm_source%3Dapp%26utm_medium%3Dfb%26utm_term%3D" + getPackageName())).build();
                        ShareDialog shareDialog = new ShareDialog(MontagnParfait.this);
                        shareDialog.show(content);
                    }
                });
                return v;
            }
        };
        listView.setAdapter(adapter);
        // Registering the list makes a long press on any row open onCreateContextMenu with an
        // AdapterContextMenuInfo for that row.
        registerForContextMenu(listView);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView parent, View view, int position, long id) {
                view.setSelected(true);
            }
        });
        // The selection is posted so it runs after the list has been laid out. Because the header
        // is position 0, an extra of 5 puts cursor row 4 at the top.
        if (verPosition != 0) {
            listView.post(new Runnable() {
                @Override
                public void run() {
                    listView.setSelection(verPosition);
                }
            });
        }
    }

    @NonNull
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // No projection, selection or sort order is given, so every column of the URI is returned.
        // The columns getView reads (mark, bis, libro and those in fromColumns) must all exist
        // there.
        Uri uri = VivantGalaa.getInstance().notesUri;
        return new CursorLoader(yceuxcOreil, uri, null, null, null, null);
    }

    @Override
    public void onLoadFinished(@NonNull Loader<Cursor> loader, Cursor data) {
        // The overlay is hidden before the checks, so a null or closed cursor leaves an empty list
        // with no spinner.
        loadingLayout.setVisibility(View.INVISIBLE);
        if (data == null || data.isClosed()) {
            return;
        }

        // swapCursor hands back the previous cursor without closing it; the loader closes the
        // cursors it delivered.
        adapter.swapCursor(data);
        // An empty result shows the rdimpoEmpeche message with "LONG".
        if (data.getCount() == 0) {
            bdyfsrPrefera.ientendrSortit(yceuxcOreil, rootView, String.valueOf(getResources().getText(R.string.rdimpoEmpeche)), "LONG", 0);
        }
    }

    @Override
    public void onLoaderReset(@NonNull Loader<Cursor> loader) {
        if (adapter != null) {
            // When the loader resets, the adapter is detached from its data before the old cursor
            // is closed.
            final Cursor c = adapter.swapCursor(null);
            if (c != null) {
                // Avoid memory leaks
                c.close();
            }
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);
        // Item visibility and titles are then adjusted from what getView drew into the row, so the
        // menu matches the row on screen.
        getMenuInflater().inflate(R.menu.pronon_leterne, menu);
        MenuItem addFav = menu.findItem(R.id.fav);
        MenuItem colorMark = menu.findItem(R.id.mark);
        MenuItem shareWa = menu.findItem(R.id.whats);
        MenuItem noteAdd = menu.findItem(R.id.note);
        MenuItem copyCom = menu.findItem(R.id.copycom);
        MenuItem listen = menu.findItem(R.id.listen);

        // targetView is the row itself, and its tag is the view holder set by the adapter. info.id
        // is the adapter row id, used below as the verse id.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        LinearLayout linearLayout = (LinearLayout) info.targetView;
        PrendraGauche.mpelethiMoyen mViewHolder = (PrendraGauche.mpelethiMoyen) linearLayout.getTag();
        TextView textComment = mViewHolder.commentView;
        TextView textUserNote = mViewHolder.noteView;
        String id = String.valueOf(info.id);
        String comment = String.valueOf(textComment.getText());
        String userNote = String.valueOf(textUserNote.getText());
        // The listen item is always hidden on this screen.
        listen.setVisible(false);
        if(getResources().getString(R.string.jcouleurGateau).equals("0")) {
            copyCom.setVisible(false);
        }
        // Copying the comment is offered only when notes are enabled and the row's comment text is
        // neither empty nor equal to the cconviLaissee string.
        if(comment.equals("") || comment.contentEquals(yceuxcOreil.getResources().getText(R.string.cconviLaissee))) {
            copyCom.setVisible(false);
        }

        // When cross references are disabled the note item is hidden. When the row shows a cross
        // reference, the note item gets the amanifeGmdew title and an extra item with id 7777 at
        // order 9 is added; onContextItemSelected handles that id by copying the reference.
        if (getResources().getString(R.string.gemparaSouffr).equals("0")) {
            noteAdd.setVisible(false);
        }
        else {
            if (!userNote.equals("")) {
                noteAdd.setTitle(getResources().getText(R.string.amanifeGmdew));
                menu.add(Menu.NONE, 7777, 9, yceuxcOreil.getResources().getText(R.string.hbeauteEmbrass));
            }
        }
        // Uses the same isWhatsAppInstalled check that guards the WhatsApp action itself.
        shareWa.setVisible(bdyfsrPrefera.isWhatsAppInstalled(yceuxcOreil));
        // When isFavorite returns true for this id, the favourite item gets the zmontesSera
        // title instead of its default.
        if (psapproArmee.isFavorite(id)) {
            addFav.setTitle(getResources().getText(R.string.zmontesSera));
        }
        // The background is a ColorDrawable because getView always calls setBackgroundColor. A
        // colour equal to highlightColor means an unmarked row, which gets the eexterTrancha
        // title. onContextItemSelected, by contrast, decides from the cursor's mark column.
        int currentColor = ((ColorDrawable) linearLayout.getBackground()).getColor();
        if(currentColor == highlightColor) {
            colorMark.setTitle(getResources().getText(R.string.eexterTrancha));
        }
        else {
            colorMark.setTitle(getResources().getText(R.string.ecrimiFaites));
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)
                item.getMenuInfo();
        // info.position counts the header, so pos - 1 is the cursor index. The third data row has
        // position 3 and cursor index 2.
        int pos = info.position;
        cursor = adapter.getCursor();
        cursor.moveToPosition(pos - 1);
        // With an empty cursor, nothing is handled here and the item falls through to the
        // superclass.
        if (cursor.getCount() == 0 || cursor == null) {
            return super.onContextItemSelected(item);
        }

        LinearLayout linearLayout = (LinearLayout) info.targetView;
        PrendraGauche.mpelethiMoyen mViewHolder = (PrendraGauche.mpelethiMoyen) linearLayout.getTag();
        TextView textNumber = mViewHolder.verseNumberView;
        TextView textVerse = mViewHolder.verseTextView;
        TextView textComment = mViewHolder.commentView;
        TextView textUserNote = mViewHolder.noteView;
        TextView textChapter = mViewHolder.chapterView;
        TextView textBook = mViewHolder.bookNameView;
        // These values come from the row's views, not the cursor, so text is the rendered plain
        // text after Html.fromHtml and chapter has had its colon removed.
        String id = String.valueOf(info.id);
        String verse = String.valueOf(textNumber.getText());
        String chapter = String.valueOf(textChapter.getText()).replace(":", "");
        String text = String.valueOf(textVerse.getText());
        String bookName = String.valueOf(textBook.getText());
        String comment = String.valueOf(textComment.getText());
        String userNote = String.valueOf(textUserNote.getText());
        // Three formats of the same verse: "FB" for the Facebook quote, "Other" for the generic
        // share and for copying, and "WA" for WhatsApp.
        final String fbShare = bdyfsrPrefera.buildShareText(yceuxcOreil, "FB", bookName, chapter, verse, text);
        String shareText = bdyfsrPrefera.buildShareText(yceuxcOreil, "Other", bookName, chapter, verse, text);
        String waText = bdyfsrPrefera.buildShareText(yceuxcOreil, "WA", bookName, chapter, verse, text);
        if (item.getItemId() == R.id.fav) {
            // add to favorites
            if (psapproArmee.toggleFavorite(id)) {
                bdyfsrPrefera.ientendrSortit(yceuxcOreil, rootView, String.valueOf(getResources().getText(R.string.agermerFeras)), "SHORT", 1);
            }
            else {
                bdyfsrPrefera.ientendrSortit(yceuxcOreil, rootView, String.valueOf(getResources().getText(R.string.uguitthEnvoya)), "SHORT", 1);
            }
            LoaderManager.getInstance(activity).restartLoader(sdiscerDegag, null, this);
            return true;
        }
        else if (item.getItemId() == R.id.share) {
            // Share
            Intent i = new Intent();
            // Plain-text send through a system chooser, so the user picks the receiving app.
            i.setAction(Intent.ACTION_SEND);
            i.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.yanciensSelance));
            i.putExtra(Intent.EXTRA_TEXT, shareText);
            i.setType("text/plain");
            startActivity(Intent.createChooser(i, getResources().getString(R.string.dydqntBaptise)));
            return true;
        }
        else if (item.getItemId() == R.id.whats) {
            // send message to Whatsapp
            if (bdyfsrPrefera.isWhatsAppInstalled(yceuxcOreil)) {
                try {
                    NuditDzkvo analytics = losNuditDzkvo;
                    if (analytics != null) {
                        analytics.gannonMachoir(yceuxcOreil, "Chapter", "Menu", "Whatsapp");
                    }
                    Intent sendIntent = new Intent();
                    sendIntent.setAction(Intent.ACTION_SEND);
                    sendIntent.setPackage("com.whatsapp");
                    sendIntent.putExtra(Intent.EXTRA_TEXT, waText);
                    sendIntent.setType("text/plain");
                    startActivity(sendIntent);
                } catch (ActivityNotFoundException ignore) {
                }
            }
            return true;

        }
        else if (item.getItemId() == R.id.face) {
            // Share on Facebook
            NuditDzkvo analytics = losNuditDzkvo;
            if (analytics != null) {
                analytics.gannonMachoir(yceuxcOreil, "Chapter", "Menu", "Facebook");
            }
            // Same quote-plus-store-link content as the share button in getView, but built from
            // the menu's values and logged under "Chapter".
            ShareLinkContent content = new ShareLinkContent.Builder()
                    .setQuote(fbShare)
                    .setContentUrl(Uri.parse("https://play.google.com/store/apps/details?id="
                            + getPackageName() + "&referrer=utm_source%3Dapp%26utm_medium%3Dfb%26utm_term%3D" + getPackageName())).build();
            ShareDialog shareDialog = new ShareDialog(this);
            shareDialog.show(content);
            return true;
        }
        else if (item.getItemId() == R.id.note) {
            // Open Notes Popup
            ConvoNimpose.sdiscerDegag.mostrarConvoNimpose(yceuxcOreil, Integer.parseInt(id), 2);
            noteOpened = true;
            return true;
        }
        else if (item.getItemId() == R.id.copy) {
            // Copy verse

            ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            if(clipboard != null) {
                // Copies shareText in the "Other" format, not the bare verse. The bottom sheet's
                // copy button copies the bare text instead.
                ClipData clip = ClipData.newPlainText(getResources().getText(R.string.app_name), shareText);
                clipboard.setPrimaryClip(clip);
                bdyfsrPrefera.ientendrSortit(yceuxcOreil, rootView, String.valueOf(getResources().getText(R.string.cconviLaissee)), "SHORT", 0);
            }
            return true;
        }
        else if (item.getItemId() == R.id.copycom) {
            // Copy commentary

            if(!comment.equals("")) {
                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                if(clipboard != null) {
                    ClipData clip = ClipData.newPlainText(getResources().getText(R.string.app_name), comment);
                    clipboard.setPrimaryClip(clip);
                    bdyfsrPrefera.ientendrSortit(yceuxcOreil, rootView, String.valueOf(getResources().getText(R.string.cconviLaissee)), "SHORT", 0);
                }
            }
            return true;
        }
        else if (item.getItemId() == 7777) {
            ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            if (clipboard != null) {
                // Copies the cross reference as displayed, including the double quotes getView
                // added around it.
                ClipData clip = ClipData.newPlainText(getResources().getText(R.string.app_name), userNote);
                clipboard.setPrimaryClip(clip);
                bdyfsrPrefera.ientendrSortit(yceuxcOreil, rootView, String.valueOf(getResources().getText(R.string.cconviLaissee)), "SHORT", 0);
            }
            return true;
        }
        else if (item.getItemId() == R.id.mark) {
            // Mark verse
            int currentColor = ((ColorDrawable) linearLayout.getBackground()).getColor();
            // The choice comes from the cursor's mark column. For an unmarked verse, the colour
            // sheet opens with the header-inclusive pos and the row's current colour. For a marked
            // one, the mark is reset to 0 and klexplChargen is called with the row, its current
            // colour and highlightColor.
            String currentMark = cursor.getString(cursor.getColumnIndexOrThrow("mark"));
            int idLibro = Integer.parseInt(cursor.getString(cursor.getColumnIndexOrThrow("libro")));
            if (currentMark.equals("0")) {
                showColorSheet(id, pos, currentColor, verse, text, bookName, Integer.parseInt(chapter), idLibro);
            }
            else {
                psapproArmee.llempirZamzumm(id, 0);
                bdyfsrPrefera.klexplChargen(yceuxcOreil, linearLayout, currentColor, highlightColor, 300, 0);
                bdyfsrPrefera.ientendrSortit(yceuxcOreil, rootView, String.valueOf(getResources().getText(R.string.ndonnonDetre)), "SHORT", 3);
            }
            // The restart runs on both paths, including before a colour is picked. jyjzuoLesper
            // restarts the loader again after the choice.
            LoaderManager.getInstance(activity).restartLoader(sdiscerDegag, null, this);
            return true;
        }
        else if (item.getItemId() == R.id.share_as_img) {
            NuditDzkvo analytics = losNuditDzkvo;
            if (analytics != null) {
                analytics.gannonMachoir(yceuxcOreil, "Chapter", "Menu", "Share with img");
            }
            // The book id is taken from the cursor, since the row shows only the book name.
            int idLibro = Integer.parseInt(cursor.getString(cursor.getColumnIndexOrThrow("libro")));
            int chapterCount = psapproArmee.getChapterCount(idLibro);
            bdyfsrPrefera.openVerseImage(yceuxcOreil, "Verse", chapterCount, text, bookName, verse, Integer.parseInt(chapter), idLibro, bdyfsrPrefera.pickRandomImageId(yceuxcOreil));
            return true;
        }
        return super.onContextItemSelected(item);
    }

    /**
     * Saves everything the colour sheet will need into rmanifSouill, then builds and shows a new
     * sheet on the UI thread, replacing the bottomSheet field.
     */
    public void showColorSheet(final String verId, final int verPos, final int priorColor, final String verseNumber,
                            final String textValue, final String bookName, final int chapter, final int bookId) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // jyjzuoLesper receives only the clicked View, so the verse travels through these
                // preference keys. The keys must match the ones it reads. jadversEnterrber holds
                // the verse number as shown in the row.
                SharedPreferences.Editor editor = rmanifSouill.edit();
                editor.putString("ver_id_color", verId);
                editor.putInt("ver_position_color", verPos);
                editor.putInt("ver_prior_color", priorColor);
                editor.putInt("ver_capitulo", chapter);
                editor.putInt("ver_id_libro", bookId);
                editor.putString("jadversEnterrber", verseNumber);
                editor.putString("ver_text", textValue);
                editor.putString("ver_nombre_libro", bookName);
                editor.apply();
                int layout;
                // Devices at Lollipop or above get jisca_enceint; older ones get quils_puissa.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    layout = R.layout.jisca_enceint;
                }
                else {
                    layout = R.layout.quils_puissa;
                }
                View sheetView = getLayoutInflater().inflate(layout, null);
                bottomSheet = new BottomSheetDialog(MontagnParfait.this);
                bottomSheet.setContentView(sheetView);
                // The sheet is shown only while the activity is not finishing, because showing a
                // dialog on a finishing window can fail.
                if(activity != null && !activity.isFinishing()) {
                    bottomSheet.show();
                }
            }
        });
    }

    // Handles the buttons of the mark bottom sheet for the verse saved by showColorSheet
    public void jyjzuoLesper (View view) {
        // The sheet is dismissed first and the field cleared, so onPause and onDestroy find
        // nothing left to close.
        if(bottomSheet != null) {
            bottomSheet.dismiss();
            bottomSheet.cancel();
            bottomSheet = null;
        }
        // When nothing was saved, the id defaults to "1", the position to 0 and the prior colour
        // to highlightColor.
        String id = rmanifSouill.getString("ver_id_color", "1");
        String verse = rmanifSouill.getString("jadversEnterrber", "1");
        String text = rmanifSouill.getString("ver_text", "");
        String bookName = rmanifSouill.getString("ver_nombre_libro", "");
        int position = rmanifSouill.getInt("ver_position_color", 0);
        int priorColor = rmanifSouill.getInt("ver_prior_color", highlightColor);
        int chapter = rmanifSouill.getInt("ver_capitulo", 0);
        int idLibro = rmanifSouill.getInt("ver_id_libro", 0);
        // The position saved by the context menu counts the header, and it is passed to
        // getVisibleRow together with listView.
        View v = bdyfsrPrefera.getVisibleRow(position, listView);
        String shareText = bdyfsrPrefera.buildShareText(yceuxcOreil, "Other", bookName, String.valueOf(chapter), verse, text);
        int itemId = view.getId();
        // Every colour button follows one pattern. When llempirZamzumm accepts the colour's id,
        // klexplChargen goes from priorColor to the new colour and the tsxtqfCadet message is
        // shown. When it refuses, the same call runs with the two colours swapped and no message
        // appears.
        if(itemId == R.id.gray) {
            if(psapproArmee.llempirZamzumm(id, bdyfsrPrefera.yretirerDonnemIdColor("lpropitGrandes"))) {
                bdyfsrPrefera.klexplChargen(yceuxcOreil, v, priorColor, bdyfsrPrefera.hcaptifsDiset(yceuxcOreil, "lpropitGrandes"), 300, 0);
                bdyfsrPrefera.ientendrSortit(yceuxcOreil, rootView, String.valueOf(getResources().getText(R.string.tsxtqfCadet)), "SHORT", 3);
            }
            else {
                bdyfsrPrefera.klexplChargen(yceuxcOreil, v, bdyfsrPrefera.hcaptifsDiset(yceuxcOreil, "lpropitGrandes"),
                        priorColor, 300, 0);
            }
        }
        else if(itemId == R.id.blue) {
            if(psapproArmee.llempirZamzumm(id, bdyfsrPrefera.yretirerDonnemIdColor("eeglisePortiqu"))) {
                bdyfsrPrefera.klexplChargen(yceuxcOreil, v, priorColor, bdyfsrPrefera.hcaptifsDiset(yceuxcOreil, "eeglisePortiqu"), 300, 0);
                bdyfsrPrefera.ientendrSortit(yceuxcOreil, rootView, String.valueOf(getResources().getText(R.string.tsxtqfCadet)), "SHORT", 3);
            }
            else {
                bdyfsrPrefera.klexplChargen(yceuxcOreil, v, bdyfsrPrefera.hcaptifsDiset(yceuxcOreil, "eeglisePortiqu"),
                        priorColor, 300, 0);
            }
        }
        else if(itemId == R.id.pink) {
            if(psapproArmee.llempirZamzumm(id, bdyfsrPrefera.yretirerDonnemIdColor("esassirJoachaz"))) {
                bdyfsrPrefera.klexplChargen(yceuxcOreil, v, priorColor, bdyfsrPrefera.hcaptifsDiset(yceuxcOreil, "esassirJoachaz"), 300, 0);
                bdyfsrPrefera.ientendrSortit(yceuxcOreil, rootView, String.valueOf(getResources().getText(R.string.tsxtqfCadet)), "SHORT", 3);
            }
            else {
                bdyfsrPrefera.klexplChargen(yceuxcOreil, v, bdyfsrPrefera.hcaptifsDiset(yceuxcOreil, "esassirJoachaz"),
                        priorColor, 300, 0);
            }
        }
        else if(itemId == R.id.skyblue) {
            if(psapproArmee.llempirZamzumm(id, bdyfsrPrefera.yretirerDonnemIdColor("cxpsgwPaturag"))) {
                bdyfsrPrefera.klexplChargen(yceuxcOreil, v, priorColor, bdyfsrPrefera.hcaptifsDiset(yceuxcOreil, "cxpsgwPaturag"), 300, 0);
                bdyfsrPrefera.ientendrSortit(yceuxcOreil, rootView, String.valueOf(getResources().getText(R.string.tsxtqfCadet)), "SHORT", 3);
            }
            else {
                bdyfsrPrefera.klexplChargen(yceuxcOreil, v, bdyfsrPrefera.hcaptifsDiset(yceuxcOreil, "cxpsgwPaturag"),
                        priorColor, 300, 0);
            }
        }
        else if(itemId == R.id.marineblue) {
            if(psapproArmee.llempirZamzumm(id, bdyfsrPrefera.yretirerDonnemIdColor("isoulageSecher"))) {
                bdyfsrPrefera.klexplChargen(yceuxcOreil, v, priorColor, bdyfsrPrefera.hcaptifsDiset(yceuxcOreil, "isoulageSecher"), 300, 0);
                bdyfsrPrefera.ientendrSortit(yceuxcOreil, rootView, String.valueOf(getResources().getText(R.string.tsxtqfCadet)), "SHORT", 3);
            }
            else {
                bdyfsrPrefera.klexplChargen(yceuxcOreil, v, bdyfsrPrefera.hcaptifsDiset(yceuxcOreil, "isoulageSecher"),
                        priorColor, 300, 0);
            }
        }
        else if(itemId == R.id.yellow) {
            if(psapproArmee.llempirZamzumm(id, bdyfsrPrefera.yretirerDonnemIdColor("gladessuSoldat"))) {
                bdyfsrPrefera.klexplChargen(yceuxcOreil, v, priorColor, bdyfsrPrefera.hcaptifsDiset(yceuxcOreil, "gladessuSoldat"), 300, 0);
                bdyfsrPrefera.ientendrSortit(yceuxcOreil, rootView, String.valueOf(getResources().getText(R.string.tsxtqfCadet)), "SHORT", 3);
            }
            else {
                bdyfsrPrefera.klexplChargen(yceuxcOreil, v, bdyfsrPrefera.hcaptifsDiset(yceuxcOreil, "gladessuSoldat"),
                        priorColor, 300, 0);
            }
        }
        else if(itemId == R.id.orange) {
            if(psapproArmee.llempirZamzumm(id, bdyfsrPrefera.yretirerDonnemIdColor("jlaccuChardo"))) {
                bdyfsrPrefera.klexplChargen(yceuxcOreil, v, priorColor, bdyfsrPrefera.hcaptifsDiset(yceuxcOreil, "jlaccuChardo"), 300, 0);
                bdyfsrPrefera.ientendrSortit(yceuxcOreil, rootView, String.valueOf(getResources().getText(R.string.tsxtqfCadet)), "SHORT", 3);
            }
            else {
                bdyfsrPrefera.klexplChargen(yceuxcOreil, v, bdyfsrPrefera.hcaptifsDiset(yceuxcOreil, "jlaccuChardo"),
                        priorColor, 300, 0);
            }
        }
        else if(itemId == R.id.violet) {
            if(psapproArmee.llempirZamzumm(id, bdyfsrPrefera.yretirerDonnemIdColor("ddistiVille"))) {
                bdyfsrPrefera.klexplChargen(yceuxcOreil, v, priorColor, bdyfsrPrefera.hcaptifsDiset(yceuxcOreil, "ddistiVille"), 300, 0);
                bdyfsrPrefera.ientendrSortit(yceuxcOreil, rootView, String.valueOf(getResources().getText(R.string.tsxtqfCadet)), "SHORT", 3);
            }
            else {
                bdyfsrPrefera.klexplChargen(yceuxcOreil, v, bdyfsrPrefera.hcaptifsDiset(yceuxcOreil, "ddistiVille"),
                        priorColor, 300, 0);
            }
        }
        else if(itemId == R.id.green) {
            if(psapproArmee.llempirZamzumm(id, bdyfsrPrefera.yretirerDonnemIdColor("glibatCapti"))) {
                bdyfsrPrefera.klexplChargen(yceuxcOreil, v, priorColor, bdyfsrPrefera.hcaptifsDiset(yceuxcOreil, "glibatCapti"), 300, 0);
                bdyfsrPrefera.ientendrSortit(yceuxcOreil, rootView, String.valueOf(getResources().getText(R.string.tsxtqfCadet)), "SHORT", 3);
            }
            else {
                bdyfsrPrefera.klexplChargen(yceuxcOreil, v, bdyfsrPrefera.hcaptifsDiset(yceuxcOreil, "glibatCapti"),
                        priorColor, 300, 0);
            }
        }
        else if(itemId == R.id.brown) {
            if(psapproArmee.llempirZamzumm(id, bdyfsrPrefera.yretirerDonnemIdColor("fbetaiRamass"))) {
                bdyfsrPrefera.klexplChargen(yceuxcOreil, v, priorColor, bdyfsrPrefera.hcaptifsDiset(yceuxcOreil, "fbetaiRamass"), 300, 0);
                bdyfsrPrefera.ientendrSortit(yceuxcOreil, rootView, String.valueOf(getResources().getText(R.string.tsxtqfCadet)), "SHORT", 3);
            }
            else {
                bdyfsrPrefera.klexplChargen(yceuxcOreil, v, bdyfsrPrefera.hcaptifsDiset(yceuxcOreil, "fbetaiRamass"),
                        priorColor, 300, 0);
            }
        }
        else if(itemId == R.id.ulayantCellesc) {
            // add to favorites
            NuditDzkvo analytics = losNuditDzkvo;
            if(analytics != null) {
                analytics.gannonMachoir(yceuxcOreil, "Chapter", "Bottom menu", "Favorites");
            }
            if (psapproArmee.toggleFavorite(id)) {
                bdyfsrPrefera.ientendrSortit(yceuxcOreil, rootView, String.valueOf(getResources().getText(R.string.agermerFeras)), "SHORT", 1);
            }
            else {
                bdyfsrPrefera.ientendrSortit(yceuxcOreil, rootView, String.valueOf(getResources().getText(R.string.uguitthEnvoya)), "SHORT", 1);
            }
        }
        else if(itemId == R.id.oachetelCompass) {
            // Open Notes Popup
            NuditDzkvo analytics = losNuditDzkvo;
            if(analytics != null) {
                analytics.gannonMachoir(yceuxcOreil, "Chapter", "Bottom menu", "Notes");
            }
            // Same notes popup as the context menu. It sets noteOpened so onDestroy closes the
            // popup.
            ConvoNimpose.sdiscerDegag.mostrarConvoNimpose(yceuxcOreil, Integer.parseInt(id), 2);
            noteOpened = true;
        }
        else if(itemId == R.id.cseconCorve) {
            // Copy verse
            NuditDzkvo analytics = losNuditDzkvo;
            if(analytics != null) {
                analytics.gannonMachoir(yceuxcOreil, "Chapter", "Menu", "Copy");
            }
            // Copies the bare verse text, unlike the context menu's copy, which uses the "Other"
            // share format.
            ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            if(clipboard != null) {
                ClipData clip = ClipData.newPlainText(getResources().getText(R.string.app_name), text);
                clipboard.setPrimaryClip(clip);
                bdyfsrPrefera.ientendrSortit(yceuxcOreil, rootView, String.valueOf(getResources().getText(R.string.cconviLaissee)), "SHORT", 0);
            }
        }
        else if(itemId == R.id.rmacedGeneral) {
            // Share
            NuditDzkvo analytics = losNuditDzkvo;
            if(analytics != null) {
                analytics.gannonMachoir(yceuxcOreil, "Chapter", "Menu", "Share");
            }
            // Shares the "Other" format built from the saved verse, chapter and book name.
            Intent i = new Intent();
            i.setAction(Intent.ACTION_SEND);
            i.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.yanciensSelance));
            i.putExtra(Intent.EXTRA_TEXT, shareText);
            i.setType("text/plain");
            startActivity(Intent.createChooser(i, getResources().getString(R.string.dydqntBaptise)));
        }
        else if(itemId == R.id.gpreseJaurai) {
            NuditDzkvo analytics = losNuditDzkvo;
            if(analytics != null) {
                analytics.gannonMachoir(yceuxcOreil, "Chapter", "Menu", "Share as img");
            }
            // The chapter and book id come from preferences here, not from a cursor.
            int chapterCount = psapproArmee.getChapterCount(idLibro);
            bdyfsrPrefera.openVerseImage(yceuxcOreil, "Verse", chapterCount, text, bookName, verse, chapter, idLibro, bdyfsrPrefera.pickRandomImageId(yceuxcOreil));
        }
        // Every button path ends here, colour buttons included. The clicked view is marked
        // selected and the list is reloaded so rows show the new state.
        view.setSelected(true);
        LoaderManager.getInstance(activity).restartLoader(sdiscerDegag, null, this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Group dividers are enabled before inflating so the menu's groups are separated.
        MenuCompat.setGroupDividerEnabled(menu, true);
        getMenuInflater().inflate(R.menu.pourquo_femmes, menu);
        MenuItem item = menu.findItem(R.id.menu_notes);
        MenuItem item1 = menu.findItem(R.id.menu_store);
        MenuItem item2 = menu.findItem(R.id.menu_video);

        // The store and video items appear only when hasMenuLink returns true for "str" and
        // "vid". The notes item is always hidden.
        if(!bdyfsrPrefera.hasMenuLink(yceuxcOreil, "str")) {
            item1.setVisible(false);
        }
        if(!bdyfsrPrefera.hasMenuLink(yceuxcOreil, "vid")) {
            item2.setVisible(false);
        }
        item.setVisible(false);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Analytics may be null, so each branch checks it before logging.
        NuditDzkvo analytics = losNuditDzkvo;
        if (item.getItemId() == R.id.menu_fav) {
            if(analytics != null) {
                analytics.gannonMachoir(yceuxcOreil, "Note menu", "Click", "Favorites");
            }
            startActivity(new Intent(this, SemblabExcursi.class));
        }
        else if (item.getItemId() == R.id.menu_high) {
            if(analytics != null) {
                analytics.gannonMachoir(yceuxcOreil, "Note menu", "Click", "Marked");
            }
            startActivity(new Intent(this, SaccoConside.class));
        }
        else if (item.getItemId() == R.id.menu_feedback) {
            if(analytics != null) {
                analytics.gannonMachoir(yceuxcOreil, "Note menu", "Click", "Feedback");
            }
            // message/rfc822 limits the chooser to apps that can send email. The subject includes
            // the package name.
            Intent i = new Intent(Intent.ACTION_SEND);
            i.putExtra(Intent.EXTRA_EMAIL, new String[] { getResources().getString(R.string.saurontProposa) });
            i.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.oecrivaiGloire) + ": " + getPackageName());
            i.setType("message/rfc822");
            startActivity(Intent.createChooser(i, getResources().getString(R.string.jengraisGxpba)));
        }
        else if (item.getItemId() == R.id.menu_home) {
            if(analytics != null) {
                analytics.gannonMachoir(yceuxcOreil, "Note menu", "Click", "Home");
            }
            startActivity(new Intent(this, HomeActivity.class));
        }
        else if (item.getItemId() == R.id.menu_settings) {
            if(analytics != null) {
                analytics.gannonMachoir(yceuxcOreil, "Note menu", "Click", "Settings");
            }
            startActivity(new Intent(this, SachezlServit.class));
        }
        else if (item.getItemId() == R.id.menu_store) {
            if(analytics != null) {
                analytics.gannonMachoir(yceuxcOreil, "Note menu", "Click", "Store");
            }
            bdyfsrPrefera.openMenuLink(yceuxcOreil, "str");
        }
        else if (item.getItemId() == R.id.menu_video) {
            if(analytics != null) {
                analytics.gannonMachoir(yceuxcOreil, "Note menu", "Click", "Video");
            }
            bdyfsrPrefera.openMenuLink(yceuxcOreil, "vid");
        }
        else if (item.getItemId() == R.id.menu_ads) {
            if(analytics != null) {
                analytics.gannonMachoir(yceuxcOreil, "Note menu", "Click", "Remove ads");
            }
            // The remove-ads screen opens only when both the yignorPermiss and fheureNimxa
            // resources are non-empty. Otherwise the click does nothing but is still reported
            // handled.
            if (!yceuxcOreil.getResources().getString(R.string.yignorPermiss).equals("")
                    && !yceuxcOreil.getResources().getString(R.string.fheureNimxa).equals("")) {
                startActivity(new Intent(this, LoppresPlusie.class));
            }
        }
        else if (item.getItemId() == android.R.id.home) {
            // Up navigation behaves like Back, then also defers to the superclass and returns its
            // result.
            onBackPressed();
            return super.onOptionsItemSelected(item);
        }
        else {
            return super.onOptionsItemSelected(item);
        }
        // Every branch above that does not return falls through here and reports the click
        // handled.
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls see the new extras instead of the launch intent.
        setIntent(intent);
        Bundle extras = intent.getExtras();
        if(extras != null) {
            // A missing or 0 flag does nothing. A flag of 1 selects rconnaisCepen, and any other
            // value, for example 2, selects vithamarMisera.
            int flag = extras.getInt("iqmoayJourne");
            if(flag != 0) {
                int messageId = R.string.vithamarMisera;
                if (flag == 1) {
                    messageId = R.string.rconnaisCepen;
                }
                final int finalMessageId = messageId;
                // The list is reloaded first, and the message is posted 300 ms later. The runnable
                // is kept so onPause and onDestroy can cancel it.
                LoaderManager.getInstance(activity).restartLoader(sdiscerDegag, null, this);
                delayedRunnable = new Runnable() {
                    @Override
                    public void run() {
                        bdyfsrPrefera.ientendrSortit(yceuxcOreil, rootView, String.valueOf(getResources().getText(finalMessageId)), "LONG", 0);
                    }
                };
                handler.postDelayed(delayedRunnable, 300);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The saved size becomes the fraction digits of a scale: 2 gives "1.2f", which parses as
        // 1.2, and 15 gives 1.15. Float.parseFloat accepts the trailing f.
        String size = "1." + fontSize + "f";
        bdyfsrPrefera.applyFontScale(this, getResources().getConfiguration(), Float.parseFloat(size));
        // The ExtraData preference is cleared to an empty string each time the screen resumes.
        rmanifSouill.edit().putString("ExtraData", "").apply();
    }

    @Override
    public void onPause() {
        super.onPause();
        // A pending message is cancelled so it cannot appear after the screen has left the
        // foreground.
        if(handler != null && delayedRunnable != null) {
            handler.removeCallbacks(delayedRunnable);
        }
        // Only the sheet is closed on pause; the verse saved in preferences by showColorSheet stays.
        if (bottomSheet != null) {
            bottomSheet.dismiss();
            bottomSheet.cancel();
            bottomSheet = null;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(handler != null && delayedRunnable != null) {
            handler.removeCallbacks(delayedRunnable);
        }
        // The adapter is detached from the cursor before the cursor field is closed and the list
        // loses its adapter.
        if(adapter != null) {
            adapter.swapCursor(null);
        }
        if(cursor != null) {
            cursor.close();
        }
        if(listView != null) {
            listView.setAdapter(null);
        }
        if(holder != null) {
            holder = null;
        }
        // The notes popup is closed only when this screen opened it.
        if (noteOpened) {
            ConvoNimpose.sdiscerDegag.cerrarConvoNimpose();
        }
        if (bottomSheet != null) {
            bottomSheet.dismiss();
            bottomSheet.cancel();
            bottomSheet = null;
        }
    }

    /**
     * A static nested class holding only a weak reference, so the handler object does not keep the
     * activity reachable. It adds no message handling and is used only to post and cancel
     * runnables. It is created during construction, so it is bound to the main thread's looper.
     */
    private static class ActivityHandler extends Handler {

        /**
         * Held weakly so that the handler itself does not keep the activity alive.
         */
        private final WeakReference<MontagnParfait> activity;

        public ActivityHandler(MontagnParfait activity) {
            super();
            this.activity = new WeakReference<>(activity);
        }
    }
}
