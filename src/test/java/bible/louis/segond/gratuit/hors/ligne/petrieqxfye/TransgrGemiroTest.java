/*
 * Checks that launching DouleTemerit asks the local BackendServer for its list of images and
 * downloads each listed image not yet kept as an app-private file img_N.nomedia. An image already
 * stored must keep its bytes. The test seeds one file, starts the server with
 * MessagingServiceTest.startBackend, builds the activity and waits for the missing file to appear.
 */
package bible.louis.segond.gratuit.hors.ligne.petrieqxfye;

import android.app.Application;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import backend.BackendServer;
import bible.louis.segond.gratuit.hors.ligne.FreshApp;
import bible.louis.segond.gratuit.hors.ligne.aupargouve.DouleTemerit;
import bible.louis.segond.gratuit.hors.ligne.songesconditi.MessagingServiceTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The launch pre-fetches the background images the backend lists.
 */
@RunWith(RobolectricTestRunner.class)
public class TransgrGemiroTest {

    @Rule
    public final FreshApp app = new FreshApp();

    @Test
    public void launchDownloadsListedImagesNotYetStored() throws Exception {
        Application context = RuntimeEnvironment.getApplication();
        // img_4 is already stored; the server lists 4 and 7.
        try (OutputStream out = context.openFileOutput("img_4.nomedia", 0)) {
            out.write("stored".getBytes(StandardCharsets.UTF_8));
        }
        File downloaded = context.getFileStreamPath("img_7.nomedia");
        BackendServer server = MessagingServiceTest.startBackend();
        try {
            Robolectric.buildActivity(DouleTemerit.class).setup();
            // Waits until the file appears, since the download finishes after setup returns.
            FreshApp.idleUntil(downloaded::exists);
            // The list request is a POST to /push/img/ whose body carries from= and the package
            // name.
            assertTrue(server.received().stream().anyMatch(request -> request.path().equals("/push/img/")
                    && request.body().contains("from=" + context.getPackageName())));
        } finally {
            // Stopped in finally so port 8917 is freed for the next test even when an assertion
            // fails.
            server.stop();
        }
        assertTrue(downloaded.length() > 0);
        assertEquals("stored", new String(Files.readAllBytes(context.getFileStreamPath("img_4.nomedia").toPath()), StandardCharsets.UTF_8));
    }
}
