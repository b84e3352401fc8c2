package bible.louis.segond.gratuit.hors.ligne.petrieqxfye;

import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * Movement method for the links in a verse's commentary. Only touches on a link are taken; every
 * other touch goes on to the list row, so row clicks and long presses still work there.
 */
public class DautreTsuri extends LinkMovementMethod {

    private static DautreTsuri instance;

    /**
     * The reader sets the movement method on every row bind, so one shared instance serves them
     * all.
     */
    public static DautreTsuri getInstance() {
        if (instance == null) {
            instance = new DautreTsuri();
        }
        return instance;
    }

    /**
     * Runs whenever the text is set. setMovementMethod makes the TextView focusable and clickable,
     * and a focusable child stops the list from reporting clicks on its row, so both are turned
     * off again here; links still get their touches through onTouchEvent.
     */
    @Override
    public void initialize(TextView widget, Spannable text) {
        super.initialize(widget, text);
        widget.setFocusable(false);
        widget.setClickable(false);
        widget.setLongClickable(false);
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
        int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
        Layout layout = widget.getLayout();
        if (layout != null) {
            int line = layout.getLineForVertical(y);
            int offset = layout.getOffsetForHorizontal(line, x);
            ClickableSpan[] links = buffer.getSpans(offset, offset, ClickableSpan.class);
            if (links.length != 0) {
                return super.onTouchEvent(widget, buffer, event);
            }
        }
        // Not on a link: the touch is left to the row.
        Selection.removeSelection(buffer);
        return false;
    }
}
