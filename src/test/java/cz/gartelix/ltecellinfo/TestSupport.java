/*
 * Test base that starts an ApiServer before each test class, points HamburgerMenu.baseUrl at it,
 * and closes it after the class. waitFor runs the main looper until a condition holds. call turns
 * one callback-based RestClient request into a blocking result. logIn uses call twice, to register
 * a new account and then log into it.
 */
package cz.gartelix.ltecellinfo;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.AfterClass;
import org.junit.BeforeClass;

import android.content.Context;

import java.io.IOException;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import cz.talsator.massdkandroid.HamburgerMenu;
import cz.talsator.massdkandroid.Rest.CallResult;
import cz.talsator.massdkandroid.RestClient;
import retrofit2.Retrofit;
import vendorapi.ApiServer;

/**
 * Base of the tests that talk to the API stand-in: it runs for each test class, started before
 * App initializes the SDK. Also waits for work that other threads hand back.
 */
public abstract class TestSupport {

    protected static ApiServer server;

    /**
     * Retrofit hands its callbacks to the main thread, as on a device, only on its Android
     * platform, which it picks by the VM's name once per class loader.
     */
    @BeforeClass
    public static void startServer() throws IOException {
        String vmName = System.getProperty("java.vm.name");
        // The VM name reads Dalvik only while one Retrofit.Builder is made. The real name is
        // restored in finally, so nothing later sees the change, even if the builder throws.
        System.setProperty("java.vm.name", "Dalvik");
        try {
            new Retrofit.Builder();
        } finally {
            System.setProperty("java.vm.name", vmName);
        }
        server = ApiServer.start();
        // Set before any activity builds its menu, so every SDK request in the class goes to this
        // server.
        HamburgerMenu.baseUrl = server.baseUrl();
    }

    @AfterClass
    public static void stopServer() {
        server.close();
    }

    /** Runs the main looper until the condition holds, or fails after ten seconds. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.nanoTime() + 10_000_000_000L;
        while (System.nanoTime() < end) {
            // Idling first lets main-thread callbacks run before each check. The 20 ms sleep gives
            // other threads time to post more. The deadline is 10 000 000 000 ns from the start.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // Restores the interrupt flag and keeps polling until the deadline.
                Thread.currentThread().interrupt();
            }
        }
        fail("Condition not met within ten seconds");
    }

    /** Waits for the outcome of one RestClient call. */
    public static CallResult call(Consumer<RestClient.Callback2> request) throws Exception {
        CompletableFuture<CallResult> result = new CompletableFuture<>();
        request.accept(result::complete);
        // Blocks up to 10 s. A callback that never fires ends in a TimeoutException.
        return result.get(10, TimeUnit.SECONDS);
    }

    /** Registers a new account at the API stand-in and logs in, which saves its token. */
    public static void logIn(Context context) throws Exception {
        RestClient restClient = HamburgerMenu.createRestApi(context);
        // A random UUID login makes each account new, so registration never hits an existing
        // login.
        String login = UUID.randomUUID() + "@example.com";
        call(callback -> restClient.register(login, login, "secret1", "Tester", callback));
        call(callback -> restClient.login(login, "secret1", true, callback));
    }
}
