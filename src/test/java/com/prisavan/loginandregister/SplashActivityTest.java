/*
 * Tests how SplashActivity decides where the app goes at launch. Online, the routes checked here
 * pass through AdvertisementOneActivity, with "act" set to "login" or "main" and any ad in
 * "banner". The inputs are the default shared preferences (login state, saved user and password,
 * session id, account, category), the network on the ConnectivityManager's shadow, and
 * App.baseUrl. Some tests point baseUrl at a local port that never answers or is closed. Without a
 * network or a reachable server, the splash offers offline mode in a dialog: OK opens MainActivity
 * with "offlineTag", and cancel kills the process.
 */
package com.prisavan.loginandregister;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.EditText;

import com.google.gson.Gson;
import com.prisavan.App;
import com.prisavan.AppTest;
import com.prisavan.R;
import com.prisavan.activities.MainActivity;
import com.prisavan.bean.ADMData;
import com.prisavan.bean.Account;
import com.prisavan.bean.HomeSelectCourse;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;

import java.net.ServerSocket;
import java.net.Socket;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SplashActivityTest extends AppTest {
    /**
     * Tests fill these preferences before launch and read back what the splash saved.
     */
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

    private Intent launchAndAwaitRoute() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The route comes only after the splash's server calls, so it is awaited.
        Intent next = awaitStarted(splash);
        assertEquals(AdvertisementOneActivity.class.getName(), next.getComponent().getClassName());
        return next;
    }

    @Test
    public void withoutASavedLoginRoutesToLogin() {
        assertEquals("login", launchAndAwaitRoute().getStringExtra("act"));
    }

    /** Through the ad screen to the login screen that a route leads to. */
    private static ChooseLoginModeActivity loginScreen(Intent route) {
        AdvertisementOneActivity ad = Robolectric.buildActivity(AdvertisementOneActivity.class, route).setup().get();
        // The ad screen gets no banner here, so it starts the login screen at once.
        return Robolectric.buildActivity(ChooseLoginModeActivity.class, shadowOf(ad).getNextStartedActivity()).setup().get();
    }

    /** Logs in on the login screen that a route leads to and returns the splash's next route. */
    private Intent logInOn(Intent route, String password) {
        ChooseLoginModeActivity login = loginScreen(route);
        ((EditText) login.findViewById(R.id.login_phone_et)).setText(USER);
        ((EditText) login.findViewById(R.id.login_pwd_et)).setText(password);
        login.findViewById(R.id.login_btn).performClick();
        // The login screen starts a new splash; that splash's route is returned.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
        return awaitStarted(splash);
    }

    @Test
    public void aNewUserLogsInOnTheLoginScreenAfterAWrongPasswordIsAnswered() {
        // A wrong password sends the user back to the login route, with the server's message shown
        // as a toast.
        Intent route = logInOn(launchAndAwaitRoute(), "wrong");
        assertEquals("用户名或密码错误", latestToast());
        assertEquals("login", route.getStringExtra("act"));

        // back on the login screen the user is not logged in: an offline start goes to the login screen
        loginScreen(route);
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network is kept so it can be put back before logging in again.
        android.net.NetworkInfo network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        SplashActivity offline = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // With no network the splash shows its dialog; a user who is not logged in is sent to the
        // login screen, not the main one.
        awaitDialog(R.id.dialog_ok).findViewById(R.id.dialog_ok).performClick();
        assertEquals(ChooseLoginModeActivity.class.getName(), shadowOf(offline).getNextStartedActivity().getComponent().getClassName());

        shadowOf(cm).setActiveNetworkInfo(network);
        assertEquals("main", logInOn(route, PASSWORD).getStringExtra("act"));
    }

    @Test
    public void savedPasswordLogsInLoadsProfileAndCoursesThenRoutesToMain() {
        // With a saved user and password the splash logs in by itself, saves the session, loads
        // the nickname and stores the category it routes with.
        prefs.edit().putBoolean("login_state", true).putString("account_user", USER).putString("account_pwd", PASSWORD).apply();
        Intent next = launchAndAwaitRoute();
        assertEquals("main", next.getStringExtra("act"));
        HomeSelectCourse course = (HomeSelectCourse) next.getSerializableExtra("homeSelectCourse");
        assertEquals(1016, course.getCategoryId());
        assertEquals(4, course.getCourseList().size());
        assertNotNull(prefs.getString("sessionid", null));
        // The nickname may arrive after the route, so it is awaited.
        assertEquals("小王同学", await(() -> App.getUser(RuntimeEnvironment.getApplication()).getNickname()));
        assertEquals(1016, new Gson().fromJson(prefs.getString("App_category", null), HomeSelectCourse.class).getCategoryId());
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() {
        prefs.edit().putBoolean("login_state", true).putString("account_user", USER).putString("account_pwd", "wrong").apply();
        assertEquals("login", launchAndAwaitRoute().getStringExtra("act"));
        assertEquals("用户名或密码错误", latestToast());
    }

    @Test
    public void savedSessionIsRefreshedOrRefused() {
        Account account = login();
        prefs.edit().putBoolean("login_state", true).putString("sessionid", account.getSessionid()).apply();
        // A valid saved session is refreshed and leads to main; the "expired" one below is refused
        // and leads to login.
        assertEquals("main", launchAndAwaitRoute().getStringExtra("act"));

        prefs.edit().putString("sessionid", "expired").apply();
        assertEquals("login", launchAndAwaitRoute().getStringExtra("act"));
    }

    @Test
    public void prefetchesTheSplashAdForASavedCategory() {
        // A saved category with one course lets the splash fetch the ad before routing; the ad
        // comes back in "banner".
        prefs.edit().putString("App_category", "{\"categoryId\":1016,\"courseList\":[{\"id\":\"101601\"}]}").apply();
        ADMData ad = (ADMData) launchAndAwaitRoute().getSerializableExtra("banner");
        assertEquals("备考季开屏", ad.getList().get(0).getTitle());
    }

    @Test
    public void goesOnByItselfWhenClientInfoDoesNotAnswer() throws Exception {
        // Port 0 binds any free port; nothing is accepted before the reply below, so the splash's
        // client info request gets no answer.
        try (ServerSocket silent = new ServerSocket(0)) {
            App.baseUrl = "http://127.0.0.1:" + silent.getLocalPort();
            SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            // After three seconds of looper time the splash goes on without the reply.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            assertEquals("login", awaitStarted(splash).getStringExtra("act"));

            // the reply comes after all: it is kept, and the splash does not start over
            prefs.edit().putBoolean("isOpenApp", false).apply();
            // The flag was set false just before the reply, so the final check shows the late
            // reply did not restart the splash.
            try (Socket late = silent.accept()) {
                late.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 24\r\n\r\n{\"clientip\":\"127.0.0.9\"}".getBytes());
                await(() -> "127.0.0.9".equals(App.clientIp));
            }
            assertFalse(prefs.getBoolean("isOpenApp", true));
        }
    }

    @Test
    public void aRelaunchWithoutAPushWhileTheMainScreenIsShownGoesBackToIt() {
        prefs.edit().putBoolean("login_state", true).apply();
        // isMainVisible is static; the finally block resets it so later tests do not see the main
        // screen as shown.
        MainActivity.isMainVisible = true;
        try {
            SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            await(splash::isFinishing);
            // The splash finishes without starting anything.
            assertNull(shadowOf(splash).getNextStartedActivity());
        } finally {
            MainActivity.isMainVisible = false;
        }
    }

    /** Offline mode chosen in the splash's dialog: the main screen it opens. */
    private static Intent chooseOfflineMode(SplashActivity splash) {
        awaitDialog(R.id.dialog_ok).findViewById(R.id.dialog_ok).performClick();
        Intent main = shadowOf(splash).getNextStartedActivity();
        // The main screen opened from the dialog must carry offlineTag set to true.
        assertTrue(main.getBooleanExtra("offlineTag", false));
        return main;
    }

    @Test
    public void offlineModeOpensWithoutASavedCourse() throws Exception {
        Account account = login();
        // The saved category has an empty course list, so offline mode opens with no current
        // course.
        prefs.edit().putBoolean("login_state", true).putString("app_account", new Gson().toJson(account))
                .putString("App_category", "{\"categoryId\":1016,\"courseList\":[]}").apply();
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        chooseOfflineMode(Robolectric.buildActivity(SplashActivity.class).setup().get());
        assertNull(App.getInstance().currentCourse);

        // a saved session that cannot be refreshed, and no exam saved at all
        shadowOf(cm).setActiveNetworkInfo(network);
        prefs.edit().remove("App_category").putString("sessionid", account.getSessionid()).apply();
        // The port is bound and freed again by try-with-resources, so connections to it are
        // refused and the session cannot be refreshed.
        try (ServerSocket dead = new ServerSocket(0)) {
            App.baseUrl = "http://127.0.0.1:" + dead.getLocalPort();
        }
        chooseOfflineMode(Robolectric.buildActivity(SplashActivity.class).setup().get());
        // With no saved category at all, offline mode opens with no current category either.
        assertNull(App.getInstance().currentCategory);
    }

    @Test
    public void offlineOffersOfflineModeOrExit() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The network is off from the start, so the splash offers offline mode.
        shadowOf(cm).setActiveNetworkInfo(null);
        Account account = login();
        prefs.edit().putBoolean("login_state", true).putString("app_account", new Gson().toJson(account))
                .putString("App_category", "{\"categoryId\":1016,\"courseList\":[{\"id\":\"101601\",\"title\":\"建设工程经济\"}]}").apply();

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        awaitDialog(R.id.dialog_ok).findViewById(R.id.dialog_ok).performClick();
        Intent main = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(main.getBooleanExtra("offlineTag", false));
        // The saved category's course, 101601, becomes the current course.
        assertEquals("101601", App.getInstance().currentCourse.getId());

        splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Cancel in the same dialog kills the app's process.
        awaitDialog(R.id.dialog_cancel).findViewById(R.id.dialog_cancel).performClick();
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    @Test
    public void aSavedSessionOffersOfflineModeWhenTheServerCannotBeReached() throws Exception {
        Account account = login();
        prefs.edit().putBoolean("login_state", true).putString("sessionid", account.getSessionid()).putString("app_account", new Gson().toJson(account))
                .putString("App_category", "{\"categoryId\":1016,\"courseList\":[{\"id\":\"101601\"}]}").apply();
        try (ServerSocket dead = new ServerSocket(0)) {
            App.baseUrl = "http://127.0.0.1:" + dead.getLocalPort();
        }
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // With a network but no reachable server, a saved session still brings up the offline
        // dialog.
        awaitDialog(R.id.dialog_ok).findViewById(R.id.dialog_ok).performClick();
        Intent main = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(main.getBooleanExtra("offlineTag", false));
    }
}
