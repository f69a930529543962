/*
 * Prepares HTML fragments from the server for display in a WebView.
 */
package app.common;

import android.text.TextUtils;

/**
 * 服务器返回的 HTML 片段整理后交给 WebView 显示
 */
public class HtmlUtils {

    /**
     * null 为空串；转义过的标签还原；去掉图片写死的宽高，让页面样式里的 img 宽度生效
     */
    public static String formatHtml(String html) {
        if (TextUtils.isEmpty(html)) {
            return "";
        }
        String result = html;
        // Unescapes only when the text has &lt; but no real tag, so HTML with tags is left alone;
        // &amp; is replaced last so "&amp;lt;" becomes "&lt;" and not "<".
        if (!result.contains("<") && result.contains("&lt;")) {
            result = result.replace("&lt;", "<").replace("&gt;", ">")
                    .replace("&quot;", "\"").replace("&#39;", "'").replace("&amp;", "&");
        }
        // One pass removes only the first size attribute of each img, because scanning resumes
        // after the match; the second pass takes the other, e.g. <img width="10" height="20"
        // src=a> becomes <img height="20" src=a> and then <img src=a>.
        return result.replaceAll("(<img[^>]*?)\\s+(width|height)\\s*=\\s*(\"[^\"]*\"|'[^']*'|[^\\s>]+)", "$1")
                .replaceAll("(<img[^>]*?)\\s+(width|height)\\s*=\\s*(\"[^\"]*\"|'[^']*'|[^\\s>]+)", "$1");
    }
}
