/*
 * Tests exam and subject selection with a user logged in before each test. The Account is kept,
 * and its session and uid are used to read the server's stored interests. pickExam waits for the
 * exam list's two category rows, taps the first exam of the given category and returns the intent
 * that was started. One test checks where each exam screen leads, and the other checks saving
 * subjects: at least one is needed, and the choice is stored in preferences and on the server.
 */
package com.prisavan.activities;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.prisavan.App;
import com.prisavan.AppTest;
import com.prisavan.R;
import com.prisavan.bean.Account;
import com.prisavan.bean.HomeSelectCourse;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class SelectExamAndSubjectTest extends AppTest {

    /**
     * Holds the logged-in account so its sessionid and uid can query the server directly.
     */
    private Account account;

    @Before
    public void logIn() {
        account = login();
    }

    /** Waits for the exam list, then taps the first exam of a category. */
    private static Intent pickExam(BaseActivity activity, int category) {
        ListView list = activity.findViewById(R.id.examin_lv);
        // The list must have exactly 2 category rows, so the category index can only be 0 or 1.
        await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        View row = list.getAdapter().getView(category, null, list);
        ((LinearLayout) row.findViewById(R.id.exam_ll)).getChildAt(0).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    /** The tapped exam goes on, with no current course and over the current course's exam. */
    @Test
    public void examListsOpenTheSubjectsOrMainOfTheTappedExam() {
        Intent next = pickExam(Robolectric.buildActivity(SelectExaminActivity.class).setup().get(), 1);
        assertEquals(SelectSubjectActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("2001", next.getStringExtra("examinid"));

        // With a current course set, SelectExaminTwoActivity goes to MainActivity instead of the
        // subjects screen, still passing the tapped exam 2001.
        App.getInstance().currentCourse = new Gson().fromJson("{\"id\":\"101601\",\"categoryId\":1016}",
                HomeSelectCourse.CourseListBean.class);
        next = pickExam(Robolectric.buildActivity(SelectExaminTwoActivity.class).setup().get(), 1);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("2001", next.getStringExtra("examinid"));
    }

    @Test
    public void savingTheChosenSubjectsStoresThemAndOpensMain() {
        SelectSubjectActivity activity = Robolectric.buildActivity(SelectSubjectActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.subjectlist_rv);
        // The subject list is ready once it has 4 child rows.
        await(() -> list.getAdapter() != null && list.getChildCount() == 4);

        // Pressing OK with nothing chosen shows a toast and starts nothing.
        activity.findViewById(R.id.select_ok_tv).performClick();
        assertEquals("至少选择一项", latestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Rows 1 and 3 are expected to save as "101602,101604", comma-joined.
        list.getChildAt(1).performClick();
        list.getChildAt(3).performClick();
        activity.findViewById(R.id.select_ok_tv).performClick();
        Intent main = awaitStarted(activity);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // The choice is stored as HomeSelectCourse JSON under the App_category preference.
        HomeSelectCourse saved = new Gson().fromJson(PreferenceManager.getDefaultSharedPreferences(activity)
                .getString("App_category", null), HomeSelectCourse.class);
        assertEquals("101602,101604", saved.getCourseIds());
        // The server's copy is read back through /exam/findUserInterestCourse, and its
        // interestExam field holds the same HomeSelectCourse shape.
        String stored = post("/exam/findUserInterestCourse", "sessionid", account.getSessionid(), "uid", account.getUid());
        assertEquals("101602,101604", new Gson().fromJson(new Gson().fromJson(stored, JsonObject.class)
                .get("interestExam"), HomeSelectCourse.class).getCourseIds());
    }
}
