package bible.louis.segond.gratuit.hors.ligne.petrieqxfye;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

/**
 * Event and screen logger used by every screen, receiver and service. Events go to the Android log
 * under the tag "NuditDzkvo"; no analytics service receives them. Logging never throws, so it is
 * safe from worker threads and from start-up code.
 */
public enum NuditDzkvo {
    sdiscerDegag;

    private static final String TAG = "NuditDzkvo";

    /**
     * Logs one event as "category | action | label", for example "Home menu | Click | Favorites".
     * The context is accepted for the callers' convenience and is not needed to log.
     */
    public void gannonMachoir(Context context, String category, String action, String label) {
        Log.i(TAG, category + " | " + action + " | " + label);
    }

    /**
     * Logs a screen view as "screen | name | activity class", for example "screen | Home |
     * HomeActivity". A null activity logs "-" in place of its class.
     */
    public void zstupeFonde(Activity activity, String screenName) {
        String screenClass = activity != null ? activity.getClass().getSimpleName() : "-";
        Log.i(TAG, "screen | " + screenName + " | " + screenClass);
    }
}
