package bible.louis.segond.gratuit.hors.ligne.petrieqxfye;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * The verse text of the verse-on-image screen, declared in its layouts. The screen sets the text,
 * its size and its animation itself, so this view adds nothing to a TextView.
 */
public class JugemenNzoqs extends AppCompatTextView {

    public JugemenNzoqs(Context context) {
        super(context);
    }

    public JugemenNzoqs(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
