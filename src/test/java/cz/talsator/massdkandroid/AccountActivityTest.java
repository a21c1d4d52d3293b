/*
 * Robolectric tests of the account screen, which shows a chooser, a login form or a register form
 * as the fragment in the content view, depending on how it is started. The drawer's Log in and
 * Register rows start it through intentFromMenu, while start builds it from any intent. The tests
 * cover the register form's checks in a fixed order, login against the server, and Google and
 * Facebook results fed through onActivityResult. They also cover forms destroyed while their
 * request is still pending. In the assertions, result code 1 follows a registration and 2 a login.
 */
package cz.talsator.massdkandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import cz.gartelix.ltecellinfo.MainActivity;
import cz.gartelix.ltecellinfo.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class AccountActivityTest extends TestSupport {


    @Test
    public void chooserAndMenuItemsOpenTheMatchingForm() {
        AccountActivity chooser = start(new Intent(RuntimeEnvironment.getApplication(), AccountActivity.class));
        assertTrue(form(chooser) instanceof SignOrRegisterFragment);
        chooser.findViewById(R.id.sign_in).performClick();
        // Fragment commits run later, so pending transactions are executed before the fragment is
        // read.
        chooser.getSupportFragmentManager().executePendingTransactions();
        assertTrue(form(chooser) instanceof LoginFragment);
        // Popping returns to the chooser, which works only because the login fragment was put on
        // the back stack.
        chooser.getSupportFragmentManager().popBackStackImmediate();
        chooser.findViewById(R.id.register).performClick();
        chooser.getSupportFragmentManager().executePendingTransactions();
        assertTrue(form(chooser) instanceof RegisterFragment);

        // The drawer rows open the account screen directly on the matching form, skipping the
        // chooser.
        assertTrue(form(fromMenu("Log in")) instanceof LoginFragment);
        assertTrue(form(fromMenu("Register")) instanceof RegisterFragment);
    }

    @Test
    public void registerFormChecksLengthMatchEmailAndNameInOrder() {
        AccountActivity activity = fromMenu("Register");
        type(activity, R.id.password1, "12345");
        type(activity, R.id.password2, "12346");
        type(activity, R.id.email, "not-an-email");
        View register = activity.findViewById(R.id.register);
        // Only the first failing check shows an error: the short password is reported, and the
        // mismatch on password2 is not reported yet.
        register.performClick();
        assertEquals("The password needs at least 6 characters.", error(activity, R.id.password1));
        assertNull(error(activity, R.id.password2));

        // Each fix moves the error to the next check: first the match, then the e-mail, then the
        // name.
        type(activity, R.id.password1, "123456");
        register.performClick();
        assertEquals("The passwords do not match.", error(activity, R.id.password2));
        type(activity, R.id.password2, "123456");
        register.performClick();
        assertEquals("Enter a valid e-mail address.", error(activity, R.id.email));
        type(activity, R.id.email, "new@example.com");
        register.performClick();
        assertEquals("Please enter a valid name", error(activity, R.id.name));

        type(activity, R.id.name, "New User");
        register.performClick();
        // Finishing happens after the server answers, so the test polls. Result code 1 carries the
        // typed login and password back to the caller.
        TestSupport.waitFor(activity::isFinishing);
        assertEquals(1, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals("new@example.com", result.getStringExtra(activity.getString(R.string.sp_user_login)));
        assertEquals("123456", result.getStringExtra(activity.getString(R.string.sp_user_password)));
    }

    @Test
    public void loginFormChecksTheEmailThenLogsInAtTheServer() throws Exception {
        RestClient restClient = HamburgerMenu.createRestApi(RuntimeEnvironment.getApplication());
        // The account is created at the server first, so that the right password can succeed
        // later.
        TestSupport.call(callback -> restClient.register("user@example.com", "user@example.com", "secret1", "User", callback));
        AccountActivity activity = fromMenu("Log in");
        View signIn = activity.findViewById(R.id.sign_in);
        type(activity, R.id.email, "user@");
        // An address without a domain is rejected with the e-mail error.
        signIn.performClick();
        assertEquals("Enter a valid e-mail address.", error(activity, R.id.email));

        type(activity, R.id.email, "user@example.com");
        type(activity, R.id.password, "wrong12");
        signIn.performClick();
        // A wrong password comes back from the server as a toast and leaves the form open.
        TestSupport.waitFor(() -> "Wrong login or password.".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(activity.isFinishing());

        type(activity, R.id.password, "secret1");
        signIn.performClick();
        assertLoggedIn(activity);
    }

    @Test
    public void googleAndFacebookTokensLogInThroughTheServer() {
        AccountActivity google = fromMenu("Log in");
        // Request code 4546 with email and idToken extras is handled as a Google sign-in result,
        // which must end with a stored access token.
        shadowOf(google).callOnActivityResult(4546, Activity.RESULT_OK,
                new Intent().putExtra("email", "person@example.com").putExtra("idToken", "google-id-token"));
        assertLoggedIn(google);

        // Clearing the saved token makes the check below prove that the Facebook login stored a
        // new token of its own.
        MassUtils.saveString(google, google.getString(R.string.sp_access_token), "");
        AccountActivity facebook = fromMenu("Register");
        // Request code 64206 with an access_token extra goes through the same server login.
        shadowOf(facebook).callOnActivityResult(64206, Activity.RESULT_OK,
                new Intent().putExtra("access_token", "facebook-access-token"));
        assertLoggedIn(facebook);
    }

    @Test
    public void formsLeftBeforeTheServerAnswersLetTheAnswerGo() throws Exception {
        Intent login = intentFromMenu("Log in");
        Intent register = intentFromMenu("Register");
        List<Throwable> crashes = new CopyOnWriteArrayList<>();
        // The default handler is replaced so that an exception thrown on a background thread after
        // a form is gone gets collected instead of lost. The original handler is put back in
        // finally.
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        // Port 0 lets the system pick a free loopback port. The 10-second timeout keeps accept
        // from blocking forever if no request comes.
        try (ServerSocket slowServer = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            slowServer.setSoTimeout(10_000);
            // The static base URL points at the slow server before the forms are built. It is
            // restored in finally because other tests share it.
            HamburgerMenu.baseUrl = "http://127.0.0.1:" + slowServer.getLocalPort() + "/";
            ActivityController<AccountActivity> loginForm = Robolectric.buildActivity(AccountActivity.class, login).setup();
            type(loginForm.get(), R.id.email, "user@example.com");
            type(loginForm.get(), R.id.password, "secret1");
            loginForm.get().findViewById(R.id.sign_in).performClick();
            failAfterLeaving(slowServer, loginForm);

            ActivityController<AccountActivity> registerForm = Robolectric.buildActivity(AccountActivity.class, register).setup();
            type(registerForm.get(), R.id.password1, "secret1");
            type(registerForm.get(), R.id.password2, "secret1");
            type(registerForm.get(), R.id.email, "new@example.com");
            type(registerForm.get(), R.id.name, "New User");
            registerForm.get().findViewById(R.id.register).performClick();
            failAfterLeaving(slowServer, registerForm);
        } finally {
            HamburgerMenu.baseUrl = server.baseUrl();
            Thread.setDefaultUncaughtExceptionHandler(handler);
        }
        // A callback that touched a destroyed form and threw would have been collected here.
        assertEquals(Collections.emptyList(), crashes);
    }

    /** Closes the form while its request waits at the server, then drops the connection unanswered. */
    private static void failAfterLeaving(ServerSocket slowServer, ActivityController<AccountActivity> form) throws Exception {
        // accept returns once the request has arrived. The form is destroyed while the request
        // waits, and closing the socket then fails the call without an answer.
        try (Socket request = slowServer.accept()) {
            form.pause().stop().destroy();
        }
        // OkHttp names the thread of a call after its URL until the call's callback has returned.
        String call = ":" + slowServer.getLocalPort() + "/";
        // Polling until no such thread remains means the failure callback has finished before the
        // next form is built or the crashes are checked.
        TestSupport.waitFor(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getName().contains(call)));
    }

    /**
     * Every login route must leave result code 2 and a non-empty saved access token.
     */
    private static void assertLoggedIn(AccountActivity activity) {
        TestSupport.waitFor(activity::isFinishing);
        assertEquals(2, shadowOf(activity).getResultCode());
        assertFalse(MassUtils.loadString(activity, activity.getString(R.string.sp_access_token)).isEmpty());
    }

    private static AccountActivity fromMenu(String item) {
        return start(intentFromMenu(item));
    }

    /**
     * Each lookup builds a fresh main screen and returns the intent its row started, so the
     * account screen gets the drawer's extras.
     */
    private static Intent intentFromMenu(String item) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewGroup items = main.findViewById(R.id.hamburger_menu_linearLayout);
        items.getChildAt(HamburgerMenuTest.texts(items).indexOf(item)).performClick();
        return shadowOf(main).getNextStartedActivity();
    }

    private static AccountActivity start(Intent intent) {
        return Robolectric.buildActivity(AccountActivity.class, intent).setup().get();
    }

    /**
     * The forms are placed in android.R.id.content, so the fragment found there is the one on
     * screen.
     */
    private static Fragment form(AccountActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    private static void type(Activity activity, int field, String text) {
        ((EditText) activity.findViewById(field)).setText(text);
    }

    /**
     * The field's grandparent is taken as its TextInputLayout, which holds the error text; null
     * means no error is set.
     */
    private static String error(Activity activity, int field) {
        CharSequence error = ((TextInputLayout) activity.findViewById(field).getParent().getParent()).getError();
        return error == null ? null : error.toString();
    }
}
