/*
 * Supplies pages for a looping banner ViewPager. The page count is the banner count times 2000,
 * and each position maps to a banner by remainder. Each page is a new image view loaded from that
 * banner's image link. Clicks report the banner index, not the page position, through
 * OnItemClickListener.
 */
package app.course;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.prisavan.App;
import com.prisavan.bean.ViewPagerBanner;
import com.prisavan.view.HomePageViewImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页中部的循环轮播图：页码按广告数取模，点击回调得到的也是取模后的位置
 */
public class BannerAdapter extends PagerAdapter {
    private final Context context;
    private List<ViewPagerBanner> banners = new ArrayList<>();
    private OnItemClickListener listener;

    public interface OnItemClickListener {
        void onItemClick(int position, View view);
    }

    public BannerAdapter(Context context) {
        this.context = context;
    }

    public void setData(List<ViewPagerBanner> banners) {
        // A null list becomes empty, so getCount returns 0 and no page is built; the new list
        // shows once the pager is refreshed.
        this.banners = banners != null ? banners : new ArrayList<>();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        // 足够多的虚拟页，左右都能一直滑
        return banners.size() * 2000;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // Page position maps to a banner by remainder: with 3 banners, position 4 shows banner 1
        // and position 3000 shows banner 0.
        final int index = position % banners.size();
        HomePageViewImageView imageView = new HomePageViewImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setImageUrl(banners.get(index).getImgLink(), App.imageLoader);
        // The listener field is read at tap time, so a listener set after the page was built is
        // still used.
        imageView.setOnClickListener(v -> {
            if (listener != null) {
                listener.onItemClick(index, v);
            }
        });
        container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return imageView;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // POSITION_NONE makes every page rebuild when the data set changes, so no page keeps an
        // image from the old list.
        return POSITION_NONE;
    }
}
