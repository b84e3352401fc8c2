package bible.louis.segond.gratuit.hors.ligne;

import com.android.volley.RequestQueue;

import org.junit.rules.ExternalResource;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import bible.louis.segond.gratuit.hors.ligne.petrieqxfye.TerriCroyez;
import bible.louis.segond.gratuit.hors.ligne.petrieqxfye.TransgrGemiro;
import bible.louis.segond.gratuit.hors.ligne.songesconditi.BackendRegistrar;
import bible.louis.segond.gratuit.hors.ligne.songesconditi.MessagingService;
import bible.louis.segond.gratuit.hors.ligne.songesconditi.NotificationHelper;

/**
 * Gives each test what a freshly installed app has in a new process: Robolectric makes a new
 * application per test but keeps static fields, and the database lives at a path relative to the
 * working directory. So the singletons that hold the last test's context are dropped and the copied
 * database is deleted, to be copied again from the assets. AsyncTasks run at once on the calling
 * thread, so the copy is done before the first screen queries.
 */
public class FreshApp extends ExternalResource {

    @Override
    protected void before() throws Exception {
        TerriCroyez store = (TerriCroyez) drop(TerriCroyez.class, "instance");
        if (store != null) {
            store.close();
        }
        stop(BackendRegistrar.class, "requestQueue");
        stop(TransgrGemiro.class, "queue");
        stop(NotificationHelper.class, "imageQueue");
        drop(EnvironRecure.class, "instance");
        drop(MessagingService.class, "instance");
        drop(NotificationHelper.class, "notificationManager");
        // The material library queues each snackbar behind the one it holds as shown, and one left
        // by the last test would never be dismissed.
        drop(Class.forName("com.google.android.material.snackbar.SnackbarManager"), "snackbarManager");
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        File[] files = new File("data/data/bible.louis.segond.gratuit.hors.ligne/databases").listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }

    private static void stop(Class<?> owner, String queueName) throws Exception {
        RequestQueue queue = (RequestQueue) drop(owner, queueName);
        if (queue != null) {
            queue.stop();
        }
    }

    private static Object drop(Class<?> owner, String name) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        Object value = field.get(null);
        field.set(null, null);
        return value;
    }

    /**
     * Runs the main looper until the condition holds or ten seconds pass, since loaders and Volley
     * work on their own threads and post their answers to the main thread.
     */
    public static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        ShadowLooper.idleMainLooper();
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
    }
}
