/*
 * Opens the catalogue page of commodity 501 for exam 1016 and checks that its description tab
 * loads the commodity's HTML detail into a WebView, wrapped with a style that sets images to full
 * width.
 */
package com.prisavan.fragments;

import android.content.Intent;
import android.webkit.WebView;

import com.google.gson.Gson;
import com.prisavan.App;
import com.prisavan.AppTest;
import com.prisavan.R;
import com.prisavan.activities.CourseCatalogueActivity;
import com.prisavan.bean.HomeSelectCourse;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CourseIntroductionFragmentTest extends AppTest {

    @Test
    public void theDescriptionTabShowsTheCommodityDetail() {
        login();
        App.getInstance().currentCategory = new Gson().fromJson("{\"categoryId\":1016}", HomeSelectCourse.class);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CourseCatalogueActivity.class)
                .putExtra("commodityId", "501");
        CourseCatalogueActivity activity = Robolectric.buildActivity(CourseCatalogueActivity.class, intent).setup().get();
        // The fragment at index 1 is taken as the description tab. The lambda returns null until
        // all three fragments are attached, so the index is valid when read.
        CourseIntroductionFragment tab = (CourseIntroductionFragment) await(() ->
                activity.getSupportFragmentManager().getFragments().size() == 3
                        ? activity.getSupportFragmentManager().getFragments().get(1) : null);
        WebView page = tab.getView().findViewById(R.id.course_introduction);
        // The Robolectric shadow records the last loadDataWithBaseURL call, so the generated HTML
        // can be read without rendering it.
        String html = shadowOf(page).getLastLoadDataWithBaseURL().data;
        // Passing html as the message prints the whole page when the check fails.
        assertTrue(html, html.contains("<body") && html.contains("<p>全程班：<b>基础精讲</b>、章节考点与冲刺串讲</p></body>"));
        assertTrue(html, html.contains("img{width:100% !important;}"));
    }
}
