/*
 * Opens the wrong-topics and collection screen under Robolectric, with a logged-in account and the
 * courses of exam 1016 as the app's current category, with the first course dropped. It checks the
 * header title, the total count and the single course row, then opens the screen again with the
 * "source" extra "www" and checks the changed title.
 */
package com.prisavan.activities;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.prisavan.App;
import com.prisavan.AppTest;
import com.prisavan.R;
import com.prisavan.bean.Account;
import com.prisavan.bean.HomeSelectCourse;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

public class WrongTopicsAndCollectionActivityTest extends AppTest {

    /**
     * setup() takes the activity through create, start and resume. The lambda returns null until
     * the list exists and has an adapter, so the list handed back already has its rows.
     */
    private ListView open(Intent intent) {
        WrongTopicsAndCollectionActivity activity = Robolectric.buildActivity(WrongTopicsAndCollectionActivity.class, intent).setup().get();
        return await(() -> {
            ListView list = activity.findViewById(R.id.collection_lv);
            return list != null && list.getAdapter() != null ? list : null;
        });
    }

    /**
     * The header texts are found from the list's parent view, so they must sit in that parent's
     * subtree and not inside the list's rows.
     */
    private static String text(ListView list, int id) {
        return ((TextView) ((android.view.View) list.getParent()).findViewById(id)).getText().toString();
    }

    @Test
    public void collectionsOfTheExamsCoursesAndOfTheNewSiteForASource() {
        Account account = login();
        HomeSelectCourse exam = new Gson().fromJson(
                post("/exam/findCourceByExamId", "sessionid", account.getSessionid(), "examId", "1016"), HomeSelectCourse.class);
        // With the first course gone, the category holds only the remaining courses, and the
        // asserts below expect one row of 5 under a total of 12.
        exam.getCourseList().remove(0);
        App.getInstance().currentCategory = exam;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WrongTopicsAndCollectionActivity.class);

        ListView list = open(intent);
        assertEquals("一级建造师", text(list, R.id.collection_title_tv));
        assertEquals("共收藏 12 题", text(list, R.id.collection_tips_tv));
        assertEquals(1, list.getAdapter().getCount());
        // A null convertView makes the adapter inflate a fresh row for position 0, whose count
        // text is read directly.
        assertEquals("收藏 5 题", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.collection_count_tv)).getText().toString());

        // putExtra changes the same Intent and returns it, so this second screen sees the extra on
        // the intent used before.
        list = open(intent.putExtra("source", "www"));
        assertEquals("一级建造师（官网）", text(list, R.id.collection_title_tv));
        assertEquals(1, list.getAdapter().getCount());
    }
}
