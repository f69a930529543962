/*
 * Checks the screens the mine tab opens against the test server: each must show what the server
 * holds. Each test logs in, opens the main screen on the mine tab with openMineTab, and taps an
 * entry with tap to get the intent that entry started. It then builds that screen from the intent
 * with Robolectric. Expected values come from post calls to the same server the screen loads from,
 * and some tests change that data first. Badge checks deliver the tab's activity result by hand
 * and wait for the badge to change.
 */
package com.prisavan.fragments;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.prisavan.AppTest;
import com.prisavan.R;
import com.prisavan.activities.HeadmasterActivity;
import com.prisavan.activities.MyAgreementActivity;
import com.prisavan.activities.MyCouponActivity;
import com.prisavan.activities.MyCourseAvailableActivity;
import com.prisavan.activities.MyOrderActivity;
import com.prisavan.activities.NoticeActivity;
import com.prisavan.activities.SignAnAgreementActivity;
import com.prisavan.bean.Account;
import com.prisavan.bean.MyVIPCourseData;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import static com.prisavan.fragments.MyFragmentTest.openMineTab;
import static com.prisavan.fragments.MyFragmentTest.tap;
import static com.prisavan.fragments.MyFragmentTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The screens that the mine tab opens with the server's lists: agreements (and signing one), orders, coupons, notices
 * and the headmaster. Kept apart from MyFragmentTest, whose badges count the data as it starts, since these tests sign,
 * read and order on the class's server.
 */
public class MineTabScreensTest extends AppTest {

    /** The rows of a plain list, each followed by '|'. */
    private static String rows(ListView list) {
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < list.getCount(); i++) {
            // Each row is the item's toString; rows "a" and "b" give "a|b|", so the trailing '|'
            // lets a contains check pin where a row ends.
            rows.append(list.getItemAtPosition(i)).append('|');
        }
        return rows.toString();
    }

    @Test
    public void anUnsignedAgreementOfMyAgreementsIsSignedThenItsCourseOpensAndTheBadgeDrops() {
        MyFragment mine = openMineTab(login());
        // The lambda turns an empty badge into null, so only a count that has arrived is compared;
        // the server starts with one unsigned agreement.
        assertEquals("1", await(() -> text(mine, R.id.not_signe_number).isEmpty() ? null : text(mine, R.id.not_signe_number)));
        MyAgreementActivity agreements = Robolectric.buildActivity(MyAgreementActivity.class, tap(mine, R.id.my_agreement_rl)).setup().get();
        ListView list = agreements.findViewById(R.id.plain_list);
        // The list fills from the server, so it is searched only once it has rows.
        await(() -> list.getCount() > 0);
        int row = 0;
        // The loop has no bound, so it needs at least one row with the suffix, as the badge's "1"
        // above shows.
        while (!list.getItemAtPosition(row).toString().endsWith("（待签署）")) {
            row++;
        }
        // Robolectric records a start but does not run it, so the signing screen's intent is read
        // from the shadow and built by hand.
        list.performItemClick(null, row, 0);
        Intent signing = shadowOf(agreements).getNextStartedActivity();
        SignAnAgreementActivity sign = Robolectric.buildActivity(SignAnAgreementActivity.class, signing).setup().get();
        TextView title = sign.findViewById(R.id.agreement_title_tv);
        await(() -> title.length() > 0);
        // The row's text is the signing screen's title plus the suffix, which ties the opened
        // agreement to the tapped row.
        assertEquals(title.getText() + "（待签署）", list.getItemAtPosition(row));
        sign.findViewById(R.id.agreement_sign_tv).performClick();
        Intent course = awaitStarted(sign);
        assertEquals(MyCourseAvailableActivity.class.getName(), course.getComponent().getClassName());
        // The course screen gets the same course id that was sent to the signing screen, now with
        // a non-empty agreement id.
        MyVIPCourseData.MyCourseListBean signed = (MyVIPCourseData.MyCourseListBean) course.getSerializableExtra("vipData");
        assertEquals(signing.getStringExtra("courseid"), signed.getCourseid());
        assertFalse(signed.getAgreementid().isEmpty());
        assertTrue(sign.isFinishing());

        // Request code 2 is delivered to the tab by hand, because no screen here returns by
        // itself; with nothing left to sign, the badge must then be hidden.
        mine.onActivityResult(2, 0, null);
        await(() -> mine.getView().findViewById(R.id.not_signe_number).getVisibility() == View.GONE);
    }

    @Test
    public void myOrdersListEveryOrderWithItsStateAndOnePlacedNowUnpaid() throws Exception {
        Account account = login();
        // The order is placed before the total is read, so the expected count includes it.
        String placed = new JSONObject(post("/order/buycourse", "sessionid", account.getSessionid(), "commodityid", "c1", "totalprice", "300")).getString("orderid");
        int all = new JSONObject(post("/order/myOrderList", "sessionid", account.getSessionid(), "categoryid", "1016")).getInt("total");
        MyOrderActivity orders = Robolectric.buildActivity(MyOrderActivity.class, tap(openMineTab(account), R.id.order_ll)).setup().get();
        ListView list = orders.findViewById(R.id.plain_list);
        await(() -> list.getCount() == all);
        // The trailing '|' means the new order's row must end with "￥300  待支付", with two spaces
        // between the parts.
        assertTrue(rows(list).contains("订单号 " + placed + "  ￥300  待支付|"));
    }

    @Test
    public void myCouponsListTheUsersCouponsFromTheServer() throws Exception {
        Account account = login();
        // The screen must match the server's count and have at least one row, so an empty server
        // list fails the test.
        JSONArray coupons = new JSONObject(post("/coupon/myCouponList", "sessionid", account.getSessionid())).getJSONArray("couponList");
        MyCouponActivity screen = Robolectric.buildActivity(MyCouponActivity.class, tap(openMineTab(account), R.id.coupon_ll)).setup().get();
        ListView list = screen.findViewById(R.id.coupon_list);
        await(() -> list.getCount() == coupons.length() && list.getCount() > 0);
        // The first row is built straight from the adapter, since a ListView that was never laid
        // out has no child views to read.
        View first = list.getAdapter().getView(0, null, list);
        assertEquals(coupons.getJSONObject(0).getString("title"), ((TextView) first.findViewById(R.id.coupon_title)).getText().toString());
        assertEquals(View.GONE, screen.findViewById(R.id.coupon_empty_tv).getVisibility());
    }

    @Test
    public void theNoticesListedAreReadSoTheUnreadBadgeIsGoneOnReturn() {
        MyFragment mine = openMineTab(login());
        View badge = mine.getView().findViewById(R.id.not_notice_number);
        // The badge must be shown first, or the later wait for GONE would prove nothing.
        await(() -> badge.getVisibility() == View.VISIBLE);
        NoticeActivity notices = Robolectric.buildActivity(NoticeActivity.class, tap(mine, R.id.my_notices_iv)).setup().get();
        ListView list = notices.findViewById(R.id.plain_list);
        await(() -> list.getCount() > 0);
        // Request code 1281 is delivered by hand as the return to the tab, and the badge must go
        // once the listed notices count as read.
        mine.onActivityResult(1281, 0, null);
        await(() -> badge.getVisibility() == View.GONE);
    }

    @Test
    public void theHeadmasterOfTheCurrentCourseIsTheServers() throws Exception {
        Account account = login();
        // The course id the tap sends as "coursid" is also sent to the index endpoint, to get the
        // expected WeChat id.
        Intent open = tap(openMineTab(account), R.id.headmaster_tv);
        String weixinhao = new JSONObject(post("/index/getIndexData", "sessionid", account.getSessionid(), "courseId", open.getStringExtra("coursid")))
                .getJSONObject("teacherInfo").getString("weixinhao");
        HeadmasterActivity headmaster = Robolectric.buildActivity(HeadmasterActivity.class, open).setup().get();
        TextView wx = headmaster.findViewById(R.id.headmaster_wx_tv);
        // The whole label is awaited, prefix included, so a fetch still in flight cannot pass the
        // check.
        await(() -> wx.getText().toString().equals("班主任微信：" + weixinhao));
    }
}
