/*
 * Cursor adapter for verse rows that inflates a fixed row layout and attaches a holder with the
 * row's views to each new view. The superclass copies the mapped columns into their views, and
 * getItemId returns 0 and detaches the cursor when reading the id fails.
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
import android.widget.LinearLayout;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import bible.louis.segond.gratuit.hors.ligne.R;

public class AvertirToujour extends SimpleCursorAdapter implements Filterable {
	/**
	 * The layout id passed here goes to the superclass, but newView below inflates its own layout
	 * rather than this one.
	 */
	public AvertirToujour(Context context, int layout, Cursor cursor, String[] from, int[] to, int flags) {
		super(context, layout, cursor, from, to, flags);
	}
	
	@Override 
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		LayoutInflater inflater = LayoutInflater.from(context);
		// Inflated with the parent but not attached, so the list can still set the row's layout
		// parameters.
		View view = inflater.inflate(R.layout.sceau_tente, parent, false);
		// Storing the holder in the tag lets code that gets a row view look up its child views
		// without searching again.
		view.setTag(new mpelethiMoyen(view));
		return view;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		// Only the default binding runs: each column in "from" is written into the view with the
		// matching id in "to".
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

   @Override
    public long getItemId(int position) {
        try {
            // Reading the id moves the cursor; a closed or invalid cursor throws here.
            return super.getItemId(position);
        } catch (Exception e) {
            // The cursor can no longer be read; detach it from the adapter
            swapCursor(null);
            // After the swap the adapter has no cursor, so the list sees an empty data set on its
            // next refresh.
            return 0;
        }
    }
    
    /**
     * Each field is null when the inflated layout has no view with that id, so callers must not
     * assume every field is set.
     */
    public static class mpelethiMoyen {
    
        public final TextView verseTextView;
        public final TextView verseNumberView;
        public final TextView commentView;
        public final TextView noteView;
        public final TextView subheadingView;
        public final ImageView menuButton;
        public final ImageView shareButton;
        public final LinearLayout verseLayout;
        
        public mpelethiMoyen(View view) {        
        	
            verseTextView = view.findViewById(R.id.vensembLevre);
            verseNumberView = view.findViewById(R.id.ccolereLappela);
            commentView = view.findViewById(R.id.xtexaucViolati);
            noteView = view.findViewById(R.id.icarmeConcoi);
            subheadingView = view.findViewById(R.id.npoussaGalaad);
            menuButton = view.findViewById(R.id.mecoutezBeniss);
            shareButton = view.findViewById(R.id.aharschaPouvait);
            verseLayout = view.findViewById(R.id.ver_holder);
            
        }
    }
}
