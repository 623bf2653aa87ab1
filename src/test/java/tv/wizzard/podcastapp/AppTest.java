package tv.wizzard.podcastapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import stubs.BackendStub;
import tv.wizzard.podcastapp.Managers.DownloadsManager;
import tv.wizzard.podcastapp.Network.BackendService;

/**
 * Base of the tests: runs the backend stand-in at backend_url (with the test data that a test
 * names) and does the host's part: the services that the app started and the main thread's queue.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    private HttpServer mBackend;

    @Before
    public void startBackend() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        mBackend = BackendStub.start(8765, "stubs/backend.properties");
    }

    /** Restarts the backend stand-in with the test data file laid over its own data. */
    void useTestData(String testData) throws Exception {
        mBackend.stop(0);
        mBackend = BackendStub.start(8765, "stubs/backend.properties", testData);
    }

    @After
    public void stopBackend() throws Exception {
        mBackend.stop(0);
        // The manager outlives the test's views; drop it with them
        java.lang.reflect.Field manager = DownloadsManager.class.getDeclaredField("sDownloadsManager");
        manager.setAccessible(true);
        manager.set(null, null);
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Runs the BackendService start that the app asked for last, as the system would. */
    static void runStartedBackendService() {
        Intent intent = null;
        for (Intent next; (next = shadowOf(app()).getNextStartedService()) != null; ) {
            intent = next;
        }
        if (intent == null || !intent.getComponent().getClassName().equals(BackendService.class.getName())) {
            throw new AssertionError("BackendService was not started");
        }
        Robolectric.buildIntentService(BackendService.class, intent).create().handleIntent();
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main thread until the condition holds, for work done on other threads. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            // Moves the clock too, which delayed messages of other threads' loopers wait on
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        if (!condition.getAsBoolean()) {
            throw new AssertionError("Timed out");
        }
    }

    static String latestDialogTitle() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null ? null : shadowOf(dialog).getTitle().toString();
    }
}
