/*
 * Turns a server date string into a Date. Strings of ten or more digits are read as epoch
 * milliseconds, for example "1714536000000". Anything else is tried against each pattern in order,
 * most detailed first. SimpleDateFormat.parse only reads a leading part of the string, so a
 * shorter pattern earlier in the list could accept just the date part of a full date-time. Null
 * input, or input that fits no pattern, gives the current time.
 */
package common;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 把服务器返回的日期文字解析成 Date
 */
public class DateTimeParser {

    private static final String[] PATTERNS = {"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd", "yyyy/MM/dd HH:mm:ss", "yyyy/MM/dd"};

    /**
     * 依次按常见格式解析，如 "2024-05-01 12:00:00"、"2024-05-01"；纯数字按毫秒时间戳；都不行时返回当前时间
     */
    public static Date parse(String text) {
        if (text != null) {
            String value = text.trim();
            if (value.matches("\\d{10,}")) {
                return new Date(Long.parseLong(value));
            }
            for (String pattern : PATTERNS) {
                try {
                    // A new formatter is built on each try because SimpleDateFormat is not
                    // thread-safe. Turning leniency off rejects values such as "2024-02-30"
                    // instead of rolling them over into March.
                    SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.CHINA);
                    format.setLenient(false);
                    return format.parse(value);
                } catch (ParseException ignored) {
                }
            }
        }
        return new Date();
    }
}
