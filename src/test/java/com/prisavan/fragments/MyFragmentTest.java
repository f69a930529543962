/*
 * Tests the mine tab of the main screen: its header for a user and for a guest, its badge counts
 * from the server, where each entry leads, and the call permission flow of the service dialog. It
 * also provides openMineTab, text and tap, which MineTabScreensTest imports statically.
 * openMineTab builds MainActivity from the server's course data for exam 1016 and waits for the
 * fragment. text reads one of its TextViews, and tap clicks a view and returns the intent that
 * click started. Tests switch the static guest and offline flags on App, and reset clears both
 * after every test.
 */
package com.prisavan.fragments;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.prisavan.App;
import com.prisavan.AppTest;
import com.prisavan.R;
import com.prisavan.activities.MainActivity;
import com.prisavan.activities.MyAgreementActivity;
import com.prisavan.activities.MyCourseActivity;
import com.prisavan.activities.MyWalletActivity;
import com.prisavan.activities.SetUpActivity;
import com.prisavan.activities.WrongTopicsAndCollectionActivity;
import com.prisavan.bean.Account;
import com.prisavan.bean.HomeSelectCourse;
import com.prisavan.fragments.module2.MTowMineFragment;
import com.prisavan.loginandregister.ChooseLoginModeActivity;
import com.prisavan.offline.activity.MyCacheActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MyFragmentTest extends AppTest {
    @After
    public void reset() {
        // Both flags are static, so without this a test that sets them would leave later tests in
        // guest or offline mode.
        App.guestMode = false;
        App.offlineMode = false;
    }

    /** The main screen of a logged-in user (exam 1016, template 3) opened on the mine tab. */
    static MyFragment openMineTab(Account account) {
        // The course data comes from the server, so the tab's exam (1016) and courses match what
        // the badge and route checks expect.
        String body = post("/exam/findCourceByExamId", "sessionid", account.getSessionid(), "examId", "1016");
        HomeSelectCourse course = new Gson().fromJson(body, HomeSelectCourse.class);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("homeSelectCourse", course).putExtra("showtag", 6);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // The lambda yields null until main_content_fl holds a MyFragment whose view exists, so
        // callers can read its views at once.
        return await(() -> {
            Fragment f = main.getSupportFragmentManager().findFragmentById(R.id.main_content_fl);
            return f instanceof MyFragment && f.getView() != null ? (MyFragment) f : null;
        });
    }

    static String text(MyFragment f, int id) {
        return ((TextView) f.getView().findViewById(id)).getText().toString();
    }

    static Intent tap(MyFragment f, int id) {
        f.getView().findViewById(id).performClick();
        // getNextStartedActivity removes the intent it returns, so each tap sees only what its own
        // click started, or null if the click started nothing.
        return shadowOf(f.getActivity()).getNextStartedActivity();
    }

    @Test
    public void headerShowsTheLoggedInUserMaskedAndTheGuest() {
        Account account = login();
        account.setNickname(USER);
        // The nickname is set to the login name and saved, and the header must show it with its
        // four middle characters masked.
        App.saveAccount(RuntimeEnvironment.getApplication(), account);
        MyFragment mine = openMineTab(account);
        assertTrue(mine instanceof MTowMineFragment);
        assertEquals("138****8000", text(mine, R.id.nickname_tv));
        assertEquals("白金会员", text(mine, R.id.id_user_vip));
        assertEquals(View.VISIBLE, mine.getView().findViewById(R.id.info_rl).getVisibility());
        assertEquals(View.GONE, mine.getView().findViewById(R.id.login_or_regist_rl).getVisibility());

        // Guest mode shows only after onResume, called here by hand; the name becomes the guest
        // label and the VIP label is hidden.
        App.guestMode = true;
        mine.onResume();
        assertEquals("游客", text(mine, R.id.nickname_tv));
        assertEquals(View.GONE, mine.getView().findViewById(R.id.id_user_vip).getVisibility());
    }

    @Test
    public void badgesCountTheServersNoticesOrdersAndAgreementsAndLightTheTabDot() {
        Account account = login();
        MyFragment mine = openMineTab(account);
        // The server starts with badge counts of two notices, one unpaid order and one unsigned
        // agreement; each lambda waits past the empty text.
        assertEquals("2", await(() -> text(mine, R.id.not_notice_number).isEmpty() ? null : text(mine, R.id.not_notice_number)));
        assertEquals("1", await(() -> text(mine, R.id.order_notbuy_num).isEmpty() ? null : text(mine, R.id.order_notbuy_num)));
        assertEquals("1", await(() -> text(mine, R.id.not_signe_number).isEmpty() ? null : text(mine, R.id.not_signe_number)));
        // Opening the tab also stores the exam id under "categoryId" in the default preferences.
        assertEquals("1016", PreferenceManager.getDefaultSharedPreferences(mine.getActivity()).getString("categoryId", null));
        RecyclerView bar = mine.getActivity().findViewById(R.id.mainbar_rv);
        // A RecyclerView adds item views only during layout, so the bar is measured and laid out
        // at 1080 by 150 before its children are read.
        bar.measure(0, 0);
        bar.layout(0, 0, 1080, 150);
        // The mine tab is the bar's last item, and its dot must show once the counts are in.
        View mineTab = bar.getChildAt(bar.getChildCount() - 1);
        assertEquals("我的", ((TextView) mineTab.findViewById(R.id.main_bar_tv)).getText().toString());
        assertEquals(View.VISIBLE, mineTab.findViewById(R.id.main_bar_badge).getVisibility());

        // Back from the orders screen the count is fetched again: a new unpaid order shows.
        post("/order/buycourse", "sessionid", account.getSessionid(), "commodityid", "c1", "totalprice", "300");
        // Request code 3 is delivered by hand; the count must reach exactly "2", the old unpaid
        // order plus the new one.
        mine.onActivityResult(3, 0, null);
        assertEquals("2", await(() -> text(mine, R.id.order_notbuy_num).equals("2") ? "2" : null));
    }

    @Test
    public void entryGridOpensItsScreensSendsGuestsToLoginAndOfflineOnlyToTheCache() {
        MyFragment mine = openMineTab(login());
        // Each tap consumes its own intent, so these entries can be checked one after another on
        // the same fragment.
        assertEquals(SetUpActivity.class.getName(), tap(mine, R.id.set_up_rl).getComponent().getClassName());
        assertEquals(MyWalletActivity.class.getName(), tap(mine, R.id.wallet_ll).getComponent().getClassName());
        assertEquals(MyCourseActivity.class.getName(), tap(mine, R.id.my_course_tv).getComponent().getClassName());
        assertEquals(WrongTopicsAndCollectionActivity.class.getName(), tap(mine, R.id.mistitled_collection_tv).getComponent().getClassName());
        assertEquals(MyAgreementActivity.class.getName(), tap(mine, R.id.my_agreement_rl).getComponent().getClassName());
        assertEquals("101601", tap(mine, R.id.headmaster_tv).getStringExtra("coursid"));

        App.offlineMode = true;
        // In offline mode the settings entry starts nothing and shows a toast instead, while the
        // cache entry below still opens.
        assertNull(tap(mine, R.id.set_up_rl));
        assertEquals("离线模式暂不支持", latestToast());
        assertEquals(MyCacheActivity.class.getName(), tap(mine, R.id.my_cache_tv).getComponent().getClassName());

        App.guestMode = true;
        mine.getView().findViewById(R.id.wallet_ll).performClick();
        // The guest's start of the login screen is recorded on the application's shadow, not the
        // activity's, so it is read there.
        Intent login = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ChooseLoginModeActivity.class.getName(), login.getComponent().getClassName());
        assertFalse(login.getBooleanExtra("isFromLogout", false));
    }

    @Test
    public void theServiceDialogCallsOnlyOnceTheCallPermissionIsGranted() {
        MyFragment mine = openMineTab(login());
        ShadowActivity main = shadowOf(mine.getActivity());
        tapDial(mine);
        // The first tap asks for CALL_PHONE instead of calling.
        ShadowActivity.PermissionsRequest asked = main.getLastRequestedPermission();
        assertEquals(Manifest.permission.CALL_PHONE, asked.requestedPermissions[0]);
        // The grant goes back through the activity, and only then does the call start with the
        // service number.
        mine.getActivity().onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals("tel:4000000000", main.getNextStartedActivity().getDataString());

        // while that request is still open, the system answers a second one at once with empty arrays
        tapDial(mine);
        Intent started = main.getNextStartedActivity();
        // The second tap may start nothing or a non-call intent, but must not dial on the empty
        // answer.
        assertTrue(started == null || !Intent.ACTION_CALL.equals(started.getAction()));
    }

    private static void tapDial(MyFragment mine) {
        mine.getView().findViewById(R.id.service_center_rl).performClick();
        // The first click opens the service dialog; its dial button is then found in it and
        // clicked.
        awaitDialog(R.id.dial_phone_tv).findViewById(R.id.dial_phone_tv).performClick();
    }
}
