package bible.louis.segond.gratuit.hors.ligne.aupargouve;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.database.Cursor;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

import bible.louis.segond.gratuit.hors.ligne.FreshApp;
import bible.louis.segond.gratuit.hors.ligne.R;
import bible.louis.segond.gratuit.hors.ligne.petrieqxfye.TerriCroyez;

import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

/**
 * What the tests of the verse lists share: the data store as a screen finds it, a list screen
 * started and loaded, its rows, the verse menu of a row and the messages on screen.
 */
final class ListScreens {

    private ListScreens() {
    }

    /**
     * Copies the database from the assets as the first screen would, then opens it, so a test
     * can store favourites, notes and marks before it starts a screen.
     */
    static TerriCroyez store(Context context) {
        TerriCroyez store = TerriCroyez.getInstance(context);
        store.prepareDatabase();
        store.acquire();
        return store;
    }

    /**
     * Returns a stored column ("_id", "bis", "mark") of a verse, given by book number, chapter
     * and verse number.
     */
    static String verse(TerriCroyez store, int book, int chapter, int verse, String column) {
        Cursor cursor = store.getVerseCursor(book, chapter, verse);
        String value = cursor.getString(cursor.getColumnIndexOrThrow(column));
        cursor.close();
        return value;
    }

    /**
     * Starts a list screen and waits until its loader has handed the first cursor to the list.
     */
    static <T extends Activity> ActivityController<T> open(Class<T> screen) throws InterruptedException {
        ActivityController<T> controller = Robolectric.buildActivity(screen).setup();
        ListView list = controller.get().findViewById(R.id.winsenseZcyer);
        FreshApp.idleUntil(() -> cursor(list) != null);
        return controller;
    }

    static Cursor cursor(ListView list) {
        ListAdapter adapter = list.getAdapter();
        if (adapter instanceof HeaderViewListAdapter) {
            adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
        }
        return adapter == null ? null : ((CursorAdapter) adapter).getCursor();
    }

    /**
     * Returns the on-screen view of a cursor row; list position 0 is the header.
     */
    static View row(Activity screen, int cursorRow) {
        ListView list = screen.findViewById(R.id.winsenseZcyer);
        shadowOf(screen.getMainLooper()).idleFor(Duration.ofMillis(50));
        return list.getChildAt(cursorRow + 1 - list.getFirstVisiblePosition());
    }

    /**
     * Long-presses a row, as the list registers it for the verse menu, and picks the item with
     * the given id. Returns the item, or null when the menu does not show it.
     */
    static MenuItem choose(View row, int itemId) {
        row.performLongClick();
        idleMainLooper();
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        ListAdapter items = menu.getListView().getAdapter();
        for (int i = 0; i < items.getCount(); i++) {
            MenuItem item = (MenuItem) items.getItem(i);
            if (item.getItemId() == itemId) {
                shadowOf(menu).clickOnItem(i);
                idleMainLooper();
                return item;
            }
        }
        menu.dismiss();
        return null;
    }

    /**
     * Tells whether a text view on screen, such as a snackbar's, shows the string within four
     * seconds of the main looper's clock: a snackbar waits for the one before it to slide out. Real
     * time passes too, for a loader's answer from its own thread.
     */
    static boolean shows(Activity screen, int stringId) throws InterruptedException {
        for (int i = 0; i < 40; i++) {
            Thread.sleep(20);
            shadowOf(screen.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (shows(screen.getWindow().getDecorView(), screen.getString(stringId))) {
                return true;
            }
        }
        return false;
    }

    private static boolean shows(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (shows(group.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
