/*
 * Tests the pre-exam paper list. The screen is opened either directly with type 6 for a course, or
 * through MainActivity's fourth home icon, which passes type 293. Each test waits for the unit
 * list to fill and then checks row state texts, the buy button and banner. It also checks the
 * purchase dialog leading to order and payment, bought papers starting QuestionAct, and the
 * closed-sale limit dialog. The course id picks the server's case: 101604 has no papers, 101602 is
 * bought, 101601 is mixed and 101603 has sale closed. One test turns on the static App.guestMode,
 * so the @After hook turns it off again.
 */
package com.prisavan.activities;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.prisavan.App;
import com.prisavan.AppTest;
import com.prisavan.R;
import com.prisavan.bean.CommodityData;
import com.prisavan.bean.HomeSelectCourse;
import com.prisavan.bean.SelectServices;
import com.prisavan.loginandregister.ChooseLoginModeActivity;
import com.prisavan.question.QuestionAct;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PreexamQuestionsActivityTest extends AppTest {

    @After
    public void leaveGuestMode() {
        // guestMode is static App state, and one test sets it to true; resetting it keeps later
        // tests out of guest mode.
        App.guestMode = false;
    }

    private static PreexamQuestionsActivity open(String courseId) {
        Intent intent = new Intent().putExtra("courseId", courseId).putExtra("type", 6);
        return Robolectric.buildActivity(PreexamQuestionsActivity.class, intent).setup().get();
    }

    /** The unit list once it shows rows. */
    private static ListView rows(PreexamQuestionsActivity act) {
        ListView list = act.findViewById(R.id.id_list_question_bank);
        // The lambda returns the list only when it has an adapter with at least one row, otherwise
        // null.
        return await(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0 ? list : null);
    }

    private static void tapRow(ListView list, int position) {
        // performItemClick needs a row view, so a fresh one is made from the adapter, and the
        // position doubles as the item id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void aCourseWithoutPreexamPapersClosesTheScreen() {
        login();
        PreexamQuestionsActivity act = open("101604");
        // With no papers for the course, the screen shows this toast and finishes.
        assertEquals("目前此模块暂无配置，敬请期待。", await(AppTest::latestToast));
        assertTrue(act.isFinishing());
    }

    /** 考前押题 as the home tab's icon opens it, for the exam's first course. */
    private static Intent fromTheHomeIcon() {
        App.pendingTab = -1;
        // The exam's course list is fetched straight from the server with the logged-in session
        // and handed to MainActivity as homeSelectCourse.
        HomeSelectCourse exam = new Gson().fromJson(post("/exam/findCourceByExamId", "sessionid", login().getSessionid(), "examId", "1016"), HomeSelectCourse.class);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("homeSelectCourse", exam)).setup().get();
        // The icon list only counts once it exists and has exactly 4 children; index 3 below is
        // the fourth icon.
        RecyclerView icons = await(() -> {
            RecyclerView shown = main.findViewById(R.id.icon_rv);
            return shown != null && shown.getChildCount() == 4 ? shown : null;
        });
        icons.getChildAt(3).performClick();
        return awaitStarted(main);
    }

    @Test
    public void unboughtPapersShowTheBannerAndLeadToTheOrderOfTheModulesGoodsWhichStaysUnpaid() {
        Intent preexam = fromTheHomeIcon();
        // Opening from the icon gives type 293, unlike the 6 that open() passes.
        assertEquals(293, preexam.getIntExtra("type", 0));
        PreexamQuestionsActivity act = Robolectric.buildActivity(PreexamQuestionsActivity.class, preexam).setup().get();
        ListView list = rows(act);
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("2027考前押题卷（一）", text(row, R.id.unit_title));
        assertEquals("1286已做", text(row, R.id.unit_people));
        assertEquals("购买后可做", text(row, R.id.unit_state));
        // The unbought course shows the buy button, and the banner appears later, which is why it
        // is awaited.
        assertEquals(View.VISIBLE, act.findViewById(R.id.id_buy).getVisibility());
        await(() -> act.findViewById(R.id.banner_fl).getVisibility() == View.VISIBLE);

        tapRow(list, 0);
        // Tapping an unbought row shows the purchase dialog; its OK starts
        // ConfirmationOrdersActivity with fromid 1, commodity Y601 and the module's service.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("该试卷需要购买才能做\n题，请先购买", ((TextView) dialog.findViewById(R.id.dialog_message)).getText().toString());
        dialog.findViewById(R.id.dialog_ok).performClick();
        Intent order = awaitStarted(act);
        assertEquals(ConfirmationOrdersActivity.class.getName(), order.getComponent().getClassName());
        assertEquals(1, order.getIntExtra("fromid", 0));
        CommodityData commodity = (CommodityData) order.getSerializableExtra("commodityData");
        assertEquals("Y601", commodity.getId());
        assertEquals("建设工程经济", commodity.getCoursename());
        assertEquals("工程经济押题密卷", ((SelectServices.ListBean) order.getSerializableExtra("services")).getTitle());

        // 去支付 places the member order for the module's goods and opens the payment, which answers unpaid
        ConfirmationOrdersActivity orders = Robolectric.buildActivity(ConfirmationOrdersActivity.class, order).setup().get();
        orders.findViewById(R.id.id_pay).performClick();
        // The pay tap starts SafePaymentActivity with memberSystemid equal to the commodity id
        // Y601.
        Intent payment = awaitStarted(orders);
        assertEquals(SafePaymentActivity.class.getName(), payment.getComponent().getClassName());
        assertEquals("Y601", payment.getStringExtra("memberSystemid"));
        ShadowActivity pay = shadowOf(Robolectric.buildActivity(SafePaymentActivity.class, payment).setup().get());
        // Robolectric does not hand a result from one built activity to another, so the payment
        // screen's result code is fed back to the order screen by hand.
        shadowOf(orders).receiveResult(payment, pay.getResultCode(), null);
        // An unpaid result leaves the order screen open, and the list reopened from the same
        // intent still shows the paper as unbought.
        assertFalse(orders.isFinishing());
        ListView again = rows(Robolectric.buildActivity(PreexamQuestionsActivity.class, preexam).setup().get());
        assertEquals("购买后可做", text(again.getAdapter().getView(0, null, again), R.id.unit_state));
    }

    @Test
    public void aBoughtPaperShowsItsValidityAndStartsTheExam() {
        login();
        PreexamQuestionsActivity act = open("101602");
        ListView list = rows(act);
        assertEquals("(有效期至：2027-09-30)", ((TextView) act.findViewById(R.id.id_time)).getText().toString());
        // A bought course hides the buy button as INVISIBLE, not GONE, and shows the validity text
        // in id_time.
        assertEquals(View.INVISIBLE, act.findViewById(R.id.id_buy).getVisibility());
        assertEquals("开始做题", text(list.getAdapter().getView(0, null, list), R.id.unit_state));
        tapRow(list, 0);
        // A bought row opens QuestionAct directly, with unit 9101 and its paper P9101.
        Intent exam = awaitStarted(act);
        assertEquals(QuestionAct.class.getName(), exam.getComponent().getClassName());
        assertEquals("9101", exam.getStringExtra("unitId"));
        assertEquals("P9101", ((QuestionAct.Paper) exam.getSerializableExtra("paper")).getPaperid());
    }

    @Test
    public void inAListOfBoughtAndUnboughtPapersEachRowKeepsItsOwnAction() {
        login();
        PreexamQuestionsActivity act = open("101601");
        ListView list = rows(act);
        tapRow(list, 0);
        assertEquals("该试卷需要购买才能做\n题，请先购买", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_message)).getText().toString());
        // getNextStartedActivity consumes the started intent, so null here proves the unbought row
        // started nothing.
        assertNull(shadowOf(act).getNextStartedActivity());
        tapRow(list, 1);
        // Row 1 of the same list is bought and starts unit 9002, so each row keeps its own action.
        assertEquals("9002", awaitStarted(act).getStringExtra("unitId"));
    }

    /** The page once it has the server's answer that sale is closed. */
    private static PreexamQuestionsActivity saleClosed(String courseId) {
        PreexamQuestionsActivity act = open(courseId);
        // canPurchase is a private field read by reflection; the page counts as ready once it is
        // false.
        await(() -> !(Boolean) ReflectionHelpers.getField(act, "canPurchase"));
        return act;
    }

    @Test
    public void whenSaleIsClosedABoughtPapersTimeLimitIsFollowedByTheDaysLimitOfTheBuyButton() {
        login();
        PreexamQuestionsActivity act = saleClosed("101603");
        tapRow(rows(act), 0);
        // The dialog captured here is the one asserted on after the buy tap, so the buy button
        // shows that same dialog again, now with the go-buy view.
        Dialog limit = ShadowDialog.getLatestDialog();
        limit.findViewById(R.id.text_know).performClick();
        act.findViewById(R.id.id_buy).performClick();
        assertTrue(limit.isShowing());
        assertNotNull(limit.findViewById(R.id.text_go_buy));
    }

    @Test
    public void whenSaleIsClosedTheLimitDialogLeadsToTheOrderAndGuestsGoToLogin() {
        login();
        PreexamQuestionsActivity act = saleClosed("101603");
        act.findViewById(R.id.id_buy).performClick();
        // The limit dialog shows after the buy tap; the lambda yields it only once it holds
        // text_go_buy.
        Dialog limit = await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.text_go_buy) != null
                ? ShadowDialog.getLatestDialog() : null);
        limit.findViewById(R.id.text_go_buy).performClick();
        Intent order = awaitStarted(act);
        // Go-buy starts the order for commodity M603.
        assertEquals("M603", ((CommodityData) order.getSerializableExtra("commodityData")).getId());

        App.guestMode = true;
        // In guest mode the buy tap goes to login at once, with no wait needed before reading the
        // started intent.
        act.findViewById(R.id.id_buy).performClick();
        assertEquals(ChooseLoginModeActivity.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());
    }
}
