/*
 * Cursor adapter for verse rows that picks one of two row layouts from a variant number fixed at
 * construction and stores a holder of the row's views in each view's tag. Binding is left to the
 * superclass, which copies the mapped columns into views by id.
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

import bible.louis.segond.gratuit.hors.ligne.R;

public class PrendraGauche extends SimpleCursorAdapter implements Filterable {
    /**
     * Set once, so every row of one adapter uses the same layout.
     */
    private final int layoutVariant;


    public PrendraGauche(Context context, int layout, Cursor cursor, String[] from, int[] to, int flags, int layoutVariant) {
        super(context, layout, cursor, from, to, flags);
        this.layoutVariant = layoutVariant;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // Only the value 2 chooses salai_jebus; 0, 1, 3 or any other value falls back to
        // autou_espece.
        int layout = (layoutVariant == 2) ? R.layout.salai_jebus : R.layout.autou_espece;
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(layout, parent, false);
        // The holder is created once per inflated view and reused whenever the list recycles that
        // view for another row.
        view.setTag(new mpelethiMoyen(view));
        return view;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // The default binding writes each "from" column into the view with the matching "to" id;
        // nothing else is changed here.
        super.bindView(view, context, cursor);

    }


    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        super.registerDataSetObserver(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        super.unregisterDataSetObserver(observer);
    }

    /**
     * Holds the row's child views; the two layouts must share these ids, otherwise the missing
     * entries are null.
     */
    public static class mpelethiMoyen {

        public final TextView verseTextView;
        public final TextView verseNumberView;
        public final TextView commentView;
        public final TextView noteView;
        public final TextView chapterView;
        public final TextView bookNameView;
        public final ImageView menuButton;
        public final ImageView shareButton;


        public mpelethiMoyen(View view) {

            verseTextView = view.findViewById(R.id.vensembLevre);
            verseNumberView = view.findViewById(R.id.jadversEnterr);
            commentView = view.findViewById(R.id.xtexaucViolati);
            noteView = view.findViewById(R.id.icarmeConcoi);
            chapterView = view.findViewById(R.id.flevonsDesert);
            bookNameView = view.findViewById(R.id.vdnwkuYcgmq);
            menuButton = view.findViewById(R.id.mecoutezBeniss);
            shareButton = view.findViewById(R.id.aharschaPouvait);

        }
    }
}
