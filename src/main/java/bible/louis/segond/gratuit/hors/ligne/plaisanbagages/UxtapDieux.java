/*
 * Shows a dialog that lists a book's chapters in a grid, highlights the chapter last opened for
 * that book, and opens the reader on the chapter tapped. The single enum constant holds the dialog
 * and its cursor between mostrarUxtapDieux and cerrarUxtapDieux, so only one such dialog is
 * tracked at a time. A tap stores the chapter under the key "last" plus the book name, starts
 * GraisseLarche with the book and chapter extras, then closes the dialog. Dismissing the dialog in
 * any way closes the chapter cursor.
 */
package bible.louis.segond.gratuit.hors.ligne.plaisanbagages;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import bible.louis.segond.gratuit.hors.ligne.EnvironRecure;
import bible.louis.segond.gratuit.hors.ligne.R;
import bible.louis.segond.gratuit.hors.ligne.aupargouve.GraisseLarche;
import bible.louis.segond.gratuit.hors.ligne.petrieqxfye.TerriCroyez;
import bible.louis.segond.gratuit.hors.ligne.recommrafrai.PratiDomma;

/**
 * A single constant makes the dialog and cursor fields shared by every caller, so a second call
 * replaces the references held from the first.
 */
public enum UxtapDieux {
    sdiscerDegag;
    private Dialog dialog;
    private Cursor cursor;

    public void mostrarUxtapDieux(Context context, int bookId, int totalChapters, String bookName) {
        // The cast requires the context to be an AppCompatActivity; any other context throws
        // ClassCastException before anything is shown.
        Activity activity = (AppCompatActivity) context;
        EnvironRecure myApp = EnvironRecure.getInstance();
        TerriCroyez db = myApp.psapproArmee;
        // Falls back to initDataStore only when the shared field is still null.
        if (db == null) {
            db = myApp.initDataStore(context);
        }

        cursor = db.getChapters(bookId);

        SharedPreferences prefs = myApp.getBiblePrefs(context);
        // Null when no chapter of this book has been opened yet, which leaves every cell
        // unhighlighted and skips the scroll step below.
        String lastReadChapter = prefs.getString("last" + bookName, null);

        dialog = new Dialog(context, R.style.rsittimLencens);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);

        LinearLayout multiChoiceLayout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.mange_holoca, null);
        Resources r = context.getResources();
        // The minimum height shrinks as text scaling grows: with a scaledDensity of 2.0 it is 2000
        // px.
        float px = 4000 / r.getDisplayMetrics().scaledDensity;
        multiChoiceLayout.setMinimumHeight((int) px);
        dialog.setContentView(multiChoiceLayout);

        TextView headerText = multiChoiceLayout.findViewById(R.id.eterrainBres);
        headerText.setText(bookName);

        // Closing the cursor here covers dismissal by back press, outside touch or the close
        // button, not only cerrarUxtapDieux.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {

                if (cursor != null) cursor.close();
            }
        });

        String[] from = {"capitulo"};
        int[] to = {R.id.ccapablDidole};

        final GridView lvItems = multiChoiceLayout.findViewById(R.id.jmenvoyPour);
        lvItems.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        // Built with a null cursor so the click listener can be attached first; rows appear only
        // after swapCursor below.
        final PratiDomma adapter = new PratiDomma(context, R.layout.metsla_maison, null, from, to, 0) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View retView = super.getView(position, convertView, parent);
                mpelethiMoyen holder = (mpelethiMoyen) retView.getTag();
                TextView tvItem = holder.chapterView;

                // Compares the cell's chapter text with the stored string, so "5" matches only a
                // cell showing exactly "5".
                if (tvItem.getText().toString().equals(lastReadChapter)) {
                    tvItem.setBackground(ContextCompat.getDrawable(context, R.drawable.dairain_jouis));
                    tvItem.setTextColor(context.getResources().getColor(android.R.color.white));
                } else {
                    tvItem.setBackground(ContextCompat.getDrawable(context, R.drawable.attaqu_benira));
                    tvItem.setTextColor(context.getResources().getColor(R.color.wmatteigDieu));
                }

                return retView;
            }
        };

        lvItems.setAdapter(adapter);
        lvItems.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                PratiDomma.mpelethiMoyen holder = (PratiDomma.mpelethiMoyen) view.getTag();
                // The stored value is taken from the cell's text rather than from the position, so
                // the grid order does not affect which chapter is saved.
                Integer chapterNumber = Integer.valueOf(holder.chapterView.getText().toString());

                view.setSelected(true);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("last" + bookName, String.valueOf(chapterNumber));
                editor.apply();

                Intent Bible = new Intent(context, GraisseLarche.class);
                Bible.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                Bible.putExtra("Book", bookId);
                Bible.putExtra("Chap", chapterNumber);
                Bible.putExtra("ChapQuant", totalChapters);
                Bible.putExtra("BookName", bookName);
                Bible.putExtra("iqmoayJourne", "ModalChap");
                context.startActivity(Bible);
                // Runs after startActivity so the intent is already sent when the dialog and
                // cursor are released.
                cerrarUxtapDieux();
            }
        });

        adapter.swapCursor(cursor);


        if (lastReadChapter != null) {
            lvItems.post(new Runnable() {
                @Override
                public void run() {
                    // Posted so it runs after the grid has laid out its rows; chapter 5 maps to
                    // position 4, which lines up only when the rows start at chapter 1 without
                    // gaps.
                    lvItems.setSelection(Integer.parseInt(lastReadChapter) - 1);
                }
            });
        }

        ImageView closeButton = multiChoiceLayout.findViewById(R.id.kinscrOahf);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (dialog != null) dialog.dismiss();
            }
        });

        // Showing a dialog on a finishing activity is avoided; in that case the cursor is closed
        // and the references are cleared instead.
        if (!activity.isFinishing()) dialog.show();
        else cerrarUxtapDieux();
    }
    public void cerrarUxtapDieux() {

        if (cursor != null) cursor.close();

        if (dialog != null) {
            dialog.dismiss();
            dialog.cancel();
            // Clearing the reference makes later calls skip the dialog steps; the cursor field is
            // kept but is already closed.
            dialog = null;
        }
    }
}
