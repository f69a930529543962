package com.prisavan.activities;

import android.app.Dialog;
import android.content.Intent;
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
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PreexamQuestionsActivityTest extends AppTest {

    @After
    public void leaveGuestMode() {
        App.guestMode = false;
    }

    private static PreexamQuestionsActivity open(String courseId) {
        Intent intent = new Intent().putExtra("courseId", courseId).putExtra("type", 6);
        return Robolectric.buildActivity(PreexamQuestionsActivity.class, intent).setup().get();
    }

    /** The unit list once it shows rows. */
    private static ListView rows(PreexamQuestionsActivity act) {
        ListView list = act.findViewById(R.id.id_list_question_bank);
        return await(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0 ? list : null);
    }

    private static void tapRow(ListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void aCourseWithoutPreexamPapersClosesTheScreen() {
        login();
        PreexamQuestionsActivity act = open("101604");
        assertEquals("目前此模块暂无配置，敬请期待。", await(AppTest::latestToast));
        assertTrue(act.isFinishing());
    }

    @Test
    public void unboughtPapersShowTheBannerAndLeadToTheOrderOfTheModulesGoods() {
        App.getInstance().currentCategory = new Gson().fromJson(
                post("/exam/findCourceByExamId", "sessionid", login().getSessionid(), "examId", "1016"), HomeSelectCourse.class);
        PreexamQuestionsActivity act = open("101601");
        ListView list = rows(act);
        assertEquals(2, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("2027考前押题卷（一）", text(row, R.id.unit_title));
        assertEquals("1286已做", text(row, R.id.unit_people));
        assertEquals("购买后可做", text(row, R.id.unit_state));
        assertEquals(View.VISIBLE, act.findViewById(R.id.id_buy).getVisibility());
        await(() -> act.findViewById(R.id.banner_fl).getVisibility() == View.VISIBLE);

        tapRow(list, 1);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("该试卷需要购买才能做\n题，请先购买", ((TextView) dialog.findViewById(R.id.dialog_message)).getText().toString());
        dialog.findViewById(R.id.dialog_ok).performClick();
        Intent order = awaitStarted(act);
        assertEquals(ConfirmationOrdersActivity.class.getName(), order.getComponent().getClassName());
        assertEquals(1, order.getIntExtra("fromid", 0));
        CommodityData commodity = (CommodityData) order.getSerializableExtra("commodityData");
        assertEquals("M601", commodity.getId());
        assertEquals("建设工程经济", commodity.getCoursename());
        assertEquals("工程经济考前押题", ((SelectServices.ListBean) order.getSerializableExtra("services")).getTitle());

        // 去支付 places the member order for the module's goods and opens the payment
        ConfirmationOrdersActivity orders = Robolectric.buildActivity(ConfirmationOrdersActivity.class, order).setup().get();
        orders.findViewById(R.id.id_pay).performClick();
        Intent payment = awaitStarted(orders);
        assertEquals(SafePaymentActivity.class.getName(), payment.getComponent().getClassName());
        assertEquals("M601", payment.getStringExtra("memberSystemid"));
    }

    @Test
    public void aBoughtPaperShowsItsValidityAndStartsTheExam() {
        login();
        PreexamQuestionsActivity act = open("101602");
        ListView list = rows(act);
        assertEquals("(有效期至：2027-09-30)", ((TextView) act.findViewById(R.id.id_time)).getText().toString());
        assertEquals(View.INVISIBLE, act.findViewById(R.id.id_buy).getVisibility());
        assertEquals("开始做题", text(list.getAdapter().getView(0, null, list), R.id.unit_state));
        tapRow(list, 0);
        Intent exam = awaitStarted(act);
        assertEquals(QuestionAct.class.getName(), exam.getComponent().getClassName());
        assertEquals("9101", exam.getStringExtra("unitId"));
        assertEquals("P9101", ((QuestionAct.Paper) exam.getSerializableExtra("paper")).getPaperid());
    }

    @Test
    public void whenSaleIsClosedTheLimitDialogLeadsToTheOrderAndGuestsGoToLogin() {
        login();
        PreexamQuestionsActivity act = open("101603");
        long answered = System.currentTimeMillis() + 1000;
        await(() -> System.currentTimeMillis() > answered);
        act.findViewById(R.id.id_buy).performClick();
        Dialog limit = await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.text_go_buy) != null
                ? ShadowDialog.getLatestDialog() : null);
        limit.findViewById(R.id.text_go_buy).performClick();
        Intent order = awaitStarted(act);
        assertEquals("M603", ((CommodityData) order.getSerializableExtra("commodityData")).getId());

        App.guestMode = true;
        act.findViewById(R.id.id_buy).performClick();
        assertEquals(ChooseLoginModeActivity.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());
    }
}
