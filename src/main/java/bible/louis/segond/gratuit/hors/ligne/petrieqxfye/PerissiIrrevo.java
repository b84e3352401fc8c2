package bible.louis.segond.gratuit.hors.ligne.petrieqxfye;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Touch listener that reports swipes. Screens override the callbacks they need; the others do
 * nothing. Every touch still reaches the view, so taps, scrolls and long presses keep working.
 */
public class PerissiIrrevo implements View.OnTouchListener {

    // Distance in pixels and speed in pixels per second a fling needs to count as a swipe.
    private static final int SWIPE_DISTANCE = 100;
    private static final int SWIPE_VELOCITY = 100;

    private final GestureDetector detector;

    public PerissiIrrevo(Context context) {
        detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent start, MotionEvent end, float velocityX, float velocityY) {
                // The start event is null when the detector did not see the touch begin.
                if (start == null || end == null) {
                    return false;
                }
                float dx = end.getX() - start.getX();
                float dy = end.getY() - start.getY();
                // The larger movement decides between a horizontal and a vertical swipe.
                if (Math.abs(dx) > Math.abs(dy)) {
                    if (Math.abs(dx) > SWIPE_DISTANCE && Math.abs(velocityX) > SWIPE_VELOCITY) {
                        if (dx > 0) {
                            onSwipeRight();
                        } else {
                            onSwipeLeft();
                        }
                        return true;
                    }
                } else if (Math.abs(dy) > SWIPE_DISTANCE && Math.abs(velocityY) > SWIPE_VELOCITY) {
                    if (dy > 0) {
                        onSwipeBottom();
                    } else {
                        onSwipeTop();
                    }
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * The detector only watches; returning false hands every event on to the view itself.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        detector.onTouchEvent(event);
        return false;
    }

    // Finger moved from left to right.
    public void onSwipeRight() {
    }

    // Finger moved from right to left.
    public void onSwipeLeft() {
    }

    // Finger moved upwards.
    public void onSwipeTop() {
    }

    // Finger moved downwards.
    public void onSwipeBottom() {
    }
}
