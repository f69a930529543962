/*
 * Tests the order-confirmation page: how it shows a commodity, which coupon it picks, how the
 * coupon sheet changes that coupon, and how placing an order stores an unpaid order on the server
 * and hands over to payment. Each test logs in and makes exam 1016 the current category. It then
 * opens the page with an intent built here or started by the catalogue, and waits on totals the
 * page computes from server data. SafePaymentActivity.testAnswerPaid decides whether the payment
 * page answers paid, and it is reset after every test.
 */
package com.prisavan.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.google.gson.Gson;
import com.prisavan.App;
import com.prisavan.AppTest;
import com.prisavan.R;
import com.prisavan.bean.Account;
import com.prisavan.bean.CommodityData;
import com.prisavan.bean.HomeSelectCourse;
import com.prisavan.bean.SelectServices;
import com.prisavan.view.xlist.XListView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import app.dialog.TokutenCardDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ConfirmationOrdersActivityTest extends AppTest {
    /**
     * The logged-in account; its session id and uid are used to query the server's order list.
     */
    private Account account;
    /**
     * The page under test, set by open() and read by text() and the coupon helpers.
     */
    private ConfirmationOrdersActivity orders;

    @Before
    public void loginWithExam() {
        account = login();
        // The exam's course data from the server becomes the current category, so the page sees
        // exam 1016 as chosen.
        App.getInstance().currentCategory = new Gson().fromJson(
                post("/exam/findCourceByExamId", "sessionid", account.getSessionid(), "examId", "1016"), HomeSelectCourse.class);
    }

    @After
    public void unpaid() {
        // Resets the static paid answer, so a test that set it leaves later tests seeing a
        // cancelled payment.
        SafePaymentActivity.testAnswerPaid = false;
    }

    /**
     * Builds a commodity with the given id and price and a fixed cost price of 400. With price
     * 300, the payable line therefore shows ￥400.00 while the amount shows ￥300.
     */
    private static CommodityData commodity(String id, String price) {
        CommodityData commodity = new CommodityData();
        commodity.setId(id);
        commodity.setCoursename("建设工程经济");
        commodity.setTitle("经济精讲班");
        commodity.setPrice(price);
        commodity.setCostprice("400");
        commodity.setValidity("2027-12-31");
        commodity.setCover(server.url() + "/img/c1.png");
        return commodity;
    }

    private ConfirmationOrdersActivity open(Intent intent) {
        // setClass points any intent at this activity, including one the catalogue started, before
        // the activity is built.
        orders = Robolectric.buildActivity(ConfirmationOrdersActivity.class,
                intent.setClass(RuntimeEnvironment.getApplication(), ConfirmationOrdersActivity.class)).setup().get();
        return orders;
    }

    private String text(int id) {
        return ((TextView) orders.findViewById(id)).getText().toString();
    }

    private void awaitTotal(String total) {
        // Waits because the total is set only after the coupons have come from the server.
        await(() -> text(R.id.id_total).equals(total));
    }

    /** Number of the user's unpaid orders in the server's data. */
    private int unpaidOrders() throws Exception {
        // State 0 asks for unpaid orders and the total field counts them, so a placed order raises
        // the count by one.
        return new JSONObject(post("/order/myOrderList", "sessionid", account.getSessionid(), "uid", account.getUid(),
                "categoryid", "1016", "state", "0")).getInt("total");
    }

    @Test
    public void showsTheCommodityPicksTheCouponEndingSoonestWithinThePriceAndItsRate() {
        SelectServices.ListBean services = new Gson().fromJson("{\"isShowFree\":\"1\",\"uDesk\":\"\",\"zfActivityId\":\"\"}", SelectServices.ListBean.class);
        open(new Intent().putExtra("commodityData", commodity("c1", "300")).putExtra("services", services));
        assertEquals("《建设工程经济》经济精讲班", text(R.id.id_content));
        assertEquals("￥400.00", text(R.id.payable_text));
        assertEquals("￥300", text(R.id.id_amount));
        assertEquals("有效期至:  2027-12-31", text(R.id.limit_time));

        // The price of 300 with the 八折券 at 8.0 takes off 60, so the total is 300 − 60 = 240.
        awaitTotal("￥240.00");
        assertEquals("八折券", text(R.id.title));
        assertEquals("8.0折", text(R.id.discountMoney));
        assertEquals("-￥60.00", text(R.id.id_subtract));

        // The official account's name, loaded on start, titles the help dialog.
        orders.findViewById(R.id.invita_help).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("备考资讯", ((TextView) dialog.findViewById(R.id.id_title)).getText().toString());
    }

    @Test
    public void theCouponSheetChangesOrDropsTheCouponAndRefusesOneOverThePrice() {
        // as a locked lesson on the play page opens it: the catalogue's commodity, no fromid, so its coupons load
        CommodityData commodity = new Gson().fromJson(post("/commodity/commoditydetail", "id", "501", "uid", account.getUid()), CommodityData.class);
        open(new Intent().putExtra("commodityData", commodity).putExtra("kpid", "v12").putExtra("courseid", "101601").putExtra("tag", 0));
        // Commodity 501 costs 680, as the catalogue test shows, so the 九折券 gives 680 × 0.9 = 612.
        awaitTotal("￥612.00");
        assertEquals("九折券", text(R.id.title));
        orders.findViewById(R.id.id_tokuten).performClick();
        TokutenCardDialog sheet = (TokutenCardDialog) ShadowDialog.getLatestDialog();
        XListView list = sheet.findViewById(R.id.id_tokuten_xl);
        // The row at position 3 is refused with a toast, and the chosen coupon stays as it was.
        list.performItemClick(null, 3, 0);
        assertEquals("不能使用这个优惠卷", latestToast());
        // Marking position 1 and committing closes the sheet and applies 满300减60: 680 − 60 = 620.
        list.performItemClick(null, 1, 0);
        sheet.findViewById(R.id.id_commit).performClick();
        assertFalse(sheet.isShowing());
        assertEquals("满300减60", text(R.id.title));
        assertEquals("￥60.00", text(R.id.discountMoney));
        assertEquals("-￥60.00", text(R.id.id_subtract));
        assertEquals("￥620.00", text(R.id.id_total));

        // Tapping the same marked row again unmarks it; committing with nothing marked drops the
        // coupon and leaves the full 680.
        orders.findViewById(R.id.id_tokuten).performClick();
        sheet = (TokutenCardDialog) ShadowDialog.getLatestDialog();
        ((XListView) sheet.findViewById(R.id.id_tokuten_xl)).performItemClick(null, 1, 0);
        sheet.findViewById(R.id.id_commit).performClick();
        assertEquals("￥680.00", text(R.id.id_total));

        // a refresh in the sheet picks nothing by itself: the coupon stays dropped
        refresh(openSheet());
        assertEquals("￥680.00", text(R.id.id_total));
    }

    private TokutenCardDialog openSheet() {
        orders.findViewById(R.id.id_tokuten).performClick();
        return (TokutenCardDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Starts the sheet list's refresh and waits for it to end. It then idles the looper once more,
     * so the adapter holds the reloaded page before the caller counts rows.
     */
    private static XListView refresh(TokutenCardDialog sheet) {
        XListView list = sheet.findViewById(R.id.id_tokuten_xl);
        list.startRefresh();
        await(() -> !list.isRefreshing());
        shadowOf(Looper.getMainLooper()).idle();
        return list;
    }

    /** Coupons of two pages: one of the second page is chosen, then the sheet loads the first page again. */
    @Test
    public void aCouponOfTheSecondPageStaysChosenWhenTheSheetRefreshes() {
        // A price of 100 opens with a total of 90, from the coupon the page picks on its own.
        open(new Intent().putExtra("commodityData", commodity("c9", "100")));
        awaitTotal("￥90.00");
        TokutenCardDialog sheet = openSheet();
        XListView list = sheet.findViewById(R.id.id_tokuten_xl);
        // The adapter's last row loads more; clicking its view fetches the second page of coupons.
        list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).performClick(); // more
        // Nine coupons over the two pages, plus the two rows the adapter counts that are not
        // coupons.
        await(() -> list.getAdapter().getCount() == 9 + 2);
        // Position 9 lies on the second page; its 满50减20 brings the total from 100 to 100 − 20 =
        // 80.
        list.performItemClick(null, 9, 0);
        sheet.findViewById(R.id.id_commit).performClick();
        assertEquals("满50减20", text(R.id.title));
        assertEquals("￥80.00", text(R.id.id_total));

        TokutenCardDialog again = openSheet();
        // After the refresh only the first page is listed, 8 coupons plus the 2 other rows. The
        // applied coupon and total still stay until the next commit.
        assertEquals(8 + 2, refresh(again).getAdapter().getCount());
        assertEquals("￥80.00", text(R.id.id_total));
        again.findViewById(R.id.id_commit).performClick(); // none of the first page marked: no coupon
        assertEquals("￥100.00", text(R.id.id_total));
    }

    @Test
    public void aCourseOrderIsStoredUnpaidAndPaymentAnswersUnpaidUnlessTheTestSaysPaid() throws Exception {
        int before = unpaidOrders();
        // Guest mode is a static, so it is set off here for the catalogue to act for the logged-in
        // user.
        App.guestMode = false;
        // 立即报名 on the catalogue that the home tab's recommended 项目管理全程班 opens
        CourseCatalogueActivity catalogue = CourseCatalogueActivityTest.open("502");
        catalogue.findViewById(R.id.id_to_buy).performClick();
        // The intent the catalogue started for commodity 502 is reused to open this page.
        open(shadowOf(catalogue).getNextStartedActivity());
        assertEquals("《建设工程项目管理》项目管理全程班", text(R.id.id_content));
        orders.findViewById(R.id.id_pay).performClick();
        Intent payment = awaitStarted(orders);
        assertEquals(SafePaymentActivity.class.getName(), payment.getComponent().getClassName());
        assertTrue(payment.getBooleanExtra("needSuccesssReturn", false));
        assertEquals("502", payment.getStringExtra("memberSystemid"));
        // Paying stores the order first, so the unpaid count is already one higher before the
        // payment page runs.
        assertEquals(before + 1, unpaidOrders());

        ShadowActivity pay = shadowOf(Robolectric.buildActivity(SafePaymentActivity.class, payment).setup().get());
        // With testAnswerPaid false, the payment page finishes with RESULT_CANCELED.
        assertEquals(Activity.RESULT_CANCELED, pay.getResultCode());
        shadowOf(orders).receiveResult(payment, pay.getResultCode(), null);
        // A cancelled result keeps this page open and leaves the order unpaid.
        assertFalse(orders.isFinishing());
        assertEquals(before + 1, unpaidOrders());
        // still not bought: the catalogue offers it again
        assertEquals(android.view.View.VISIBLE, CourseCatalogueActivityTest.open("502").findViewById(R.id.id_to_buy).getVisibility());

        // Now the payment page answers paid. This page passes on result code 40055 and finishes,
        // and the catalogue reloads on that same code.
        SafePaymentActivity.testAnswerPaid = true;
        pay = shadowOf(Robolectric.buildActivity(SafePaymentActivity.class, payment).setup().get());
        shadowOf(orders).receiveResult(payment, pay.getResultCode(), null);
        assertTrue(orders.isFinishing());
        assertEquals(40055, shadowOf(orders).getResultCode());
    }

    @Test
    public void aUnitOrderGoesToItsEndpoint() throws Exception {
        int before = unpaidOrders();
        open(new Intent().putExtra("commodityData", commodity("u1", "99")).putExtra("isUnit", true).putExtra("useFlag", 1));
        // A unit order hides the coupon row, and the unit's own id goes to payment as
        // memberSystemid.
        assertEquals(android.view.View.GONE, orders.findViewById(R.id.id_tokuten).getVisibility());
        orders.findViewById(R.id.id_pay).performClick();
        assertEquals("u1", awaitStarted(orders).getStringExtra("memberSystemid"));
        // The unit order is stored unpaid too, and counted in the same list as course orders.
        assertEquals(before + 1, unpaidOrders());
    }
}
