/*
 * Shows the stored favorites as a ListView fed by a CursorLoader over VivantGalaa's favoritesUri,
 * with a title header row that shifts every adapter position by one. onCreate builds the action
 * bar, a loading overlay, the header and an anonymous PrendraGauche adapter whose getView formats
 * each row and wires its tap, overflow and share buttons. onLoadFinished swaps the loaded cursor
 * in and hides the overlay. Row actions go through a context menu, and highlight colors go through
 * a bottom sheet: showColorSheet saves the row's data to rmanifSouill and jyjzuoLesper reads it
 * back when a sheet button is clicked. Favorite and highlight changes end by restarting the same
 * loader, so the list is queried again.
 */
package bible.louis.segond.gratuit.hors.ligne.aupargouve;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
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

/**
 * Acts as its own loader callback. The same instance is passed to initLoader and to every
 * restartLoader call, so onCreateLoader, onLoadFinished and onLoaderReset all run here under the
 * id sdiscerDegag.
 */
public class SemblabExcursi extends EnvironRecure implements LoaderManager.LoaderCallbacks<Cursor> {

    //Loader ID
    public static final int sdiscerDegag = 112;
    //ListView and data binding
    private PrendraGauche adapter;

    /**
     * Column names whose values are bound, index by index, into the views listed in toViewIds, so
     * both arrays must keep the same length and order.
     */
    String[] fromColumns = {"texto", "numero", "capitulo"};
    int[] toViewIds = {R.id.vensembLevre, R.id.jadversEnterr, R.id.flevonsDesert};

    /**
     * Background color of a row with no highlight. getView paints exactly this value on mark "0"
     * rows, and onCreateContextMenu compares row backgrounds against it to tell highlighted rows
     * from plain ones.
     */
    private int plainColor;
    /**
     * Set when the ConvoNimpose notes UI has been opened from this screen, so onDestroy knows it
     * must call cerrarConvoNimpose.
     */
    private  boolean noteOpened;
    /**
     * Kept so the anonymous listeners can pass this activity to LoaderManager.getInstance, and so
     * showColorSheet can check isFinishing before showing the dialog.
     */
    private AppCompatActivity activity;
    /**
     * Last cursor taken from the adapter. getView and onContextItemSelected each refresh it, and
     * onDestroy closes whatever it still points to.
     */
    private Cursor cursor;

    /**
     * Holder of the row most recently built by getView. Outside getView it is only cleared, in
     * onDestroy.
     */
    private PrendraGauche.mpelethiMoyen holder;
    private TextView titleView;
    /**
     * Adapter position to scroll to on open, taken from the Ver extra. The value 0, which is also
     * what a missing extra gives, leaves the list at the top.
     */
    private int verPosition;
    private ListView listView;
    /**
     * The activity's content root. It hosts the loading overlay and is the parent passed to
     * ientendrSortit for every on-screen message in this screen.
     */
    private ViewGroup jpdikwHanan;
    private RelativeLayout loadingLayout;
    /**
     * Preference value that onResume turns into a font scale; the conversion and a worked example
     * are given there.
     */
    private int fontSize;

    /**
     * The color sheet currently open, or null. jyjzuoLesper, onPause and onDestroy each dismiss it
     * and reset it to null, so no stale dialog is kept after a pause.
     */
    private BottomSheetDialog bottomSheet;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cherch_babylon);

        // Resets the back-press counter shared through GuideDonner each time this screen is
        // created.
        GuideDonner.backPressCount = 0;

        activity = this;

        // Carga el color del tema para la barra de estado.
        bdyfsrPrefera.colorStatusBar(yceuxcOreil, getWindow());

        // Configura el título del navbar.
        // Configura las flechas de regresar y menu.
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
            LayoutInflater inflater = LayoutInflater.from(this);
            // titleView is assigned only inside this block, and the title is set on it right after
            // the block, so an action bar must be present for onCreate to complete.
            @SuppressLint("InflateParams") View customView = inflater.inflate(R.layout.priere_mainten, null);
            titleView = customView.findViewById(R.id.johmztToujo);
            actionBar.setCustomView(customView);
            actionBar.setDisplayShowCustomEnabled(true);
        }

        //Esto activa el seguimiento Analytics.
        if (losNuditDzkvo != null) {
            // Reports this screen under the name Favorites, and only when the shared tracker
            // object is present.
            losNuditDzkvo.zstupeFonde(this, "Favorites");
        }

        //Obtiene el título de la ventana de favoritos
        titleView.setText(getResources().getString(R.string.slairainPlant));

        // Obtiene el tamaño de texto de las Preferencias y la tipografía.
        fontSize = rmanifSouill.getInt("fontSize", Integer.parseInt(yceuxcOreil.getString(R.string.jtempoDixhuit)));
        // The fontSize read above falls back to the integer parsed from the jtempoDixhuit string
        // resource. The nceluiLimite value, DEFAULT when unset, goes into
        // GuideDonner.vlamourQuell, which getView passes to svolentTranspo for every verse. It is
        // set before the loader starts below, so the first rows to be bound already use it.
        GuideDonner.vlamourQuell = rmanifSouill.getString("nceluiLimite", "DEFAULT");

        //Habilita Loader
        LoaderManager.getInstance(this)
                .initLoader(sdiscerDegag, null, this)
                .forceLoad();

        // Uses the older getColor(int) call with no theme argument. The loading overlay below
        // takes its background from the same color resource.
        plainColor = getResources().getColor(R.color.ceglisLeffroi);

        //get view id
        jpdikwHanan = findViewById(android.R.id.content);

        //Get bundle
        Bundle datos = getIntent().getExtras();
        if (datos != null) {
            // getInt returns 0 when Ver is absent. The check after the adapter setup treats 0 as
            // no scroll.
            verPosition = datos.getInt("Ver");
        }

        listView = findViewById(R.id.winsenseZcyer);
        // Single choice mode keeps at most one row checked at a time.
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        //Crea la barra de progress acomo vista vacía del ListView.
        //Bind ListView.
        loadingLayout = new RelativeLayout(this);
        loadingLayout.setBackgroundColor(getResources().getColor(R.color.ceglisLeffroi));
        // The same ProgressBar is both the list's empty view and a child of loadingLayout, which
        // is stacked over the whole content root. It stays visible until onLoadFinished hides
        // loadingLayout.
        ProgressBar mProgress = new ProgressBar(this, null, android.R.attr.progressBarStyleLarge);
        mProgress.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mProgress.setIndeterminate(true);
        listView.setEmptyView(mProgress);
        // A fixed box of 100 by 100 pixels centered in the overlay. addView with these params
        // replaces the MATCH_PARENT params set on the bar above.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(100, 100);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        loadingLayout.addView(mProgress, params);
        jpdikwHanan.addView(loadingLayout);

        ///Bind HeaderView
        TextView emptyText = new TextView(this);
        // The header repeats the screen title in large text above the first favorite.
        emptyText.setText(getResources().getString(R.string.slairainPlant));
        // The value 34 is in scaled pixels, the default unit of setTextSize(float).
        emptyText.setTextSize(34);
        emptyText.setTextColor(getResources().getColor(R.color.flasperEthiop));
        // Adds 15 dp of padding on the start, top and bottom edges, converted to pixels by dpToPx.
        // The end edge gets no padding.
        emptyText.setPadding(bdyfsrPrefera.dpToPx(yceuxcOreil, 15), bdyfsrPrefera.dpToPx(yceuxcOreil, 15), 0, bdyfsrPrefera.dpToPx(yceuxcOreil, 15));
        emptyText.setGravity(Gravity.START);

        //Set LayoutParams for the header to expand from top
        AbsListView.LayoutParams lp = (AbsListView.LayoutParams) emptyText.getLayoutParams();
        // A TextView that is not yet attached has no layout params, so the else branch is the
        // usual path. Either way the header ends up full width and as tall as its text.
        if (lp != null) {
            lp.width = AbsListView.LayoutParams.MATCH_PARENT;//Expand to match parent.
            lp.height = AbsListView.LayoutParams.WRAP_CONTENT;
        } else {
            lp = new AbsListView.LayoutParams(
                    AbsListView.LayoutParams.MATCH_PARENT,
                    AbsListView.LayoutParams.WRAP_CONTENT);
        }
        emptyText.setLayoutParams(lp);
        // With isSelectable false, taps on the header are ignored, but it still takes adapter
        // position 0. That is why onContextItemSelected moves the cursor to position - 1.
        listView.addHeaderView(emptyText, null, false);//Not clickeable.

        // The adapter starts with a null cursor, and rows appear once onLoadFinished swaps in the
        // loaded one. getView is overridden to format each bound row and to attach its listeners.
        adapter = new PrendraGauche(this, R.layout.autou_espece, null, fromColumns,
                toViewIds, 0, 0) {
            @Override
            public View getView(final int position, final View convertView, final ViewGroup parent) {
                // Refreshes the shared cursor field. The mark and libro reads below use this
                // cursor right after super.getView has bound the row, and they rely on it still
                // pointing at that row.
                cursor = getCursor();
                final View v = super.getView(position, convertView, parent);
                // The row's tag is the mpelethiMoyen holder. onCreateContextMenu and
                // onContextItemSelected read the same tag from the row to get its displayed texts.
                holder = (mpelethiMoyen) v.getTag();
                TextView textVerse = holder.verseTextView;
                TextView textNumber = holder.verseNumberView;
                TextView textChapter = holder.chapterView;
                TextView textBook = holder.bookNameView;
                TextView textComment = holder.commentView;
                TextView textUserNote = holder.noteView;
                final ImageView moreBtn = holder.menuButton;

                ImageView shareBtn = holder.shareButton;
                // These texts are read right after super.getView binds the cursor columns, so
                // chapterText is still the bare chapter number. The colon is added only further down, by
                // the "%s:" format.
                String chapterText = textChapter.getText().toString();
                String verseNumberText = textNumber.getText().toString();
                String bvers = textVerse.getText().toString();


                // The raw verse text goes through svolentTranspo with the stored vlamourQuell
                // value and is then rendered as HTML below. The share button reuses this processed
                // text.
                final String text = bdyfsrPrefera.svolentTranspo(bvers, GuideDonner.vlamourQuell);
                String mark = cursor.getString(cursor.getColumnIndexOrThrow("mark"));

                // The chapter and verse views still hold bare numbers at this point, so "3" and
                // "16" parse to 3 and 16. A non-numeric value would throw NumberFormatException.
                final int chapter = Integer.parseInt(chapterText);
                final int verse = Integer.parseInt(verseNumberText);
                // libro holds the book id of the row. getBookNumberFromId converts it to the
                // number that getComment and getNote take, while getBookName, getChapterCount and
                // openReader take the id itself.
                final int bookId = Integer.parseInt(cursor.getString(cursor.getColumnIndexOrThrow("libro")));
                final int bookNumber = psapproArmee.getBookNumberFromId(bookId);
                final String bookName = psapproArmee.getBookName(bookId);


                textVerse.setText(Html.fromHtml(text));
                textBook.setText(bookName);
                // The colon is added only here, so chapter "3" displays as "3:".
                // onContextItemSelected strips it again with replace before parsing.
                textChapter.setText(String.format("%s:", chapterText));
                // parseInt runs before the mark check, so the mark column must hold an integer
                // string even for rows with no highlight.
                final int markSelect = Integer.parseInt(mark);

                //Colorea los que tienen resaltador
                if (mark.equals("0")) {
                    // A mark of "0" means no highlight. The row gets plainColor exactly, which is
                    // what onCreateContextMenu compares against, plus fixed icon and label colors.
                    v.setBackgroundColor(plainColor);
                    shareBtn.setColorFilter(yceuxcOreil.getResources().getColor(R.color.rhypocGrinca));
                    moreBtn.setColorFilter(yceuxcOreil.getResources().getColor(R.color.flasperEthiop));
                    textChapter.setTextColor(yceuxcOreil.getResources().getColor(R.color.wmatteigDieu));
                    textNumber.setTextColor(yceuxcOreil.getResources().getColor(R.color.wmatteigDieu));
                    textBook.setTextColor(yceuxcOreil.getResources().getColor(R.color.wmatteigDieu));
                } else {
                    // Any other mark value is mapped through getMarkColorName and hcaptifsDiset to
                    // a background color. In night mode, read from the modType preference, the
                    // icons and labels switch to other colors; outside night mode this branch
                    // leaves them unchanged.
                    v.setBackgroundColor(bdyfsrPrefera.hcaptifsDiset(yceuxcOreil, bdyfsrPrefera.getMarkColorName(markSelect)));
                    if (rmanifSouill.getInt("modType", AppCompatDelegate.MODE_NIGHT_NO) == AppCompatDelegate.MODE_NIGHT_YES) {
                        shareBtn.setColorFilter(yceuxcOreil.getResources().getColor(R.color.wmatteigDieu));
                        moreBtn.setColorFilter(yceuxcOreil.getResources().getColor(R.color.blentourResis));
                        textChapter.setTextColor(yceuxcOreil.getResources().getColor(R.color.blentourResis));
                        textNumber.setTextColor(yceuxcOreil.getResources().getColor(R.color.blentourResis));
                        textBook.setTextColor(yceuxcOreil.getResources().getColor(R.color.blentourResis));
                    }
                }

                //Setear Por defecto si cnota = 1
                String commentSwitch = getResources().getString(R.string.jcouleurGateau);
                // jcouleurGateau is a string switch in resources. "1" shows the stored comment for
                // this verse as HTML, and anything else hides the comment view. Every hidden path
                // also clears the text, which the empty-comment check in onCreateContextMenu
                // relies on.
                if (commentSwitch.equals("1")) {
                    String comment = psapproArmee.getComment(bookNumber, chapter, verse);
                    if (comment != null) {
                        textComment.setVisibility(View.VISIBLE);
                        textComment.setText(Html.fromHtml(comment));
                    } else {
                        textComment.setVisibility(View.GONE);
                        textComment.setText("");
                    }
                } else {
                    textComment.setVisibility(View.GONE);
                    textComment.setText("");
                }

                //Coloca por defecto la referencia si caro = 1
                String noteSwitch = getResources().getString(R.string.gemparaSouffr);
                if (noteSwitch.equals("1")) {
                    // Same pattern, using the gemparaSouffr switch for user notes. Only the part
                    // before the first | is shown, so a note stored as "Pray|x" displays as
                    // "Pray".
                    String userNote = psapproArmee.getNote(bookNumber, chapter, verse);
                    if (userNote != null) {
                        textUserNote.setVisibility(View.VISIBLE);
                        textUserNote.setText(userNote.split("\\|")[0]);
                    } else {
                        textUserNote.setVisibility(View.GONE);
                        textUserNote.setText("");
                    }
                } else {
                    textUserNote.setVisibility(View.GONE);
                    textUserNote.setText("");
                }

                //Abre el capítulo del versículo.
                v.setOnClickListener(new View.OnClickListener() {
                    // Tapping the row opens the reader at this verse's book, chapter and verse. It
                    // passes the book's chapter count and the source tag Fav.
                    @Override
                    public void onClick(View v) {
                        //Intent to the content of Chapters.
                        bdyfsrPrefera.openReader(yceuxcOreil, bookName, chapter, bookId
                                , verse, psapproArmee.getChapterCount(bookId)
                                , 0, "Fav");
                    }
                });

                //OnclickListener para las imágenes de la lista.
                moreBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The button itself is not registered for a context menu. The request
                        // travels up to the registered ListView, which supplies the row's
                        // AdapterContextMenuInfo to onCreateContextMenu.
                        openContextMenu(v);
                    }
                });

                //Crear fúcion para el botón share
                shareBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Builds the FB-style text from the book name, the bare chapter string
                        // captured before the colon was added, the verse number and the processed
                        // verse text.
                        String fbShare = bdyfsrPrefera.buildShareText(yceuxcOreil, "FB", bookName, chapterText, verseNumberText, text);

                        losNuditDzkvo.gannonMachoir(yceuxcOreil, "Verse", "Menu", "Facebook");

                        // The quote is the built text, and the link is a store listing address
                        // made from this app's package name plus referrer parameters.
                        ShareLinkContent content = new ShareLinkContent.Builder()
                                .setQuote(fbShare)
                                .setContentUrl(Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName()
                                        + "&referrer=utm_source%3Dapp%26utm_medium%3Dfb%26utm_term%3D" + getPackageName()))
                                .build();
                        new ShareDialog(SemblabExcursi.this).show(content);
                    }
                });
                return v;
            }
        };
        // Registering the list is what lets both a long press and the overflow button open the row
        // context menu.
        registerForContextMenu(listView);
        listView.setAdapter(adapter);

        //Reloads the list when an item is pressed.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                view.setSelected(true);
                // Marks the tapped row selected, then restarts the loader. This queries
                // favoritesUri again and swaps a fresh cursor in through onLoadFinished.
                LoaderManager.getInstance(activity).restartLoader(sdiscerDegag, null, SemblabExcursi.this);
            }
        });

        if (verPosition != 0) {
            // Posting delays setSelection until the list has been laid out. The position counts
            // the header as 0, so a Ver value of 1 is the first favorite row.
            listView.post(new Runnable() {
                @Override
                public void run() {
                    listView.setSelection(verPosition);
                }
            });
        }
    }

    //Crea el Cargador de datos
    @NonNull
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {

        // The query passes no projection, selection or sort order, so the list shows the
        // provider's rows for the whole favorites URI with all columns, in its default order.
        Uri baseUri = VivantGalaa.getInstance().favoritesUri;
        return new CursorLoader(yceuxcOreil, baseUri, null, null, null, null);
    }

    //Set data
    @Override
    public void onLoadFinished(@NonNull Loader<Cursor> loader, Cursor data) {
        // The overlay is hidden even when data is null or closed. In that case the adapter keeps
        // its previous cursor.
        loadingLayout.setVisibility(View.INVISIBLE);
        if (data != null && !data.isClosed()) {
            adapter.swapCursor(data);
            // An empty result leaves a list with only the header and shows the sseleveBjyau
            // message as a long notice.
            if (data.getCount() == 0)
                bdyfsrPrefera.ientendrSortit(yceuxcOreil, jpdikwHanan,
                        String.valueOf(getResources().getText(R.string.sseleveBjyau)),
                        "LONG", 0);
        }
    }

    @Override
    public void onLoaderReset(@NonNull Loader<Cursor> loader) {
        if (adapter != null) {
            // Detaches the cursor from the adapter before the loader releases it, and closes the
            // old cursor that swapCursor hands back.
            Cursor old = adapter.swapCursor(null);
            if (old != null) {
                old.close();
            }
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {

        // Builds the row menu from pronon_leterne, then changes item visibility and titles based
        // on what the tapped row currently shows.
        super.onCreateContextMenu(menu, v, menuInfo);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.pronon_leterne, menu);

        MenuItem itemfav = menu.findItem(R.id.fav);
        MenuItem itemmark = menu.findItem(R.id.mark);
        MenuItem itemwats = menu.findItem(R.id.whats);
        MenuItem itemncopy = menu.findItem(R.id.note);
        MenuItem itemccopy = menu.findItem(R.id.copycom);
        MenuItem itemlistn = menu.findItem(R.id.listen);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        // targetView is the row view itself. It must be a LinearLayout carrying the holder tag
        // that getView set.
        LinearLayout row = (LinearLayout) info.targetView;
        PrendraGauche.mpelethiMoyen mViewHolder = (PrendraGauche.mpelethiMoyen) row.getTag();
        TextView textComment = mViewHolder.commentView;
        TextView textUserNote = mViewHolder.noteView;
        // info.id is the adapter's row id for this favorite. It is the key for isFavorite here,
        // and later for toggleFavorite, llempirZamzumm and the note dialog.
        String id_fav = String.valueOf(info.id);
        String comment = String.valueOf(textComment.getText());
        String userNote = String.valueOf(textUserNote.getText());
        // The listen item is always hidden on this screen.
        itemlistn.setVisible(false);

        // The copy-comment item is hidden when comments are switched off, or when the comment view
        // is empty or shows the cconviLaissee text.
        String fns = getResources().getString(R.string.jcouleurGateau);
        if (fns.equals("0")) {
            itemccopy.setVisible(false);
        }

        if (comment.equals("") || comment.contentEquals(yceuxcOreil.getResources().getText(R.string.cconviLaissee))) {
            itemccopy.setVisible(false);
        }

        // When notes are switched on and a real note is shown, the note item is retitled and a
        // copy-note item with id 7777 and order 9 is added. onContextItemSelected handles 7777 by
        // copying the displayed note text.
        fns = getResources().getString(R.string.gemparaSouffr);
        if (fns.equals("0")) {
            itemncopy.setVisible(false);
        } else {
            if (!userNote.equals("") && !userNote.contentEquals(yceuxcOreil.getResources().getText(R.string.ybeaucoInstrui))) {
                itemncopy.setTitle(getResources().getText(R.string.amanifeGmdew));
                menu.add(Menu.NONE, 7777, 9, yceuxcOreil.getResources().getText(R.string.hbeauteEmbrass));
            }
        }

        // The direct-send item appears only when isWhatsAppInstalled returns true.
        if (bdyfsrPrefera.isWhatsAppInstalled(yceuxcOreil)) {
            itemwats.setVisible(true);
        } else {
            itemwats.setVisible(false);
        }

        // The favorite item is retitled when isFavorite returns true for this row id.
        if (psapproArmee.isFavorite(id_fav)) {
            // Retitles the favorite item for a row that is already a favorite, so the title
            // matches what toggleFavorite will do.
            itemfav.setTitle(getResources().getText(R.string.zmontesSera));
        }

        // The cast holds because getView always paints the row with setBackgroundColor, which
        // leaves a ColorDrawable as the background. An unmarked row carries exactly plainColor,
        // so equality here means the verse has no highlight.
        ColorDrawable rowBackground = (ColorDrawable) row.getBackground();

        // Picks one of two titles for the mark item, one for a plain row and one for a highlighted
        // row.
        if (rowBackground.getColor() == plainColor) {
            itemmark.setTitle(getResources().getText(R.string.eexterTrancha));
        } else {
            itemmark.setTitle(getResources().getText(R.string.ecrimiFaites));
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {

        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        int position = info.position;
        cursor = adapter.getCursor();
        // Menu positions include the header at 0, so position - 1 is the matching cursor row. For
        // example, the first favorite has position 1 and cursor row 0.
        cursor.moveToPosition(position - 1);

        // When the cursor holds no rows, the item falls back to the default handling and no action
        // runs.
        if (cursor.getCount() == 0 || cursor == null) return super.onContextItemSelected(item);

        LinearLayout row = (LinearLayout) info.targetView;
        PrendraGauche.mpelethiMoyen mViewHolder = (PrendraGauche.mpelethiMoyen) row.getTag();
        TextView textNumber = mViewHolder.verseNumberView;
        TextView textVerse = mViewHolder.verseTextView;
        TextView textComment = mViewHolder.commentView;
        TextView textUserNote = mViewHolder.noteView;
        TextView textChapter = mViewHolder.chapterView;
        TextView textBook = mViewHolder.bookNameView;

        String id_fav = String.valueOf(info.id);
        String vernum = String.valueOf(textNumber.getText());
        // Row data comes from the row's visible text rather than from the cursor, so it matches
        // what getView rendered. For example, the chapter "3:" becomes "3" after replace.
        String versch = String.valueOf(textChapter.getText()).replace(":", "");
        String vers = String.valueOf(textVerse.getText());
        String bookName = String.valueOf(textBook.getText());
        String comment = String.valueOf(textComment.getText());
        String userNote = String.valueOf(textUserNote.getText());

        // Three share texts are built up front, in the FB, Other and WA styles. Each case below
        // uses at most one of them.
        String fbShare = bdyfsrPrefera.buildShareText(yceuxcOreil, "FB", bookName, versch, vernum, vers);
        String shareText = bdyfsrPrefera.buildShareText(yceuxcOreil, "Other", bookName, versch, vernum, vers);
        String waText = bdyfsrPrefera.buildShareText(yceuxcOreil, "WA", bookName, versch, vernum, vers);

        switch (item.getItemId()) {
            case R.id.copy:
                // Copies the Other-style text under the app name label and confirms with the
                // cconviLaissee message. Nothing happens if the clipboard service is unavailable.
                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                if (clipboard != null) {
                    ClipData clip = ClipData.newPlainText(getResources().getText(R.string.app_name), shareText);
                    clipboard.setPrimaryClip(clip);
                    bdyfsrPrefera.ientendrSortit(yceuxcOreil, jpdikwHanan,
                            String.valueOf(getResources().getText(R.string.cconviLaissee))
                            , "SHORT", 0);
                }
                return true;
            case R.id.share:
                // Sends plain text with ACTION_SEND, wrapped in a chooser titled dydqntBaptise so
                // the user picks the target app.
                final Intent iten = new Intent();
                iten.setAction(Intent.ACTION_SEND);
                iten.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.yanciensSelance));
                iten.putExtra(Intent.EXTRA_TEXT, shareText);
                iten.setType("text/plain");
                startActivity(Intent.createChooser(iten, getResources().getString(R.string.dydqntBaptise)));
                return true;
            case R.id.whats:
                // Targets one app package directly. If it cannot be reached, the installed check
                // and the ActivityNotFoundException catch both skip the send without a message.
                if (bdyfsrPrefera.isWhatsAppInstalled(yceuxcOreil)) {
                    try {
                        if (losNuditDzkvo != null) {
                            losNuditDzkvo.gannonMachoir(yceuxcOreil, "Chapter", "Menu", "Whatsapp");
                        }
                        final Intent whatsApp = new Intent();
                        whatsApp.setAction(Intent.ACTION_SEND);
                        whatsApp.setPackage("com.whatsapp");
                        whatsApp.putExtra(Intent.EXTRA_TEXT, waText);
                        whatsApp.setType("text/plain");
                        startActivity(whatsApp);
                    } catch (ActivityNotFoundException ignored) {
                    }
                }
                return true;
            case R.id.face:

                ShareLinkContent content;
                if (losNuditDzkvo != null) {
                    losNuditDzkvo.gannonMachoir(yceuxcOreil, "Chapter", "Menu", "Facebook");
                }

                // Same quote-and-link content as the share button in getView, here using the FB
                // text built from the row's views.
                content = new ShareLinkContent.Builder()
                        .setQuote(fbShare)
                        .setContentUrl(Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName()
                                + "&referrer=utm_source%3Dapp%26utm_medium%3Dfb%26utm_term%3D" + getPackageName()))
                        .build();

                new ShareDialog(SemblabExcursi.this).show(content);
                return true;
            case R.id.fav:
                // toggleFavorite's boolean result picks which message is shown. The loader restart
                // afterwards queries the list again so it reflects the new favorite state.
                if (psapproArmee.toggleFavorite(id_fav))//BDD
                {
                    bdyfsrPrefera.ientendrSortit(yceuxcOreil, jpdikwHanan,
                            String.valueOf(getResources().getText(R.string.agermerFeras))
                            , "SHORT", 1);
                } else {
                    bdyfsrPrefera.ientendrSortit(yceuxcOreil, jpdikwHanan,
                            String.valueOf(getResources().getText(R.string.uguitthEnvoya))
                            , "SHORT", 1);
                }
                LoaderManager.getInstance(activity).restartLoader(sdiscerDegag, null, SemblabExcursi.this);
                return true;
            case R.id.note:
                // Opens the note UI for this row id through the shared ConvoNimpose instance. It
                // records this in noteOpened so onDestroy can close that UI.
                ConvoNimpose.sdiscerDegag.mostrarConvoNimpose(yceuxcOreil, Integer.parseInt(id_fav), 1);
                noteOpened = true;
                return true;
            case R.id.copycom:
                // The menu already hides this item for an empty comment, and this check matches
                // that rule.
                if (!comment.equals("")) {
                    ClipboardManager commentClipboard;
                    commentClipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    if (commentClipboard != null) {
                        ClipData clip = ClipData.newPlainText(getResources().getText(R.string.app_name), comment);
                        commentClipboard.setPrimaryClip(clip);
                        bdyfsrPrefera.ientendrSortit(yceuxcOreil, jpdikwHanan,
                                String.valueOf(getResources().getText(R.string.cconviLaissee))
                                , "SHORT", 0);
                    }
                }
                return true;
            // Handles the copy-note item added at run time in onCreateContextMenu. It copies only
            // the displayed part of the note, the text before the first |.
            case 7777:
                ClipboardManager noteClipboard;
                noteClipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                if (noteClipboard != null) {
                    ClipData clip = ClipData.newPlainText(getResources().getText(R.string.app_name), userNote);
                    noteClipboard.setPrimaryClip(clip);
                    bdyfsrPrefera.ientendrSortit(yceuxcOreil, jpdikwHanan,
                            String.valueOf(getResources().getText(R.string.cconviLaissee))
                            , "SHORT", 0);
                }
                return true;
            case R.id.mark:
                ColorDrawable rowBackground = (ColorDrawable) row.getBackground();
                int vcllr = rowBackground.getColor();

                // The highlight state is read from the cursor's mark column, not from the
                // background. "0" opens the color sheet. Any other value clears the mark to 0 and
                // animates the row from its current color vcllr to plainColor, with the arguments
                // 300 and 0.
                String currentMark = cursor.getString(cursor.getColumnIndexOrThrow("mark"));
                int book = Integer.parseInt(cursor.getString(cursor.getColumnIndexOrThrow("libro")));

                if (currentMark.equals("0")) {
                    // versch had its colon stripped above, so parseInt sees only the chapter
                    // number.
                    showColorSheet(id_fav, position, vcllr, vernum, vers, bookName
                            , Integer.parseInt(versch), book);
                } else {
                    psapproArmee.llempirZamzumm(id_fav, 0);
                    bdyfsrPrefera.klexplChargen(yceuxcOreil, row, vcllr, plainColor
                            , 300, 0);
                    bdyfsrPrefera.ientendrSortit(yceuxcOreil, jpdikwHanan,
                            String.valueOf(getResources().getText(R.string.ndonnonDetre))
                            , "SHORT", 3);
                }
                // This restart runs in both branches, so the list is queried again even while the
                // color sheet is still open.
                LoaderManager.getInstance(activity).restartLoader(sdiscerDegag, null, SemblabExcursi.this);
                return true;
            case R.id.share_as_img:
                //Analytics
                if (losNuditDzkvo != null) {
                    losNuditDzkvo.gannonMachoir(yceuxcOreil, "Chapter", "Menu", "Share with img");
                }

                // The book id again comes from the cursor's libro column, positioned on this row
                // above. The image screen gets the book's chapter count along with a random image
                // id.
                int bookId = Integer.parseInt(cursor.getString(cursor.getColumnIndexOrThrow("libro")));
                int chapterCount = psapproArmee.getChapterCount(bookId);

                bdyfsrPrefera.openVerseImage(yceuxcOreil, "Verse"
                        , chapterCount, vers, bookName, vernum, Integer.parseInt(versch), bookId
                        , bdyfsrPrefera.pickRandomImageId(yceuxcOreil));
                return true;
            default:
                break;
        }
        // Item ids not matched above fall through to the base handler.
        return super.onContextItemSelected(item);
    }

    /**
     * Saves the chosen row's id, adapter position, current background color, chapter, book id,
     * verse number, text and book name into rmanifSouill. The sheet's click handler jyjzuoLesper
     * reads them back from there rather than receiving them as arguments.
     */
    public void showColorSheet(
            final String id_fav
            , final int position
            , final int vcllr
            , final String vernum
            , final String vers
            , final String bookName
            , final int cap
            , final int libro) {

        //Crea el escucha para los botones de color en el Modal bottom sheet dialog
        runOnUiThread(new Runnable() {

            // Runs on the UI thread because it creates and shows a dialog. When called from the
            // context menu it is already on that thread, so runOnUiThread runs the block at once.
            public void run() {

                SharedPreferences.Editor editor = rmanifSouill.edit();
                editor.putString("ver_id_color", id_fav);//Get the id of the textView clicked.
                editor.putInt("ver_position_color", position);
                editor.putInt("ver_prior_color", vcllr);//Get the previous color
                editor.putInt("ver_capitulo", cap);
                editor.putInt("ver_id_libro", libro);
                editor.putString("jadversEnterrber", vernum);
                editor.putString("ver_text", vers);
                editor.putString("ver_nombre_libro", bookName);
                // apply writes to disk asynchronously but updates the in-memory values at once, so
                // jyjzuoLesper sees them even if it runs before the disk write finishes.
                editor.apply();

                // Two sheet layouts are chosen by platform level, one for Lollipop and later and
                // the other for older versions.
                int sheetLayout = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                        ? R.layout.jisca_enceint : R.layout.quils_puissa;

                //Bind listener
                @SuppressLint("InflateParams") View sheetView = getLayoutInflater().inflate(sheetLayout, null);
                // The dialog is kept in bottomSheet so that jyjzuoLesper, onPause and onDestroy
                // can dismiss it.
                bottomSheet = new BottomSheetDialog(SemblabExcursi.this);
                bottomSheet.setContentView(sheetView);

                //Show dialog
                if (activity != null && !activity.isFinishing())
                    bottomSheet.show();

            }
        });
    }

    /**
     * Click handler for the bottom sheet buttons. It applies the chosen color or action to the
     * verse saved by showColorSheet, marks the clicked view selected and reloads the list.
     */
    public void jyjzuoLesper(View view) {

        // Closes the sheet and clears its reference before any color work, the same way onPause
        // does.
        if (bottomSheet != null) {
            bottomSheet.dismiss();//Si existe como null le produce error y cierra la fuerza la app.
            bottomSheet.cancel();
            bottomSheet = null;
        }

        // These defaults apply only when showColorSheet has not stored values; the prior color falls
        // back to the plain background.
        String id_fav = rmanifSouill.getString("ver_id_color", "1");
        String versnum = rmanifSouill.getString("jadversEnterrber", "1");
        String vers = rmanifSouill.getString("ver_text", "");
        String bookName = rmanifSouill.getString("ver_nombre_libro", "");
        int position = rmanifSouill.getInt("ver_position_color", 0);
        // When showColorSheet has not stored values, position, chapter and book fall back to 0 and
        // the prior color to plainColor.
        int vcllr = rmanifSouill.getInt("ver_prior_color", plainColor);
        int versch = rmanifSouill.getInt("ver_capitulo", 0);
        int book = rmanifSouill.getInt("ver_id_libro", 0);
        // getVisibleRow looks up the row on screen for the stored adapter position in listView.
        // The color animations below recolor that row.
        View linearLayout = bdyfsrPrefera.getVisibleRow(position, listView);

        // Only the general share button uses this Other-style text, built from the saved chapter
        // converted to a string.
        String shareText = bdyfsrPrefera.buildShareText(yceuxcOreil, "Other", bookName, String.valueOf(versch), versnum, vers);

        // Encontrar color y transformarlo de #color a un valor int.
        switch (view.getId()) {
            // Each color case follows one pattern. yretirerDonnemIdColor turns the color name into
            // the int that llempirZamzumm stores. When llempirZamzumm returns true, the row
            // animates from the prior color vcllr to the new color and tsxtqfCadet is shown. When
            // it returns false, the row animates from the new color back to vcllr and no message
            // is shown.
            case R.id.gray:
                final int GRAY = bdyfsrPrefera.yretirerDonnemIdColor("lpropitGrandes");
                if (psapproArmee.llempirZamzumm(id_fav, GRAY))//BDD
                {
                    //Animate row background color and show a message.
                    bdyfsrPrefera.klexplChargen(yceuxcOreil, linearLayout, vcllr
                            , bdyfsrPrefera.hcaptifsDiset(yceuxcOreil, "lpropitGrandes"), 300, 0);
                    
                    bdyfsrPrefera.ientendrSortit(yceuxcOreil, jpdikwHanan,
                            String.valueOf(getResources().getText(R.string.tsxtqfCadet))
                            , "SHORT", 3);
                } else {
                    bdyfsrPrefera.klexplChargen(yceuxcOreil, linearLayout
                            , bdyfsrPrefera.hcaptifsDiset(yceuxcOreil, "lpropitGrandes"), vcllr
                            , 300, 0);
                }
                break;
            // Same pattern as gray, with the eeglisePortiqu color name.
            case R.id.blue:
                final int BLUE = bdyfsrPrefera.yretirerDonnemIdColor("eeglisePortiqu");
                if (psapproArmee.llempirZamzumm(id_fav, BLUE))//BDD
                {
                    //Animate row background color and show a message.
                    bdyfsrPrefera.klexplChargen(yceuxcOreil, linearLayout, vcllr
                            , bdyfsrPrefera.hcaptifsDiset(yceuxcOreil, "eeglisePortiqu"), 300, 0);
                    
                    bdyfsrPrefera.ientendrSortit(yceuxcOreil, jpdikwHanan,
                            String.valueOf(getResources().getText(R.string.tsxtqfCadet))
                            , "SHORT", 3);
                } else {
                    bdyfsrPrefera.klexplChargen(yceuxcOreil, linearLayout
                            , bdyfsrPrefera.hcaptifsDiset(yceuxcOreil, "eeglisePortiqu"), vcllr
                            , 300, 0);
                }
                break;
            // Same pattern, with the esassirJoachaz color name.
            case R.id.pink:
                final int PINK = bdyfsrPrefera.yretirerDonnemIdColor("esassirJoachaz");
                if (psapproArmee.llempirZamzumm(id_fav, PINK))//BDD
                {
                    bdyfsrPrefera.klexplChargen(yceuxcOreil, linearLayout, vcllr
                            , bdyfsrPrefera.hcaptifsDiset(yceuxcOreil, "esassirJoachaz"), 300, 0);
                    
                    bdyfsrPrefera.ientendrSortit(yceuxcOreil, jpdikwHanan,
                            String.valueOf(getResources().getText(R.string.tsxtqfCadet))
                            , "SHORT", 3);
                } else {
                    bdyfsrPrefera.klexplChargen(yceuxcOreil, linearLayout
                            , bdyfsrPrefera.hcaptifsDiset(yceuxcOreil, "esassirJoachaz"), vcllr
                            , 300, 0);
                }
                break;
            case R.id.skyblue:
                final int SKY = bdyfsrPrefera.yretirerDonnemIdColor("cxpsgwPaturag");
                if (psapproArmee.llempirZamzumm(id_fav, SKY))//BDD
                {
                    bdyfsrPrefera.klexplChargen(yceuxcOreil, linearLayout, vcllr
                            , bdyfsrPrefera.hcaptifsDiset(yceuxcOreil, "cxpsgwPaturag"), 300, 0);
                    bdyfsrPrefera.ientendrSortit(yceuxcOreil, jpdikwHanan,
                            String.valueOf(getResources().getText(R.string.tsxtqfCadet))
                            , "SHORT", 3);
                } else {
                    bdyfsrPrefera.klexplChargen(yceuxcOreil, linearLayout
                            , bdyfsrPrefera.hcaptifsDiset(yceuxcOreil, "cxpsgwPaturag"), vcllr
                            , 300, 0);
                }
                break;
            case R.id.marineblue:
                final int MARINE = bdyfsrPrefera.yretirerDonnemIdColor("isoulageSecher");
                if (psapproArmee.llempirZamzumm(id_fav, MARINE))//BDD
                {
                    bdyfsrPrefera.klexplChargen(yceuxcOreil, linearLayout, vcllr
                            , bdyfsrPrefera.hcaptifsDiset(yceuxcOreil, "isoulageSecher"), 300, 0);
                    bdyfsrPrefera.ientendrSortit(yceuxcOreil, jpdikwHanan,
                            String.valueOf(getResources().getText(R.string.tsxtqfCadet))
                            , "SHORT", 3);
                } else {
                    bdyfsrPrefera.klexplChargen(yceuxcOreil, linearLayout
                            , bdyfsrPrefera.hcaptifsDiset(yceuxcOreil, "isoulageSecher"), vcllr
                            , 300, 0);
                }
                break;
            // Same pattern, with gladessuSoldat. Each case passes the same name both to
            // yretirerDonnemIdColor for storage and to hcaptifsDiset for the animation color.
            case R.id.yellow:
                final int YELLOW = bdyfsrPrefera.yretirerDonnemIdColor("gladessuSoldat");
                if (psapproArmee.llempirZamzumm(id_fav, YELLOW))//BDD
                {
                    bdyfsrPrefera.klexplChargen(yceuxcOreil, linearLayout, vcllr
                            , bdyfsrPrefera.hcaptifsDiset(yceuxcOreil, "gladessuSoldat"), 300, 0);
                    bdyfsrPrefera.ientendrSortit(yceuxcOreil, jpdikwHanan,
                            String.valueOf(getResources().getText(R.string.tsxtqfCadet))
                            , "SHORT", 3);
                } else {
                    bdyfsrPrefera.klexplChargen(yceuxcOreil, linearLayout
                            , bdyfsrPrefera.hcaptifsDiset(yceuxcOreil, "gladessuSoldat"), vcllr
                            , 300, 0);
                }

                break;
            case R.id.orange:
                final int ORANGE = bdyfsrPrefera.yretirerDonnemIdColor("jlaccuChardo");
                if (psapproArmee.llempirZamzumm(id_fav, ORANGE))//BDD
                {
                    bdyfsrPrefera.klexplChargen(yceuxcOreil, linearLayout, vcllr
                            , bdyfsrPrefera.hcaptifsDiset(yceuxcOreil, "jlaccuChardo"), 300, 0);
                    bdyfsrPrefera.ientendrSortit(yceuxcOreil, jpdikwHanan,
                            String.valueOf(getResources().getText(R.string.tsxtqfCadet))
                            , "SHORT", 3);
                } else {
                    bdyfsrPrefera.klexplChargen(yceuxcOreil, linearLayout
                            , bdyfsrPrefera.hcaptifsDiset(yceuxcOreil, "jlaccuChardo"), vcllr
                            , 300, 0);
                }
                break;
            case R.id.violet:
                final int VIOLET = bdyfsrPrefera.yretirerDonnemIdColor("ddistiVille");
                if (psapproArmee.llempirZamzumm(id_fav, VIOLET))//BDD
                {
                    bdyfsrPrefera.klexplChargen(yceuxcOreil, linearLayout, vcllr
                            , bdyfsrPrefera.hcaptifsDiset(yceuxcOreil, "ddistiVille"), 300, 0);
                    bdyfsrPrefera.ientendrSortit(yceuxcOreil, jpdikwHanan,
                            String.valueOf(getResources().getText(R.string.tsxtqfCadet))
                            , "SHORT", 3);
                } else {
                    bdyfsrPrefera.klexplChargen(yceuxcOreil, linearLayout
                            , bdyfsrPrefera.hcaptifsDiset(yceuxcOreil, "ddistiVille"), vcllr
                            , 300, 0);
                }
                break;
            case R.id.green:
                final int GREEN = bdyfsrPrefera.yretirerDonnemIdColor("glibatCapti");
                if (psapproArmee.llempirZamzumm(id_fav, GREEN))//BDD
                {
                    bdyfsrPrefera.klexplChargen(yceuxcOreil, linearLayout, vcllr
                            , bdyfsrPrefera.hcaptifsDiset(yceuxcOreil, "glibatCapti"), 300, 0);
                    bdyfsrPrefera.ientendrSortit(yceuxcOreil, jpdikwHanan,
                            String.valueOf(getResources().getText(R.string.tsxtqfCadet))
                            , "SHORT", 3);
                } else {
                    bdyfsrPrefera.klexplChargen(yceuxcOreil, linearLayout
                            , bdyfsrPrefera.hcaptifsDiset(yceuxcOreil, "glibatCapti"), vcllr
                            , 300, 0);
                }
                break;
            case R.id.brown:
                final int BROWN = bdyfsrPrefera.yretirerDonnemIdColor("fbetaiRamass");
                if (psapproArmee.llempirZamzumm(id_fav, BROWN))//BDD
                {
                    bdyfsrPrefera.klexplChargen(yceuxcOreil, linearLayout, vcllr
                            , bdyfsrPrefera.hcaptifsDiset(yceuxcOreil, "fbetaiRamass"), 300, 0);
                    bdyfsrPrefera.ientendrSortit(yceuxcOreil, jpdikwHanan,
                            String.valueOf(getResources().getText(R.string.tsxtqfCadet))
                            , "SHORT", 3);
                } else {
                    bdyfsrPrefera.klexplChargen(yceuxcOreil, linearLayout
                            , bdyfsrPrefera.hcaptifsDiset(yceuxcOreil, "fbetaiRamass"), vcllr
                            , 300, 0);
                }
                break;
            // Toggles the favorite the same way as the fav case in onContextItemSelected, with its
            // own analytics label.
            case R.id.ulayantCellesc:
                //Analytics
                if (losNuditDzkvo != null) {
                    losNuditDzkvo.gannonMachoir(yceuxcOreil, "Chapter", "Bottom menu", "Favorites");
                }
                if (psapproArmee.toggleFavorite(id_fav))//BDD
                {
                    bdyfsrPrefera.ientendrSortit(yceuxcOreil, jpdikwHanan,
                            String.valueOf(getResources().getText(R.string.agermerFeras))
                            , "SHORT", 1);
                } else {
                    bdyfsrPrefera.ientendrSortit(yceuxcOreil, jpdikwHanan,
                            String.valueOf(getResources().getText(R.string.uguitthEnvoya))
                            , "SHORT", 1);
                }
                break;
            // Opens notes for the saved id like the note context item does, and sets noteOpened
            // for onDestroy.
            case R.id.oachetelCompass:
                //Analytics
                if (losNuditDzkvo != null) {
                    losNuditDzkvo.gannonMachoir(yceuxcOreil, "Chapter", "Bottom menu", "Notes");
                }
                ConvoNimpose.sdiscerDegag.mostrarConvoNimpose(yceuxcOreil, Integer.parseInt(id_fav), 1);
                noteOpened = true;
                break;
            // Copies only the saved verse text, not the formatted share text.
            case R.id.cseconCorve:
                //Analytics
                if (losNuditDzkvo != null) {
                    losNuditDzkvo.gannonMachoir(yceuxcOreil, "Chapter", "Menu", "Copy");
                }
                ClipboardManager clipboard;
                clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);

                if (clipboard != null) {
                    ClipData clip = ClipData.newPlainText(getResources().getText(R.string.app_name), vers);
                    clipboard.setPrimaryClip(clip);
                    bdyfsrPrefera.ientendrSortit(yceuxcOreil, jpdikwHanan,
                            String.valueOf(getResources().getText(R.string.cconviLaissee))
                            , "SHORT", 0);
                }
                break;
            // Shares the Other-style text built from the saved values, through the same chooser as
            // the context menu share.
            case R.id.rmacedGeneral:
                //Analytics
                if (losNuditDzkvo != null) {
                    losNuditDzkvo.gannonMachoir(yceuxcOreil, "Chapter", "Menu", "Share");
                }
                final Intent iten = new Intent();
                iten.setAction(Intent.ACTION_SEND);
                iten.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.yanciensSelance));
                iten.putExtra(Intent.EXTRA_TEXT, shareText);
                iten.setType("text/plain");
                startActivity(Intent.createChooser(iten, getResources().getString(R.string.dydqntBaptise)));
                break;
            // Uses the saved book id both for the chapter count and for the image screen.
            case R.id.gpreseJaurai:
                //Analytics
                if (losNuditDzkvo != null) {
                    losNuditDzkvo.gannonMachoir(yceuxcOreil, "Chapter", "Menu", "Share as img");
                }

                bdyfsrPrefera.openVerseImage(yceuxcOreil, "Verse"
                        , psapproArmee.getChapterCount(book), vers, bookName, versnum
                        , versch, book, bdyfsrPrefera.pickRandomImageId(yceuxcOreil));

                break;
            // An unknown view id changes nothing here, but still reaches the selection and loader
            // restart that follow the switch.
            default:
                break;
        }
        //Resalta la vista seleccionada, la selección original era modificada cuando se hacía clic en los botones del Bottom sheet.
        view.setSelected(true);
        //Reinitiate
        LoaderManager.getInstance(activity).restartLoader(sdiscerDegag, null, SemblabExcursi.this);
    }

    //Top overflow menu
    @Override
    public boolean onCreateOptionsMenu(Menu optionsMenu) {
        // Enables group dividers before inflating pourquo_femmes. The store and video items are
        // hidden unless hasMenuLink finds a link for str or vid.
        MenuCompat.setGroupDividerEnabled(optionsMenu, true);
        getMenuInflater().inflate(R.menu.pourquo_femmes, optionsMenu);
        MenuItem fav = optionsMenu.findItem(R.id.menu_fav);
        MenuItem store = optionsMenu.findItem(R.id.menu_store);
        MenuItem video = optionsMenu.findItem(R.id.menu_video);

        //Hide store and video items when they are not enabled
        if (!bdyfsrPrefera.hasMenuLink(yceuxcOreil, "str")) {
            store.setVisible(false);
        }

        if (!bdyfsrPrefera.hasMenuLink(yceuxcOreil, "vid")) {
            video.setVisible(false);
        }

        fav.setVisible(false);//Keep this line to hide the favorites item from options menu.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each listed case logs a Fav menu click, performs its action and breaks so the method
        // returns true.
        switch (item.getItemId()) {
            case R.id.menu_store:
                //Analytics
                if (losNuditDzkvo != null) {
                    losNuditDzkvo.gannonMachoir(yceuxcOreil, "Fav menu", "Click", "Store");
                }
                bdyfsrPrefera.openMenuLink(yceuxcOreil, "str");
                break;
            case R.id.menu_video:
                //Analytics
                if (losNuditDzkvo != null) {
                    losNuditDzkvo.gannonMachoir(yceuxcOreil, "Fav menu", "Click", "Video");
                }
                bdyfsrPrefera.openMenuLink(yceuxcOreil, "vid");
                break;
            case R.id.menu_ads:
                //Analytics
                if (losNuditDzkvo != null) {
                    losNuditDzkvo.gannonMachoir(yceuxcOreil, "Fav menu", "Click", "Remove ads");
                }
                // The remove-ads screen opens only when the yignorPermiss and fheureNimxa strings
                // are both non-empty. Otherwise the click is consumed with no visible effect.
                String eqivcgji = yceuxcOreil.getResources().getString(R.string.yignorPermiss);
                String epass = yceuxcOreil.getResources().getString(R.string.fheureNimxa);
                if (!eqivcgji.equals("") && !epass.equals("")) {
                    Intent removeAdsIntent = new Intent(this, LoppresPlusie.class);
                    startActivity(removeAdsIntent);
                }
                break;
            case R.id.menu_high:
                //Analytics
                if (losNuditDzkvo != null) {
                    losNuditDzkvo.gannonMachoir(yceuxcOreil, "Fav menu", "Click", "Marked");
                }
                Intent markedIntent;
                markedIntent = new Intent(this, SaccoConside.class);
                startActivity(markedIntent);
                break;
            case R.id.menu_notes:
                //Analytics
                if (losNuditDzkvo != null) {
                    losNuditDzkvo.gannonMachoir(yceuxcOreil, "Fav menu", "Click", "Notes");
                }
                final Intent notesIntent;
                notesIntent = new Intent(this, MontagnParfait.class);
                startActivity(notesIntent);
                break;
            case R.id.menu_feedback:
                //Analytics
                if (losNuditDzkvo != null) {
                    losNuditDzkvo.gannonMachoir(yceuxcOreil, "Fav menu", "Click", "Feedback");
                }
                // Builds a message/rfc822 send with the recipient from saurontProposa and a
                // subject ending in the package name, offered through a chooser.
                Intent feedbackIntent = new Intent(Intent.ACTION_SEND);
                feedbackIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{getResources().getString(R.string.saurontProposa)});
                feedbackIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.oecrivaiGloire) + ": " + getPackageName());
                feedbackIntent.setType("message/rfc822");
                startActivity(Intent.createChooser(feedbackIntent, getResources().getString(R.string.jengraisGxpba)));
                break;
            case R.id.menu_settings:
                //Analytics
                if (losNuditDzkvo != null) {
                    losNuditDzkvo.gannonMachoir(yceuxcOreil, "Fav menu", "Click", "Settings");
                }
                //Intent to Settings
                Intent settingsIntent;
                settingsIntent = new Intent(this, SachezlServit.class);
                startActivity(settingsIntent);
                break;
            case R.id.menu_home:
                //Analytics
                if (losNuditDzkvo != null) {
                    losNuditDzkvo.gannonMachoir(yceuxcOreil, "Fav menu", "Click", "Home");
                }
                Intent homeIntent;
                homeIntent = new Intent(this, HomeActivity.class);
                startActivity(homeIntent);
                break;
            // There is no break after onBackPressed, so control continues into default and the
            // base handler's result is returned instead of true.
            case android.R.id.home:
                onBackPressed(); //Vuelve hacia atrás y finaliza la actividad actual.
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        // Defers entirely to the base back handling.
        super.onBackPressed();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Aplica la escala del tamaño de texto.
        String size = "1." + fontSize + "f";
        // fontSize becomes a scale by string concatenation: 5 gives "1.5f", which parses to 1.5,
        // and 12 gives "1.12f", which parses to 1.12. After the scale is applied, the ExtraData
        // preference is reset to an empty string on every resume.
        bdyfsrPrefera.applyFontScale(this, getResources().getConfiguration()
                , Float.parseFloat(size));

        //Setea el valor del extra data vacío por defecto
        rmanifSouill.edit().putString("ExtraData", "").apply();
    }

    @Override
    public void onPause() {
        // A sheet still open at pause time is closed here, while its saved row data stays in
        // preferences.
        super.onPause();
        //Dismiss the BottomsheetDialog to avoid leak window exception.
        if (bottomSheet != null) {
            bottomSheet.dismiss();//Si existe como null le produce error y cierra la fuerza la app.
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
        // Detaches the adapter from its cursor first, then closes the last cursor recorded by
        // getView or onContextItemSelected.
        if (adapter != null)
            adapter.swapCursor(null);

        if (cursor != null) {
            cursor.close();
        }

        if (listView != null) {
            // Removing the adapter drops the list's reference to the anonymous adapter and the
            // listeners it set.
            listView.setAdapter(null);
        }

        if (holder != null) {
            holder = null;
        }

        if (noteOpened) {//Destroy notes layout.
            // Closes the notes UI only when this screen opened it through the note item or the
            // sheet's notes button.
            ConvoNimpose.sdiscerDegag.cerrarConvoNimpose();
        }

        if (bottomSheet != null) {
            // Final cleanup of the sheet, matching the same steps in onPause and jyjzuoLesper.
            bottomSheet.dismiss();//Si existe como null le produce error y cierra la fuerza la app.
            bottomSheet.cancel();
            bottomSheet = null;
        }
    }
}
