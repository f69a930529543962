package com.prisavan;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.prisavan.bean.Account;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;
import java.util.function.Supplier;

import app.common.Crypto;

import stubserver.StubServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the app's tests: the stand-in server runs for each test class and the app points at it;
 * await() drives the main looper until the app has done what a test waits for.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /**
     * The account's user and plain password; login() encrypts the password before posting it.
     */
    protected static final String USER = "13800138000";
    protected static final String PASSWORD = "abc12345";
    protected static StubServer server;

    @BeforeClass
    public static void startServer() {
        // Port 0 rather than a fixed one: every address the tests use is read back through
        // server.url(), so nothing depends on the number.
        server = StubServer.start(0);
    }

    @AfterClass
    public static void stopServer() {
        // Stopped once per class, so each test class talks to a server of its own.
        server.stop();
    }

    @Before
    public void pointAppAtServer() {
        // Set before every test so both URLs name this class's server, whichever one a request is
        // built on.
        App.baseUrl = App.serverUrl = server.url();
    }

    /** Runs the main looper until the supplier gives a non-null, non-false value, and returns it. */
    protected static <T> T await(Supplier<T> condition) {
        // A 15 s ceiling, so a condition that never comes true fails the test instead of hanging
        // the run.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            // Runs whatever the app has posted to the main thread so far, such as its handling of
            // a server answer; the condition is read only after that.
            shadowOf(Looper.getMainLooper()).idle();
            T value = condition.get();
            // Boolean.FALSE counts as not yet, so a boolean check can be awaited like a lookup.
            // Any other non-null value ends the wait, even an empty string or 0.
            if (value != null && !Boolean.FALSE.equals(value)) {
                return value;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting");
            }
            try {
                // The 10 ms pause between polls gives the app's background work time to post its
                // results.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The newest shown dialog that holds the view, whichever other dialogs the page's answers open after it. */
    protected static Dialog awaitDialog(int viewId) {
        return await(() -> {
            java.util.List<Dialog> shown = ShadowDialog.getShownDialogs();
            // Newest first, and only dialogs still showing, so a dismissed dialog holding the same
            // view is passed over.
            for (int i = shown.size() - 1; i >= 0; i--) {
                if (shown.get(i).isShowing() && shown.get(i).findViewById(viewId) != null) {
                    return shown.get(i);
                }
            }
            return null;
        });
    }

    /** The next activity that the given one starts, once it starts one. */
    protected static Intent awaitStarted(Activity activity) {
        // getNextStartedActivity takes the intent off Robolectric's queue, so the next call waits
        // for a later start.
        return await(() -> shadowOf(activity).getNextStartedActivity());
    }

    /** Posts a form to the server, as the app does, and returns the body. */
    protected static String post(String path, String... keyValues) {
        try {
            StringBuilder form = new StringBuilder();
            // Arguments alternate key and value; an odd count throws and fails the test. Only
            // values are URL-encoded, e.g. ("a", "b c") gives "a=b+c".
            for (int i = 0; i < keyValues.length; i += 2) {
                form.append(i > 0 ? "&" : "").append(keyValues[i]).append('=')
                        .append(URLEncoder.encode(keyValues[i + 1], "UTF-8"));
            }
            HttpURLConnection connection = (HttpURLConnection) new URL(server.url() + path).openConnection();
            // Output enabled makes HttpURLConnection send a POST.
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(form.toString().getBytes(StandardCharsets.UTF_8));
            }
            try (InputStream in = connection.getInputStream()) {
                // With "\\A" as delimiter the whole body is one token; an empty body throws and
                // fails the test.
                return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
            }
        } catch (Exception e) {
            // An error status makes getInputStream throw, so it fails the test here as well.
            throw new AssertionError(e);
        }
    }

    /** Logs the user in on the server and makes the account the app's current user. */
    protected static Account login() {
        try {
            String body = post("/userInfo/applogin", "user", USER, "pwd", Crypto.encrypt(PASSWORD, "KEY_PLACEHOLDER"));
            Account account = new Gson().fromJson(body, Account.class);
            // From here the app sends the session and uid of this account; tests read the same
            // values back from the returned Account.
            App.saveAccount(RuntimeEnvironment.getApplication(), account);
            return account;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The text of the latest toast (CustomToast shows its text in its own view). */
    protected static String latestToast() {
        Toast toast = ShadowToast.getLatestToast();
        // Null until some toast has been shown; the toast's view must contain R.id.toast_tv.
        return toast == null ? null : ((TextView) toast.getView().findViewById(R.id.toast_tv)).getText().toString();
    }
}
