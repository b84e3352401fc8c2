/*
 * Checks that the LoppresPlusie buy button, when buying answers as unavailable, shows the
 * remove_ads_unavailable message and leaves BiblePreferences without any paid state.
 */
package bible.louis.segond.gratuit.hors.ligne.aupargouve;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import bible.louis.segond.gratuit.hors.ligne.FreshApp;
import bible.louis.segond.gratuit.hors.ligne.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

@RunWith(RobolectricTestRunner.class)
public class LoppresPlusieTest {

    @Rule
    public final FreshApp app = new FreshApp();

    /**
     * Searches the view tree depth first for a TextView whose text equals the string exactly. It
     * does no waiting, so the caller runs the main looper first.
     */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void buyingAnswersUnavailableAndLeavesTheAppUnpaid() {
        LoppresPlusie screen = Robolectric.buildActivity(LoppresPlusie.class).setup().get();
        screen.findViewById(R.id.remove_ads_buy).performClick();
        // Runs the work the click posted, so the message is on screen before the search.
        idleMainLooper();
        assertTrue(shows(screen.findViewById(android.R.id.content), screen.getString(R.string.remove_ads_unavailable)));
        SharedPreferences prefs = screen.getSharedPreferences("BiblePreferences", Context.MODE_PRIVATE);
        // Each key is read with its off value as default, so these asserts pass when a key is
        // absent or holds that value, and fail only if something stored a purchase.
        assertFalse(prefs.getBoolean("isPurchased", false));
        assertFalse(prefs.getBoolean("noBanner", false));
        assertEquals(0, prefs.getInt("removeAds", 0));
    }
}
