/*
 * Stateless helpers for prices, timestamps, masked phone numbers and URL escaping; each call
 * builds its own formatter.
 */
package app.common;

import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日期、金额与显示文字的格式化
 */
public class DateUtil {

    /**
     * 金额保留两位小数，如 12.5 → "12.50"
     */
    public static String formatPrice(double price) {
        // DecimalFormat uses its default half-even rounding here.
        return new DecimalFormat("0.00").format(price);
    }

    /**
     * 按格式返回当前时间，如 "yyyy-MM-dd HH:mm:ss"
     */
    public static String getCurrentTime(String pattern) {
        // A new formatter is built per call; SimpleDateFormat is not thread-safe, so it is not
        // shared.
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date());
    }

    public static String formatNow(String pattern) {
        return getCurrentTime(pattern);
    }

    /**
     * 是否是可打码的手机号（1 开头的 11 位数字）
     */
    public static boolean isMaskable(String text) {
        // Only an exact 11-digit string starting with 1 passes; spaces, a plus sign or a country
        // code leave the number unmasked.
        return text != null && text.matches("1\\d{10}");
    }

    /**
     * 把中间 count 个字符换成 *，如 mask("13812345678", 4) → "138****5678"
     */
    public static String mask(String text, int count) {
        if (text == null) {
            return "";
        }
        int length = text.length();
        // When count covers the whole text, every character becomes * and the length is kept, e.g.
        // mask("abc", 5) gives "***".
        if (length <= count) {
            return text.replaceAll(".", "*");
        }
        // The stars are centred, and an odd remainder puts the extra character at the end, e.g.
        // length 10 and count 3 keep 3 characters in front and 4 behind.
        int start = (length - count) / 2;
        StringBuilder sb = new StringBuilder(text.substring(0, start));
        for (int i = 0; i < count; i++) {
            sb.append('*');
        }
        sb.append(text.substring(start + count));
        return sb.toString();
    }

    /**
     * 手机号打码；不是手机号时原样返回（null 为 ""）
     */
    public static String maskPhone(String phone, int count) {
        if (!isMaskable(phone)) {
            return phone == null ? "" : phone;
        }
        return mask(phone, count);
    }

    /**
     * 把解码后的地址中 URI 不允许的字符（空格、中文等）重新按 UTF-8 转义，其余字符保持不变，
     * 如 "http://a.com/视频 1.mp4" → "http://a.com/%E8%A7%86%E9%A2%91%201.mp4"
     */
    public static String formatUrl(String url) {
        if (url == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < url.length(); i++) {
            char c = url.charAt(i);
            // Visible ASCII is kept except the listed characters, so % stays and text that is
            // already escaped is not escaped a second time.
            if (c > 0x20 && c < 0x7f && "\"<>\\^`{|}".indexOf(c) < 0) {
                sb.append(c);
            } else {
                int end = i + 1;
                // A high surrogate is encoded together with the character after it, giving the
                // four UTF-8 bytes of one code point such as an emoji.
                if (Character.isHighSurrogate(c) && end < url.length()) {
                    end++;
                }
                try {
                    for (byte b : url.substring(i, end).getBytes("UTF-8")) {
                        // Masking with 0xff keeps negative bytes from printing as FFFFFFE8 instead
                        // of E8.
                        sb.append('%').append(String.format("%02X", b & 0xff));
                    }
                } catch (UnsupportedEncodingException e) {
                    sb.append(c);
                }
                // Moves i to the last consumed char so the loop's i++ lands after a surrogate
                // pair.
                i = end - 1;
            }
        }
        return sb.toString();
    }
}
