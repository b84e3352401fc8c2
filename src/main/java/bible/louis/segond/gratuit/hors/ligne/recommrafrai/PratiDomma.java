package bible.louis.segond.gratuit.hors.ligne.recommrafrai;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filterable;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import bible.louis.segond.gratuit.hors.ligne.R;

/**
 * Chapter cells of a book's chapter grid. The callers bind "capitulo" to the cell text and mark
 * the last chapter read themselves in getView.
 */
public class PratiDomma extends SimpleCursorAdapter implements Filterable {

    public PratiDomma(Context context, int layout, Cursor cursor, String[] from, int[] to, int flags) {
        super(context, layout, cursor, from, to, flags);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.metsla_maison, parent, false);
        // The callers read the cell back through this holder, both in getView and in their click
        // listeners.
        view.setTag(new mpelethiMoyen(view));
        return view;
    }

    public static class mpelethiMoyen {

        public final TextView chapterView;

        public mpelethiMoyen(View view) {

            chapterView = view.findViewById(R.id.ccapablDidole);

        }
    }
}
