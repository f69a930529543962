/*
 * Keeps one process-wide, insertion-ordered list of activities that callers add and remove
 * explicitly and read back as a copy.
 */
package app.common;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class ActivityStack {

        private static List<Activity> activities = new ArrayList<>();

        public static void pushActivity(Activity activity) {
            if (activities == null) {
                activities = new ArrayList<>();
            }
            // Duplicates are kept, and removing then drops only the first match.
            activities.add(activity);
        }

        public static void removeActivity(Activity activity) {
            if (activity != null) {
                activities.remove(activity);
            }
        }

        public static List<Activity> getActivities() {
            // Later pushes or removals do not change a list already handed out.
            return new ArrayList<>(activities);
        }


}
