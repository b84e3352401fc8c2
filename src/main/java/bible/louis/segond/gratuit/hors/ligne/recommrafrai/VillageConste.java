/*
 * Cursor adapter for a list of book names that binds each row as usual and then replaces the
 * displayed name with the result of NouveaEncor's svolentTranspo. If reading an item id fails, the
 * cursor is detached and 0 is returned.
 */
package bible.louis.segond.gratuit.hors.ligne.recommrafrai;

import android.content.Context;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import bible.louis.segond.gratuit.hors.ligne.GuideDonner;
import bible.louis.segond.gratuit.hors.ligne.R;
import bible.louis.segond.gratuit.hors.ligne.petrieqxfye.NouveaEncor;

public class VillageConste extends SimpleCursorAdapter implements Filterable {

    public VillageConste(Context context, int layout, Cursor cursor, String[] from, int[] to, int flags) {
        super(context, layout, cursor, from, to, flags);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Always inflates lorsqui_envoiem, whatever layout id the constructor received.
        View view = inflater.inflate(R.layout.lorsqui_envoiem, parent, false);
        view.setTag(new mpelethiMoyen(view));
        return view;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        super.bindView(view, context, cursor);
        // The tag was set in newView, so every view reaching bindView carries this holder.
        mpelethiMoyen mholder = (mpelethiMoyen) view.getTag();

        // Reads back the text the superclass has just bound; calling this before super.bindView
        // would pick up the previous row's text in a recycled view.
        String text = mholder.bookNameView.getText().toString();

        // The view now holds the converted value, so anything reading it later gets that text
        // instead of the column value.
        mholder.bookNameView.setText(NouveaEncor.sdiscerDegag.svolentTranspo(text, GuideDonner.vlamourQuell));

    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        super.registerDataSetObserver(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        super.unregisterDataSetObserver(observer);
    }

    @Override
    public long getItemId(int position) {
        try {
            // Throws when the cursor is closed or can no longer be read.
            return super.getItemId(position);
        } catch (Exception e) {
            // The cursor can no longer be read; detach it from the adapter
            swapCursor(null);
            // Returning 0 for a failed read means callers cannot tell it apart from a row whose
            // real id is 0.
            return 0;
        }
    }

    /**
     * The image view is looked up but nothing in this adapter writes to it.
     */
    public static class mpelethiMoyen {

        public final TextView bookNameView;
        public final ImageView dlivrantEphrat;

        public mpelethiMoyen(View view) {

            bookNameView = view.findViewById(R.id.srimmonMoisson);
            dlivrantEphrat = view.findViewById(R.id.ilennemiRepre);

        }
    }
}
