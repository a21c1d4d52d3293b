package cz.gartelix.ltecellinfo;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import cz.talsator.massdkandroid.HamburgerMenu;
import retrofit2.Retrofit;
import vendorapi.ApiServer;

/** Starts the API stand-in for a test class and waits for work that other threads hand back. */
public final class TestSupport {

    private TestSupport() {
    }

    /**
     * Call from @BeforeClass, so that App finds the server when it initializes the SDK. Retrofit
     * hands its callbacks to the main thread, as on a device, only on its Android platform, which
     * it picks by the VM's name once per class loader.
     */
    public static ApiServer startServer() throws IOException {
        String vmName = System.getProperty("java.vm.name");
        System.setProperty("java.vm.name", "Dalvik");
        try {
            new Retrofit.Builder();
        } finally {
            System.setProperty("java.vm.name", vmName);
        }
        ApiServer server = ApiServer.start();
        HamburgerMenu.baseUrl = server.baseUrl();
        return server;
    }

    /** Runs the main looper until the condition holds, or fails after ten seconds. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.nanoTime() + 10_000_000_000L;
        while (System.nanoTime() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        fail("Condition not met within ten seconds");
    }
}
