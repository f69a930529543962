/*
 * Tests the ad screen, which gets its destination from the "act" extra and an optional ad from
 * "banner". With an ad, nothing starts until three seconds of main looper time have passed. Then
 * MainActivity starts with the course the screen was given. Without an ad, the screen named by
 * "act" starts at once.
 */
package com.prisavan.loginandregister;

import android.content.Intent;
import android.os.Looper;

import com.google.gson.Gson;
import com.prisavan.AppTest;
import com.prisavan.activities.MainActivity;
import com.prisavan.activities.SelectExaminActivity;
import com.prisavan.bean.ADMData;
import com.prisavan.bean.HomeSelectCourse;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class AdvertisementOneActivityTest extends AppTest {

    private static Intent intent(String act) {
        return new Intent(RuntimeEnvironment.getApplication(), AdvertisementOneActivity.class).putExtra("act", act);
    }

    @Test
    public void showsTheAdThenOpensMainWithTheCourse() {
        // The ad image points at the test server, so the screen can load it from there.
        ADMData ad = new Gson().fromJson("{\"list\":[{\"img\":\"" + server.url() + "/img/open.png\"}]}", ADMData.class);
        HomeSelectCourse course = new HomeSelectCourse();
        course.setCategoryId(1016);
        AdvertisementOneActivity activity = Robolectric.buildActivity(AdvertisementOneActivity.class,
                intent("main").putExtra("banner", ad).putExtra("homeSelectCourse", course)).setup().get();
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Robolectric's main looper is paused, so time is moved forward by hand to let the delayed
        // start run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1016, ((HomeSelectCourse) next.getSerializableExtra("homeSelectCourse")).getCategoryId());
    }

    @Test
    public void withoutAnAdOpensWhatActNamesAtOnce() {
        // Each pair maps an "act" value to the activity class it must start.
        String[][] routes = {{"login", ChooseLoginModeActivity.class.getName()},
                {"selectExamin", SelectExaminActivity.class.getName()}};
        for (String[] route : routes) {
            AdvertisementOneActivity activity = Robolectric.buildActivity(AdvertisementOneActivity.class, intent(route[0])).setup().get();
            assertEquals(route[1], shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
    }
}
