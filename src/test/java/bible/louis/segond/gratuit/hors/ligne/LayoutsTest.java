package bible.louis.segond.gratuit.hors.ligne;

import android.view.LayoutInflater;
import android.widget.FrameLayout;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Field;

import bible.louis.segond.gratuit.hors.ligne.aupargouve.LoppresPlusie;

import static org.junit.Assert.assertNotNull;

/**
 * Every layout of the app inflates in a screen of the app, including those that only an ad, a
 * dialog or a notification shows.
 */
@RunWith(RobolectricTestRunner.class)
public class LayoutsTest {

    @Rule
    public final FreshApp app = new FreshApp();

    @Test
    public void everyLayoutInflates() throws IllegalAccessException {
        LoppresPlusie screen = Robolectric.setupActivity(LoppresPlusie.class);
        LayoutInflater inflater = LayoutInflater.from(screen);
        // R.layout also holds the libraries' layouts: only the app's own are checked.
        File own = new File(System.getProperty("basedir"), "src/main/res/layout");
        for (Field layout : R.layout.class.getFields()) {
            if (!new File(own, layout.getName() + ".xml").exists()) {
                continue;
            }
            assertNotNull(layout.getName(), inflater.inflate(layout.getInt(null), new FrameLayout(screen), false));
        }
    }
}
