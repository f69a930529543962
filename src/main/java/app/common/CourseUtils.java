/*
 * Provides one null-or-empty check across strings, collections, maps and JSON arrays.
 */
package app.common;

import org.json.JSONArray;

import java.util.Collection;
import java.util.Map;

public class CourseUtils {

    /**
     * null、空串、空集合、空 Map 与空 JSONArray 为空
     */
    public static boolean isEmpty(Object o) {
        if (o == null) {
            return true;
        }
        if (o instanceof CharSequence) {
            return ((CharSequence) o).length() == 0;
        }
        if (o instanceof Collection) {
            return ((Collection<?>) o).isEmpty();
        }
        if (o instanceof Map) {
            return ((Map<?, ?>) o).isEmpty();
        }
        if (o instanceof JSONArray) {
            return ((JSONArray) o).length() == 0;
        }
        // Any other object counts as non-empty, including an empty JSONObject, an array or the
        // number 0.
        return false;
    }
}
