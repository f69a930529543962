/*
 * Reads a JSON object's top-level keys into a HashMap, which does not keep the key order.
 */
package app.common;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 把 JSON 对象文本解析成键值表；嵌套的对象和数组保留为 JSONObject/JSONArray（其 toString 仍是 JSON 文本）
 */
public class JsonMapParser {

    /**
     * @return 解析失败或不是 JSON 对象时返回 null
     */
    public static Map<String, Object> parse(String json) {
        if (json == null) {
            return null;
        }
        try {
            // Throws JSONException for text that is not a JSON object, such as an empty string or
            // a top-level array, and that becomes null below.
            JSONObject obj = new JSONObject(json);
            Map<String, Object> map = new HashMap<>();
            Iterator<String> keys = obj.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                Object value = obj.get(key);
                // JSON null becomes Java null, so callers test values with == null and not against
                // JSONObject.NULL.
                map.put(key, value == JSONObject.NULL ? null : value);
            }
            return map;
        } catch (JSONException e) {
            FileLogger.logDebug("JsonMapParser", "parse failed: " + e.getMessage());
            return null;
        }
    }
}
