package bible.louis.segond.gratuit.hors.ligne.aupargouve;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSettings;

import bible.louis.segond.gratuit.hors.ligne.FreshApp;
import bible.louis.segond.gratuit.hors.ligne.HomeActivity;
import bible.louis.segond.gratuit.hors.ligne.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DouleTemeritTest {

    @Rule
    public final FreshApp app = new FreshApp();

    private static Intent launch(Intent intent) {
        Activity splash = Robolectric.buildActivity(DouleTemerit.class, intent).setup().get();
        assertTrue(splash.isFinishing());
        return shadowOf(splash).getNextStartedActivity();
    }

    @Test
    public void launchOpensTheIntroWhilePermissionsAreMissingElseHome() {
        Intent intro = launch(null);
        assertEquals(QuaraComman.class.getName(), intro.getComponent().getClassName());
        assertFalse(intro.getBooleanExtra("Perm_Location", true));
        assertFalse(intro.getBooleanExtra("Is_Xiaomi", true));

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_PHONE_STATE);
        assertEquals(QuaraComman.class.getName(), launch(null).getComponent().getClassName());
        ShadowSettings.setCanDrawOverlays(true);
        Intent home = launch(null);
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertEquals("Splash", home.getStringExtra("iqmoayJourne"));

        // A push without a link opens the app like its icon.
        Intent push = new Intent(RuntimeEnvironment.getApplication(), DouleTemerit.class).putExtra("extranptificationmsg", "Bonjour");
        assertEquals(HomeActivity.class.getName(), launch(push).getComponent().getClassName());
    }

    @Test
    public void notificationTapsReachTheVerseAndTheReader() {
        Intent tap = new Intent(RuntimeEnvironment.getApplication(), DouleTemerit.class)
                .putExtra("Action", "Daily").putExtra("ChapQuant", 21).putExtra("v_text", "Car Dieu a tant aimé le monde")
                .putExtra("b_name", "Jean").putExtra("v_number", 16).putExtra("c_number", 3).putExtra("b_id", 43)
                .putExtra("imgBg", 0).putExtra("iqmoayJourne", "Daily");
        Intent verse = launch(tap);
        assertEquals(IsaacLamert.class.getName(), verse.getComponent().getClassName());
        assertEquals(16, verse.getIntExtra("v_number", 0));
        assertEquals(43, verse.getIntExtra("b_id", 0));
        assertEquals("Daily", verse.getStringExtra("iqmoayJourne"));
        IsaacLamert screen = Robolectric.buildActivity(IsaacLamert.class, verse).setup().get();
        assertTrue(((TextView) screen.findViewById(R.id.ulouvragBenaja)).getText().toString().contains("Car Dieu a tant aimé"));

        Intent remind = new Intent(RuntimeEnvironment.getApplication(), DouleTemerit.class)
                .putExtra("Action", "Remember").putExtra("Book", 19).putExtra("Chap", 23).putExtra("ChapQuant", 23)
                .putExtra("BookName", "Psaumes").putExtra("iqmoayJourne", "Remember");
        Intent reader = launch(remind);
        assertEquals(GraisseLarche.class.getName(), reader.getComponent().getClassName());
        assertEquals(19, reader.getIntExtra("Book", 0));
        assertEquals(23, reader.getIntExtra("Chap", 0));
        assertEquals("Remember", reader.getStringExtra("iqmoayJourne"));
    }
}
