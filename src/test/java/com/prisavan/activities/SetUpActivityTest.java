/*
 * Tests the settings screen. open() builds SetUpActivity into the setUp field, which text() and
 * awaitText() read, and tapInDialog() clicks a view in the latest dialog. The tests check the
 * account details loaded from the server and the cache size, and that a trial login shows no
 * details. They also check account unbinding, logout clearing the login preferences, definition
 * choice, cache clearing, and the sub-screens and agreement links. One test sets the static
 * App.isTryLogin, so the @After hook resets it.
 */
package com.prisavan.activities;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.text.Spannable;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.prisavan.App;
import com.prisavan.AppTest;
import com.prisavan.R;
import com.prisavan.loginandregister.ChooseLoginModeActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import manager.AppSettingsManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SetUpActivityTest extends AppTest {
    private SetUpActivity setUp;

    @After
    public void reset() {
        // isTryLogin is static App state set by one test; clearing it keeps the other tests logged
        // in normally.
        App.isTryLogin = false;
    }

    private SetUpActivity open() {
        setUp = Robolectric.buildActivity(SetUpActivity.class).setup().get();
        return setUp;
    }

    private String text(int id) {
        return ((TextView) setUp.findViewById(id)).getText().toString();
    }

    private String awaitText(int id, String expected) {
        // The lambda returns the expected text only once the view shows it, otherwise null.
        return await(() -> text(id).equals(expected) ? expected : null);
    }

    private void tapInDialog(int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(id).performClick();
    }

    @Test
    public void aLoggedInUserSeesTheSettingsFromTheServer() throws Exception {
        login();
        File cached = new File(RuntimeEnvironment.getApplication().getCacheDir(), "page.bin");
        try (FileOutputStream out = new FileOutputStream(cached)) {
            // The test writes 3 * 1024 = 3072 bytes and expects the screen to show them as 3.00KB.
            out.write(new byte[3 * 1024]);
        }
        open();
        awaitText(R.id.telphone_num_tv, "138****8000");
        assertEquals("微信号(小王微信)", text(R.id.wx_bind_nickname_tv));
        assertEquals("3.00KB", text(R.id.text_cache_size));
        assertEquals("标清", text(R.id.definition_tv));
        assertEquals("wang@example.com", text(R.id.id_is_has_email));
        assertTrue(text(R.id.version_tv).startsWith("V "));

        // A trial login sees no settings.
        App.isTryLogin = true;
        // The field is reassigned rather than going through open(), so text() reads the new
        // screen's views.
        setUp = Robolectric.buildActivity(SetUpActivity.class).setup().get();
        // The settings request is made again under the trial login, and once no dialog is showing
        // the phone number view must still be empty.
        setUp.getSettingInfo();
        await(() -> ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("", text(R.id.telphone_num_tv));
    }

    @Test
    public void unbindsWeChatOnTheServerAndBindingNeedsWeChatInstalled() {
        login();
        open();
        awaitText(R.id.wx_bind_nickname_tv, "微信号(小王微信)");
        // The first tap on a bound account unbinds it on the server; the second tap, now unbound,
        // tries to bind and gets the not-installed toast.
        setUp.findViewById(R.id.wx_bind_iv).performClick();
        awaitText(R.id.wx_bind_nickname_tv, "微信号");
        assertEquals("微信绑定解除成功", latestToast());

        setUp.findViewById(R.id.wx_bind_iv).performClick();
        assertEquals("您的设备未安装微信，\n建议安装微信后再操作", latestToast());
    }

    @Test
    public void logoutClearsTheLoginAndOpensTheLoginScreen() {
        login();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // Both flags are preset to true so logout is seen to turn them off, while isOpenApp is
        // expected to end up true.
        prefs.edit().putBoolean("login_state", true).putBoolean("isTryLogin", true).apply();
        open();
        setUp.findViewById(R.id.loginout_rl).performClick();
        // dial_phone_tv is the confirm view of the logout dialog.
        tapInDialog(R.id.dial_phone_tv);
        Intent login = awaitStarted(setUp);
        assertEquals(ChooseLoginModeActivity.class.getName(), login.getComponent().getClassName());
        assertTrue(login.getBooleanExtra("isFromLogout", false));
        assertFalse(prefs.getBoolean("login_state", true));
        assertFalse(prefs.getBoolean("isTryLogin", true));
        assertTrue(prefs.getBoolean("isOpenApp", false));
        assertEquals("退出成功", latestToast());
    }

    @Test
    public void definitionAndCacheAreChosenAndCleared() throws Exception {
        login();
        open();
        awaitText(R.id.definition_tv, "标清");
        setUp.findViewById(R.id.definition_rl).performClick();
        // Choosing gaoqing_tv shows 高清 and stores "hd" as the definition in AppSettingsManager.
        tapInDialog(R.id.gaoqing_tv);
        assertEquals("高清", text(R.id.definition_tv));
        assertEquals("hd", AppSettingsManager.getInstance().getDefinition(setUp));

        File cached = new File(setUp.getCacheDir(), "page.bin");
        try (FileOutputStream out = new FileOutputStream(cached)) {
            out.write(new byte[2048]);
        }
        setUp.findViewById(R.id.rl_clearcache).performClick();
        tapInDialog(R.id.clean_app_sure);
        assertFalse(cached.exists());
        // After clearing, the file is gone, and an empty cache shows as "0K", unlike the "3.00KB"
        // format used for a non-empty one.
        assertEquals("0K", text(R.id.text_cache_size));
    }

    @Test
    public void subScreensAndAgreementLinksOpen() {
        login();
        open();
        awaitText(R.id.telphone_num_tv, "138****8000");
        setUp.findViewById(R.id.modify_pwd_rl).performClick();
        Intent pwd = shadowOf(setUp).getNextStartedActivity();
        assertEquals(ModifyPassWordActivity.class.getName(), pwd.getComponent().getClassName());
        // USER is the login's phone number, passed to both the password screen and the phone
        // screen.
        assertEquals(USER, pwd.getStringExtra("phoneNumber"));
        setUp.findViewById(R.id.telphone_num_tv).performClick();
        assertEquals(USER, shadowOf(setUp).getNextStartedActivity().getStringExtra("telphone"));
        setUp.findViewById(R.id.feedbook_rl).performClick();
        assertEquals(FeedbackActivity.class.getName(), shadowOf(setUp).getNextStartedActivity().getComponent().getClassName());

        TextView links = setUp.findViewById(R.id.userpt_tv);
        ClickableSpan[] spans = ((Spannable) links.getText()).getSpans(0, links.length(), ClickableSpan.class);
        // Span 1 is the privacy link; its activity is started through the application, so the
        // intent is read from the application's shadow.
        spans[1].onClick(links);
        Uri privacy = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getData();
        assertEquals(App.serverUrl + "/agreement/privacy.html", privacy.toString());
    }
}
