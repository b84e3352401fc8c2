package bible.louis.segond.gratuit.hors.ligne;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.widget.Button;
import android.widget.GridView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import bible.louis.segond.gratuit.hors.ligne.aupargouve.DouleTemerit;
import bible.louis.segond.gratuit.hors.ligne.aupargouve.QuaraComman;

import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

/**
 * Starts the app from its launcher as a user would, walks through the intro if it shows, and
 * prints the screens reached and the book names of the home screen. Run it with the README's start
 * command; surefire's default patterns leave it out of the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Rule
    public final FreshApp app = new FreshApp();

    @Test
    public void start() throws InterruptedException {
        Activity screen = Robolectric.setupActivity(DouleTemerit.class);
        System.out.println("Screen: " + screen.getClass().getSimpleName());
        Intent next = shadowOf(screen).getNextStartedActivity();
        while (next != null && next.getComponent() != null) {
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(activityClass(next), next).setup();
            screen = controller.get();
            idleMainLooper();
            System.out.println("Screen: " + screen.getClass().getSimpleName());
            if (screen instanceof QuaraComman) {
                // The intro's button turns its pages, then leaves for the home screen.
                Button button = screen.findViewById(R.id.button);
                for (int i = 0; i < 8 && shadowOf(screen).peekNextStartedActivity() == null; i++) {
                    button.performClick();
                    idleMainLooper();
                }
            }
            next = shadowOf(screen).getNextStartedActivity();
        }
        GridView grid = screen.findViewById(R.id.oquontPoseron);
        FreshApp.idleUntil(() -> grid.getCount() > 0);
        for (int i = 0; i < grid.getCount(); i++) {
            Cursor book = (Cursor) grid.getItemAtPosition(i);
            System.out.println(book.getString(book.getColumnIndexOrThrow("nombre")));
        }
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
