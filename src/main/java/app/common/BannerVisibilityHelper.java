package app.common;

import com.prisavan.App;
import com.prisavan.R;

/**
 * 推广区域开关：渠道审核版（res 中 hide_promotion 为 true）隐藏广告、分享与邀请入口
 */
public class BannerVisibilityHelper {

    /**
     * @param position 推广位，0 为全部
     * @return 是否隐藏
     */
    public static boolean shouldHide(int position) {
        // The position is not consulted. The result is false while the app instance is not
        // available.
        return App.getInstance() != null && App.getInstance().getResources().getBoolean(R.bool.hide_promotion);
    }

    /**
     * @param defValue 取不到开关（应用未初始化）时的返回值
     */
    public static boolean shouldHide(int position, boolean defValue) {
        return App.getInstance() == null ? defValue : shouldHide(position);
    }
}
