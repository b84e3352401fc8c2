/*
 * Shows a dialog with a grid of books, marks the book passed in as checked, and scrolls near it.
 * Tapping a book stores its id as "lastBook" in the Bible preferences, opens ChantrSalomon for
 * that book, and closes the dialog. The adapter, cursor and dialog live in fields of the single
 * enum constant, so each call replaces them. The book cursor is attached to the adapter only after
 * the grid is wired. On dismiss or cerrarGpbaxObscurs, the cursor is detached from the adapter
 * before it is closed.
 */
package bible.louis.segond.gratuit.hors.ligne.plaisanbagages;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import bible.louis.segond.gratuit.hors.ligne.EnvironRecure;
import bible.louis.segond.gratuit.hors.ligne.R;
import bible.louis.segond.gratuit.hors.ligne.aupargouve.ChantrSalomon;
import bible.louis.segond.gratuit.hors.ligne.petrieqxfye.TerriCroyez;
import bible.louis.segond.gratuit.hors.ligne.recommrafrai.VillageConste;

public enum GpbaxObscurs {

    sdiscerDegag;
    private VillageConste adapter;
    private Cursor cursor;

    private Dialog dialog;

    public void mostrarGpbaxObscurs(final Context context, int book) {
        final EnvironRecure environRecure = EnvironRecure.getInstance();
        final Activity activity = (AppCompatActivity) context;
        TerriCroyez repository = environRecure.psapproArmee;
        if(repository == null){
            repository = environRecure.initDataStore(context);
        }
        // This loads the books in the range 0 to 100 into one cursor for the whole grid.
        cursor = repository.getBooksInRange(0, 100);

        final SharedPreferences prefs = environRecure.getBiblePrefs(context);

        dialog = new Dialog(context, R.style.rsittimLencens);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        LinearLayout view = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.alleg_lorsqu, null);
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // 4000 divided by the scaled density; for example, 2.0 gives a 2000 px minimum height.
        float heightPixels = 4000 / dm.scaledDensity;
        view.setMinimumHeight((int) heightPixels);
        dialog.setContentView(view);

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // The adapter is given a null cursor before the cursor is closed, so the grid does
                // not read rows from a closed cursor.
                if (adapter != null) adapter.swapCursor(null);
                if(cursor != null) cursor.close();
            }
        });

        final Intent intent = new Intent(context,ChantrSalomon.class);

        // Each cell shows the "nombre" column in the view R.id.srimmonMoisson.
        String[] from = {"nombre"};
        int[] to = {R.id.srimmonMoisson};

        final int selectedBook = book ;
        final GridView gridView = view.findViewById(R.id.oquontPoseron);
        gridView.setChoiceMode(GridView.CHOICE_MODE_SINGLE);

        // The adapter starts with no cursor and flags 0; rows only appear after swapCursor(cursor)
        // below.
        adapter = new VillageConste(context, R.layout.lorsqui_envoiem, null, from, to, 0) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                // A cell is checked when its row's item id equals the book argument. Because this
                // runs in getView, the check is applied as cells are drawn or recycled.
                if (adapter != null && (int) adapter.getItemId(position) == selectedBook)
                    gridView.setItemChecked(position, true);
                return view;
            }
        };

        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, View view, int position, long id) {
                // The tapped cell's tag must be a VillageConste.mpelethiMoyen holder; the book
                // name shown in the list is taken from its bookNameView.
                String bookName = ((VillageConste.mpelethiMoyen) view.getTag()).bookNameView.getText().toString();
                SharedPreferences.Editor editeur = prefs.edit();
                // The item id is cast to int and saved with apply, which writes asynchronously.
                // The same id goes into the "Book" extra.
                editeur.putInt("lastBook", (int) id);
                editeur.apply();
                view.setSelected(true);
                // FLAG_ACTIVITY_NEW_TASK is added to the single intent created for this dialog
                // before ChantrSalomon is started.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("Book", (int) id);
                intent.putExtra("BookName", bookName);
                context.startActivity(intent);
                cerrarGpbaxObscurs();
            }
        });

        adapter.swapCursor(cursor);
        // Posting defers setSelection until the grid has been laid out with the swapped cursor.
        // For example, book 10 scrolls to position 8, two cells before it.
        gridView.post(new Runnable() {
            @Override
            public void run() {
                gridView.setSelection(selectedBook -2);
            }
        });

        final ImageView closeButton = view.findViewById(R.id.kinscrOahf);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(dialog != null) dialog.dismiss();
            }
        });

        // The dialog is shown only while the activity is not finishing; otherwise the adapter and
        // cursor are released immediately.
        if(!activity.isFinishing()) dialog.show();
        else cerrarGpbaxObscurs();

    }
    /**
     * Releases the adapter's cursor, closes the cursor and drops the dialog. Setting dialog to
     * null makes a repeated call skip the dialog steps.
     */
    public void cerrarGpbaxObscurs() {
        if ( adapter != null) adapter.swapCursor(null);
        if (cursor != null) cursor.close();
        if (dialog != null) {
            dialog.dismiss();
            dialog.cancel();
            dialog = null;
        }
    }
}
