package bible.louis.segond.gratuit.hors.ligne.aupargouve;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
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
import androidx.appcompat.app.AppCompatDelegate;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import bible.louis.segond.gratuit.hors.ligne.EnvironRecure;
import bible.louis.segond.gratuit.hors.ligne.GuideDonner;
import bible.louis.segond.gratuit.hors.ligne.R;
import bible.louis.segond.gratuit.hors.ligne.petrieqxfye.VivantGalaa;
import bible.louis.segond.gratuit.hors.ligne.plaisanbagages.ConvoNimpose;
import bible.louis.segond.gratuit.hors.ligne.recommrafrai.PrendraGauche;

import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;

/**
 * Highlighted ("marked") verses. It lists the verses whose mark is set, in their colours, lets
 * each one be opened, shared, copied, favorited, annotated or unmarked, and reloads the list after
 * every change, so an unmarked verse leaves it.
 */
public class SaccoConside extends EnvironRecure implements LoaderManager.LoaderCallbacks<Cursor> {

    //Loader ID
    public static final int sdiscerDegag = 112;

    /**
     * Parallel arrays: the column at index i is bound to the view id at the same index.
     */
    String[] fromColumns = {"texto", "numero", "capitulo"};
    int[] toViewIds = {R.id.vensembLevre, R.id.jadversEnterr, R.id.flevonsDesert};

    private PrendraGauche adapter;
    private ListView listView;
    private ViewGroup rootView;
    private RelativeLayout loadingLayout;
    private TextView titleView;
    /**
     * The adapter cursor as last read in getView or onContextItemSelected; onDestroy closes it.
     */
    private Cursor cursor;
    /**
     * verPosition is a list position that counts the header row. plainColor is the background of
     * rows without a colour.
     */
    private int verPosition, plainColor, fontSize;
    /**
     * Set only when the note dialog is opened, so onDestroy closes it only if it was shown.
     */
    private boolean noteOpened;
    /**
     * The message posted by onNewIntent, kept so onPause and onDestroy can cancel it.
     */
    private Runnable delayedRunnable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cherch_babylon);

        GuideDonner.backPressCount = 0;

        bdyfsrPrefera.colorStatusBar(yceuxcOreil, getWindow());

        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
            // Inflated without a parent because the action bar attaches it.
            @SuppressLint("InflateParams") View customView = LayoutInflater.from(this).inflate(R.layout.priere_mainten, null);
            titleView = customView.findViewById(R.id.johmztToujo);
            actionBar.setCustomView(customView);
            actionBar.setDisplayShowCustomEnabled(true);
        }

        if (losNuditDzkvo != null) {
            losNuditDzkvo.zstupeFonde(this, "Marked");
        }

        titleView.setText(getResources().getString(R.string.marked_title));

        fontSize = rmanifSouill.getInt("fontSize", Integer.parseInt(yceuxcOreil.getString(R.string.jtempoDixhuit)));
        // Read before the adapter is built, since getView passes this value to svolentTranspo for
        // every row.
        GuideDonner.vlamourQuell = rmanifSouill.getString("nceluiLimite", "DEFAULT");

        LoaderManager.getInstance(this).initLoader(sdiscerDegag, null, this).forceLoad();

        plainColor = getResources().getColor(R.color.ceglisLeffroi);
        rootView = findViewById(android.R.id.content);

        // The note dialog sends "Ver" back; zero means no position was passed.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            verPosition = extras.getInt("Ver");
        }

        listView = findViewById(R.id.winsenseZcyer);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        // A progress bar shows, as the list's empty view and in an overlay over the content, until
        // onLoadFinished hides the overlay.
        loadingLayout = new RelativeLayout(this);
        loadingLayout.setBackgroundColor(plainColor);
        ProgressBar progressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleLarge);
        progressBar.setIndeterminate(true);
        listView.setEmptyView(progressBar);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(100, 100);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        loadingLayout.addView(progressBar, params);
        rootView.addView(loadingLayout);

        // The header repeats the title. It cannot be selected, and it shifts every list position
        // by one.
        TextView headerView = new TextView(this);
        headerView.setText(getResources().getString(R.string.marked_title));
        headerView.setTextSize(34);
        headerView.setTextColor(getResources().getColor(R.color.flasperEthiop));
        headerView.setPadding(bdyfsrPrefera.dpToPx(yceuxcOreil, 15), bdyfsrPrefera.dpToPx(yceuxcOreil, 15), 0, bdyfsrPrefera.dpToPx(yceuxcOreil, 15));
        headerView.setGravity(Gravity.START);
        headerView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                AbsListView.LayoutParams.WRAP_CONTENT));
        listView.addHeaderView(headerView, null, false);

        adapter = new PrendraGauche(this, R.layout.autou_espece, null, fromColumns, toViewIds, 0, 0) {
            @Override
            public View getView(final int position, final View convertView, final ViewGroup parent) {
                cursor = getCursor();
                final View v = super.getView(position, convertView, parent);
                PrendraGauche.mpelethiMoyen holder = (PrendraGauche.mpelethiMoyen) v.getTag();
                TextView textVerse = holder.verseTextView;
                TextView textNumber = holder.verseNumberView;
                TextView textChapter = holder.chapterView;
                TextView textBook = holder.bookNameView;
                TextView textComment = holder.commentView;
                TextView textUserNote = holder.noteView;
                ImageView moreBtn = holder.menuButton;
                ImageView shareBtn = holder.shareButton;

                // Read right after super.getView binds the cursor columns, so the chapter is still
                // the bare number.
                final String chapterText = textChapter.getText().toString();
                final String verseNumberText = textNumber.getText().toString();
                final String text = bdyfsrPrefera.svolentTranspo(textVerse.getText().toString(), GuideDonner.vlamourQuell);
                String mark = cursor.getString(cursor.getColumnIndexOrThrow("mark"));
                final int chapter = Integer.parseInt(chapterText);
                final int verse = Integer.parseInt(verseNumberText);
                final int bookId = Integer.parseInt(cursor.getString(cursor.getColumnIndexOrThrow("libro")));
                final int bookNumber = psapproArmee.getBookNumberFromId(bookId);
                final String bookName = psapproArmee.getBookName(bookId);

                textVerse.setText(Html.fromHtml(text));
                textBook.setText(bookName);
                textChapter.setText(String.format("%s:", chapterText));

                // Every row here is marked, so it takes the colour of its mark. Only modType 2
                // recolors the icons and labels on it.
                v.setBackgroundColor(bdyfsrPrefera.hcaptifsDiset(yceuxcOreil, bdyfsrPrefera.getMarkColorName(Integer.parseInt(mark))));
                if (rmanifSouill.getInt("modType", AppCompatDelegate.MODE_NIGHT_NO) == AppCompatDelegate.MODE_NIGHT_YES) {
                    shareBtn.setColorFilter(yceuxcOreil.getResources().getColor(R.color.wmatteigDieu));
                    moreBtn.setColorFilter(yceuxcOreil.getResources().getColor(R.color.blentourResis));
                    textChapter.setTextColor(yceuxcOreil.getResources().getColor(R.color.blentourResis));
                    textNumber.setTextColor(yceuxcOreil.getResources().getColor(R.color.blentourResis));
                    textBook.setTextColor(yceuxcOreil.getResources().getColor(R.color.blentourResis));
                }

                // Comments show only when the jcouleurGateau switch is "1" and the verse has one.
                String comment = null;
                if (getResources().getString(R.string.jcouleurGateau).equals("1")) {
                    comment = psapproArmee.getComment(bookNumber, chapter, verse);
                }
                if (comment != null) {
                    textComment.setVisibility(View.VISIBLE);
                    textComment.setText(Html.fromHtml(comment));
                } else {
                    textComment.setVisibility(View.GONE);
                    textComment.setText("");
                }

                // Notes show only when the gemparaSouffr switch is "1", and only the text before
                // the first "|".
                String note = null;
                if (getResources().getString(R.string.gemparaSouffr).equals("1")) {
                    note = psapproArmee.getNote(bookNumber, chapter, verse);
                }
                if (note != null) {
                    textUserNote.setVisibility(View.VISIBLE);
                    textUserNote.setText(note.split("\\|")[0]);
                } else {
                    textUserNote.setVisibility(View.GONE);
                    textUserNote.setText("");
                }

                // Opens the chapter at this verse.
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        bdyfsrPrefera.openReader(yceuxcOreil, bookName, chapter, bookId, verse,
                                psapproArmee.getChapterCount(bookId), 0, "Marked");
                    }
                });

                // Showing a context menu from the button climbs to the registered list, which
                // builds the menu info for the row holding the button.
                moreBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        openContextMenu(view);
                    }
                });

                shareBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String msg = bdyfsrPrefera.buildShareText(yceuxcOreil, "FB", bookName, chapterText, verseNumberText, text);
                        if (losNuditDzkvo != null) {
                            losNuditDzkvo.gannonMachoir(yceuxcOreil, "Verse", "Menu", "Facebook");
                        }
                        new ShareDialog(SaccoConside.this).show(facebookContent(msg));
                    }
                });
                return v;
            }
        };
        // Registering the list lets a long press, and the row's menu button, open the verse menu.
        registerForContextMenu(listView);
        listView.setAdapter(adapter);

        // Posted so the selection runs once the list is attached.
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
        // A null projection returns every column, which covers "mark" and "libro" read in getView.
        Uri uri = VivantGalaa.getInstance().highUri;
        return new CursorLoader(yceuxcOreil, uri, null, null, null, null);
    }

    @Override
    public void onLoadFinished(@NonNull Loader<Cursor> loader, Cursor data) {
        // The overlay is hidden whatever the result, including a null or closed cursor.
        loadingLayout.setVisibility(View.INVISIBLE);
        if (data != null && !data.isClosed()) {
            adapter.swapCursor(data);
            if (data.getCount() == 0) {
                bdyfsrPrefera.ientendrSortit(yceuxcOreil, rootView,
                        String.valueOf(getResources().getText(R.string.marked_empty)), "LONG", 0);
            }
        }
    }

    @Override
    public void onLoaderReset(@NonNull Loader<Cursor> loader) {
        if (adapter != null) {
            Cursor old = adapter.swapCursor(null);
            if (old != null) {
                old.close();
            }
        }
    }

    /**
     * Builds the verse menu from the long-pressed row. Items are hidden or retitled from the row's
     * comment, note and favorite state; the mark item always removes the mark here.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        getMenuInflater().inflate(R.menu.pronon_leterne, menu);

        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        PrendraGauche.mpelethiMoyen holder = (PrendraGauche.mpelethiMoyen) info.targetView.getTag();
        String comment = String.valueOf(holder.commentView.getText());
        String note = String.valueOf(holder.noteView.getText());

        menu.findItem(R.id.listen).setVisible(false);
        menu.findItem(R.id.mark).setTitle(getResources().getText(R.string.ecrimiFaites));

        MenuItem copyComment = menu.findItem(R.id.copycom);
        if (getResources().getString(R.string.jcouleurGateau).equals("0")
                || comment.equals("")
                || comment.contentEquals(yceuxcOreil.getResources().getText(R.string.cconviLaissee))) {
            copyComment.setVisible(false);
        }

        // With notes on and a note on this row, the note item is retitled and item 7777 copies the
        // note.
        MenuItem noteItem = menu.findItem(R.id.note);
        if (getResources().getString(R.string.gemparaSouffr).equals("0")) {
            noteItem.setVisible(false);
        } else if (!note.equals("") && !note.contentEquals(yceuxcOreil.getResources().getText(R.string.ybeaucoInstrui))) {
            noteItem.setTitle(getResources().getText(R.string.amanifeGmdew));
            menu.add(Menu.NONE, 7777, 9, yceuxcOreil.getResources().getText(R.string.hbeauteEmbrass));
        }

        menu.findItem(R.id.whats).setVisible(bdyfsrPrefera.isWhatsAppInstalled(yceuxcOreil));

        if (psapproArmee.isFavorite(String.valueOf(info.id))) {
            menu.findItem(R.id.fav).setTitle(getResources().getText(R.string.zmontesSera));
        }
    }

    /**
     * Handles the verse menu. Verse data comes from the row's views, and the book id from the
     * cursor moved to the matching row.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        cursor = adapter.getCursor();
        // The header is list position 0, so list position 1 is cursor row 0.
        if (cursor == null || !cursor.moveToPosition(info.position - 1)) {
            return super.onContextItemSelected(item);
        }

        LinearLayout row = (LinearLayout) info.targetView;
        PrendraGauche.mpelethiMoyen holder = (PrendraGauche.mpelethiMoyen) row.getTag();
        String id = String.valueOf(info.id);
        String verse = String.valueOf(holder.verseNumberView.getText());
        // getView shows the chapter as "3:".
        String chapter = String.valueOf(holder.chapterView.getText()).replace(":", "");
        String text = String.valueOf(holder.verseTextView.getText());
        String bookName = String.valueOf(holder.bookNameView.getText());
        String comment = String.valueOf(holder.commentView.getText());
        String note = String.valueOf(holder.noteView.getText());
        int bookId = Integer.parseInt(cursor.getString(cursor.getColumnIndexOrThrow("libro")));

        // One text per target: "FB" for the Facebook quote, "Other" for copy and the generic
        // share, "WA" for WhatsApp.
        String shareText = bdyfsrPrefera.buildShareText(yceuxcOreil, "Other", bookName, chapter, verse, text);

        switch (item.getItemId()) {
            case R.id.copy:
                copyText(shareText);
                return true;
            case R.id.copycom:
                if (!comment.equals("")) {
                    copyText(comment);
                }
                return true;
            case 7777:
                copyText(note);
                return true;
            case R.id.share:
                Intent send = new Intent(Intent.ACTION_SEND);
                send.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.yanciensSelance));
                send.putExtra(Intent.EXTRA_TEXT, shareText);
                send.setType("text/plain");
                startActivity(Intent.createChooser(send, getResources().getString(R.string.dydqntBaptise)));
                return true;
            case R.id.whats:
                if (bdyfsrPrefera.isWhatsAppInstalled(yceuxcOreil)) {
                    if (losNuditDzkvo != null) {
                        losNuditDzkvo.gannonMachoir(yceuxcOreil, "Chapter", "Menu", "Whatsapp");
                    }
                    // If WhatsApp is not installed the item still counts as handled.
                    try {
                        Intent whatsApp = new Intent(Intent.ACTION_SEND);
                        whatsApp.setPackage("com.whatsapp");
                        whatsApp.putExtra(Intent.EXTRA_TEXT, bdyfsrPrefera.buildShareText(yceuxcOreil, "WA", bookName, chapter, verse, text));
                        whatsApp.setType("text/plain");
                        startActivity(whatsApp);
                    } catch (ActivityNotFoundException ignored) {
                    }
                }
                return true;
            case R.id.face:
                if (losNuditDzkvo != null) {
                    losNuditDzkvo.gannonMachoir(yceuxcOreil, "Chapter", "Menu", "Facebook");
                }
                new ShareDialog(this).show(facebookContent(bdyfsrPrefera.buildShareText(yceuxcOreil, "FB", bookName, chapter, verse, text)));
                return true;
            case R.id.fav:
                int favMessage = psapproArmee.toggleFavorite(id) ? R.string.agermerFeras : R.string.uguitthEnvoya;
                bdyfsrPrefera.ientendrSortit(yceuxcOreil, rootView, String.valueOf(getResources().getText(favMessage)), "SHORT", 1);
                LoaderManager.getInstance(this).restartLoader(sdiscerDegag, null, this);
                return true;
            case R.id.note:
                // The note dialog comes back to this screen (origin 3) through onNewIntent.
                ConvoNimpose.sdiscerDegag.mostrarConvoNimpose(yceuxcOreil, Integer.parseInt(id), 3);
                noteOpened = true;
                return true;
            case R.id.mark:
                // Every verse here is marked: the mark is cleared, the row fades to the plain
                // background and the reload drops it from the list.
                int rowColor = ((ColorDrawable) row.getBackground()).getColor();
                psapproArmee.llempirZamzumm(id, 0);
                bdyfsrPrefera.klexplChargen(yceuxcOreil, row, rowColor, plainColor, 300, 0);
                bdyfsrPrefera.ientendrSortit(yceuxcOreil, rootView,
                        String.valueOf(getResources().getText(R.string.ndonnonDetre)), "SHORT", 3);
                LoaderManager.getInstance(this).restartLoader(sdiscerDegag, null, this);
                return true;
            case R.id.share_as_img:
                if (losNuditDzkvo != null) {
                    losNuditDzkvo.gannonMachoir(yceuxcOreil, "Chapter", "Menu", "Share with img");
                }
                bdyfsrPrefera.openVerseImage(yceuxcOreil, "Verse", psapproArmee.getChapterCount(bookId), text, bookName, verse,
                        Integer.parseInt(chapter), bookId, bdyfsrPrefera.pickRandomImageId(yceuxcOreil));
                return true;
            default:
                return super.onContextItemSelected(item);
        }
    }

    private void copyText(String text) {
        ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard != null) {
            clipboard.setPrimaryClip(ClipData.newPlainText(getResources().getText(R.string.app_name), text));
            bdyfsrPrefera.ientendrSortit(yceuxcOreil, rootView,
                    String.valueOf(getResources().getText(R.string.cconviLaissee)), "SHORT", 0);
        }
    }

    private ShareLinkContent facebookContent(String quote) {
        return new ShareLinkContent.Builder()
                .setQuote(quote)
                .setContentUrl(Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName()
                        + "&referrer=utm_source%3Dapp%26utm_medium%3Dfb%26utm_term%3D" + getPackageName()))
                .build();
    }

    /**
     * The Up arrow behaves like the back key.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The note dialog reopens this screen with the int "iqmoayJourne": 1 after a save, 2 after a
     * delete. The list is reloaded and the matching message shown 300 ms later.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        Bundle extras = intent.getExtras();
        if (extras != null) {
            int flag = extras.getInt("iqmoayJourne");
            if (flag != 0) {
                final int messageId = flag == 1 ? R.string.rconnaisCepen : R.string.vithamarMisera;
                LoaderManager.getInstance(this).restartLoader(sdiscerDegag, null, this);
                delayedRunnable = new Runnable() {
                    @Override
                    public void run() {
                        bdyfsrPrefera.ientendrSortit(yceuxcOreil, rootView, String.valueOf(getResources().getText(messageId)), "LONG", 0);
                    }
                };
                rootView.postDelayed(delayedRunnable, 300);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The saved size becomes the fraction digits of the text scale.
        bdyfsrPrefera.applyFontScale(this, getResources().getConfiguration(), Float.parseFloat("1." + fontSize + "f"));
        rmanifSouill.edit().putString("ExtraData", "").apply();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (delayedRunnable != null) {
            rootView.removeCallbacks(delayedRunnable);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (delayedRunnable != null) {
            rootView.removeCallbacks(delayedRunnable);
        }
        // The adapter lets go of its cursor before the stored copy is closed.
        if (adapter != null) {
            adapter.swapCursor(null);
        }
        if (cursor != null) {
            cursor.close();
        }
        if (listView != null) {
            listView.setAdapter(null);
        }
        if (noteOpened) {
            ConvoNimpose.sdiscerDegag.cerrarConvoNimpose();
        }
    }
}
