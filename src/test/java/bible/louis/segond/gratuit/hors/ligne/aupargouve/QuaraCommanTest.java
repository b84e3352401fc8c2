/*
 * Robolectric tests of the QuaraComman intro pager, whose pages are chosen from the intro_titles
 * array by what the launch intent says is already granted. The helpers move the ViewPager to a
 * page, run the main looper and find that page's fragment by its "android:switcher:" tag, so its
 * views exist before they are read. The tests check which titles appear, what each page's button
 * asks for, how the next button leads to HomeActivity, and the Xiaomi page that the DouleTemerit
 * launcher flags.
 */
package bible.louis.segond.gratuit.hors.ligne.aupargouve;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import bible.louis.segond.gratuit.hors.ligne.FreshApp;
import bible.louis.segond.gratuit.hors.ligne.HomeActivity;
import bible.louis.segond.gratuit.hors.ligne.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

@RunWith(RobolectricTestRunner.class)
public class QuaraCommanTest {

    @Rule
    public final FreshApp app = new FreshApp();

    private static QuaraComman intro(Intent intent) {
        return Robolectric.buildActivity(QuaraComman.class, intent).setup().get();
    }

    private static View page(QuaraComman intro, int position) {
        ViewPager pager = intro.findViewById(R.id.erejouisDominer);
        pager.setCurrentItem(position);
        idleMainLooper();
        // Setting the item and running the looper make the pager create that page's fragment;
        // requireView throws if it has none.
        return intro.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.erejouisDominer + ":" + position).requireView();
    }

    private static List<String> titles(QuaraComman intro) {
        List<String> titles = new ArrayList<>();
        // The count comes from the adapter, so only the pages included for this launch are read.
        int count = ((ViewPager) intro.findViewById(R.id.erejouisDominer)).getAdapter().getCount();
        for (int i = 0; i < count; i++) {
            titles.add(((TextView) page(intro, i).findViewById(R.id.intro_title)).getText().toString());
        }
        return titles;
    }

    @Test
    public void pagesAskForTheMissingPermissionsThenLeadHome() {
        QuaraComman intro = intro(null);
        String[] all = intro.getResources().getStringArray(R.array.intro_titles);
        // With no extras, titles 4 and 5 are left out, which leaves titles 0, 1, 2, 3 and 6 on
        // five pages.
        assertEquals(Arrays.asList(all[0], all[1], all[2], all[3], all[6]), titles(intro));

        page(intro, 1).findViewById(R.id.intro_button).performClick();
        // The button on page 1 asks for coarse location.
        assertEquals(Manifest.permission.ACCESS_COARSE_LOCATION, shadowOf(intro).getLastRequestedPermission().requestedPermissions[0]);
        page(intro, 3).findViewById(R.id.intro_button).performClick();
        Intent overlay = shadowOf(intro).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, overlay.getAction());
        // The button on page 3 opens the overlay setting for this package.
        assertEquals("package:" + intro.getPackageName(), overlay.getDataString());

        Button next = intro.findViewById(R.id.button);
        // The pager starts on page 0, so four clicks reach position 4, the last of the five pages,
        // where the button shows zquatreFort.
        page(intro, 0);
        for (int i = 0; i < 4; i++) {
            next.performClick();
            idleMainLooper();
        }
        assertEquals(intro.getString(R.string.zquatreFort), next.getText().toString());
        next.performClick();
        Intent home = shadowOf(intro).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        // Home gets the string origin "IntroActivity".
        assertEquals("IntroActivity", home.getStringExtra("iqmoayJourne"));
        assertTrue(intro.isFinishing());

        Intent granted = new Intent().putExtra("Perm_Location", true).putExtra("Perm_State", true);
        // With Perm_Location and Perm_State set, titles 1 and 2 drop out, leaving 0, 3 and 6.
        assertEquals(Arrays.asList(all[0], all[3], all[6]), titles(intro(granted)));
    }

    @Test
    public void xiaomiPageIsShownUntilItsSettingsWereOpened() {
        // Build.MANUFACTURER is set by reflection so the device reports Xiaomi. Location, phone
        // state and overlay are all granted, so their pages drop out.
        ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", "Xiaomi");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_PHONE_STATE);
        ShadowSettings.setCanDrawOverlays(true);
        // The intent DouleTemerit starts is passed to the intro as its launch intent, and it
        // carries Is_Xiaomi.
        Intent launch = shadowOf(Robolectric.buildActivity(DouleTemerit.class).setup().get()).getNextStartedActivity();
        assertTrue(launch.getBooleanExtra("Is_Xiaomi", false));

        QuaraComman intro = intro(launch);
        String[] all = intro.getResources().getStringArray(R.array.intro_titles);
        // Only titles 0, 5 and 6 remain.
        assertEquals(Arrays.asList(all[0], all[5], all[6]), titles(intro));
        page(intro, 1).findViewById(R.id.intro_button).performClick();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(intro).getNextStartedActivity().getAction());
        // Opening the app settings stores Perm_Xiaomi as true.
        assertTrue(intro.getSharedPreferences("BiblePreferences", Context.MODE_PRIVATE).getBoolean("Perm_Xiaomi", false));

        // With Perm_Xiaomi stored, a new DouleTemerit start skips the intro and starts
        // HomeActivity.
        Intent home = shadowOf(Robolectric.buildActivity(DouleTemerit.class).setup().get()).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
    }
}
