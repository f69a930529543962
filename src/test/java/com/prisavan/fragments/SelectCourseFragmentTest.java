/*
 * Tests the template-3 course shop with exam 1016. FeaturedCourseTowFragment runs inside a bare
 * BaseActivity, and each ViewPager page is a CourseListFragment whose XListView loads commodities
 * from the server ten at a time. Setup logs in, sets the app's current category from the server
 * and clears the server's record of commodity-list requests. The tests can then check each
 * request's parameters by its index. page finds a page's list once its fragment has a view,
 * courses counts only the data rows, and loadMore clicks the list's last view to ask for the next
 * page.
 */
package com.prisavan.fragments;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.google.gson.Gson;
import com.prisavan.App;
import com.prisavan.AppTest;
import com.prisavan.R;
import com.prisavan.activities.BaseActivity;
import com.prisavan.activities.CourseCatalogueActivity;
import com.prisavan.bean.HomeSelectCourse;
import com.prisavan.fragments.module2.FeaturedCourseTowFragment;
import com.prisavan.view.xlist.XListView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The course shop tab of template 3 (FeaturedCourseTowFragment): one CourseListFragment page per course. */
public class SelectCourseFragmentTest extends AppTest {

    private BaseActivity host;
    private ViewPager pager;
    private List<Map<String, String>> requests;

    @Before
    public void openTheShop() {
        login();
        // The current category decides which courses the shop shows; exam 1016 gives four tabs.
        App.getInstance().currentCategory = new Gson().fromJson(post("/exam/findCourceByExamId", "examId", "1016"),
                HomeSelectCourse.class);
        // The list is cleared, and the tests expect later loads to show up in it, so sizes and
        // indexes count only this test's requests.
        requests = server.calls("/commodity/commoditylist");
        requests.clear();
        host = Robolectric.buildActivity(BaseActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, new FeaturedCourseTowFragment()).commitNow();
        pager = host.findViewById(R.id.select_course_vp);
    }

    private XListView page(int index) {
        return await(() -> {
            // FragmentPagerAdapter tags each page "android:switcher:<pager id>:<position>", so the
            // page is found by that tag in the child manager of the host's only fragment.
            CourseListFragment page = (CourseListFragment) host.getSupportFragmentManager().getFragments().get(0)
                    .getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.select_course_vp + ":" + index);
            return page == null || page.getView() == null ? null : page.getView().<XListView>findViewById(R.id.list_couse_lv);
        });
    }

    private static int courses(XListView list) {
        ListAdapter adapter = list.getAdapter();
        // The adapter counts header and footer views too; with one header and one footer, twelve
        // adapter items would mean ten courses.
        return adapter.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    private static void loadMore(XListView list) {
        ListAdapter adapter = list.getAdapter();
        // Clicking the view at the adapter's last position is what the tests expect to load the
        // next page.
        adapter.getView(adapter.getCount() - 1, null, list).performClick();
    }

    @Test
    public void eachCourseIsAPageOfItsCommoditiesInPagesOfTen() {
        LinearLayout tabs = host.findViewById(R.id.select_course_tabs);
        assertEquals(4, tabs.getChildCount());
        assertEquals("建设工程经济", ((TextView) tabs.getChildAt(0)).getText().toString());
        XListView list = page(0);
        await(() -> courses(list) == 10);
        // The first request names the first course as bigclass and the exam as categoryid.
        assertEquals("101601", requests.get(0).get("bigclass"));
        assertEquals("1016", requests.get(0).get("categoryid"));
        // After a full page of ten, loading more stays on; page 2 brings only one more course, so
        // it turns off.
        assertTrue(list.isPullLoadEnable());

        loadMore(list);
        await(() -> courses(list) == 11);
        assertEquals("2", requests.get(requests.size() - 1).get("pageindex"));
        assertFalse(list.isPullLoadEnable());

        list.performItemClick(null, 1, 1);
        Intent detail = shadowOf(host).getNextStartedActivity();
        assertEquals(CourseCatalogueActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("501", detail.getStringExtra("commodityId"));

        list.startRefresh(); // pull to refresh: page 1 again, in place of the list
        // The refresh is the third request; the list goes back to ten rows instead of adding ten
        // more.
        await(() -> requests.size() == 3 && courses(list) == 10);
        assertEquals("1", requests.get(2).get("pageindex"));
    }

    /** Shown again after a load-more, a page starts from its first page, with no duplicates. */
    @Test
    public void aPageShownAgainReloadsFromTheFirstPage() {
        XListView list = page(0);
        await(() -> courses(list) == 10);
        loadMore(list);
        await(() -> courses(list) == 11);
        pager.setCurrentItem(1);
        pager.setCurrentItem(0);
        // Going back to page 0 makes a fourth request, and the looper is idled so the reply is
        // applied before its page index and the row count are checked.
        await(() -> requests.size() == 4);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1", requests.get(3).get("pageindex"));
        await(() -> courses(list) == 10);

        loadMore(list); // and when it is shown again quietly
        await(() -> courses(list) == 11);
        pager.setCurrentItem(1);
        // The flag is set while page 1 shows, so the quiet refresh happens on the way back to page
        // 0; the flag going false shows it was used.
        SelectCourseFragment.refreshQuietly = true;
        pager.setCurrentItem(0);
        await(() -> !SelectCourseFragment.refreshQuietly && courses(list) == 10);
    }

    @Test
    public void aCourseWithoutCommoditiesShowsTheHintAndATapOnTheEmptyViewReloads() {
        // The fourth course, 101604, has no commodities, so its page shows the hint as a toast.
        pager.setCurrentItem(3);
        XListView list = page(3);
        await(() -> "暂无课程信息~".equals(latestToast()));
        assertEquals("101604", requests.get(requests.size() - 1).get("bigclass"));
        int before = requests.size();
        // A click on the empty view must make exactly one more request.
        list.getEmptyView().performClick();
        await(() -> requests.size() == before + 1);
    }

    @Test
    public void aQuietRefreshShowsNoLoadingDialogAndHappensOnce() {
        await(() -> courses(page(0)) == 10);
        // Clears the recorded dialogs, so any dialog from the first page's load does not count.
        ShadowDialog.reset();
        SelectCourseFragment.refreshQuietly = true;
        pager.setCurrentItem(1);
        await(() -> "101602".equals(requests.get(requests.size() - 1).get("bigclass")));
        // The flag is used once and then reset, and the load showed no dialog.
        assertFalse(SelectCourseFragment.refreshQuietly);
        assertNull(ShadowDialog.getLatestDialog());
    }
}
