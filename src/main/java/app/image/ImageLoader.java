/*
 * Loads a network image into an ImageView through a builder chain: with creates a loader, load
 * sets the URL, applyOptions sets the placeholder and error images, and into starts the request
 * through App.imageLoader. into tags the view with its URL and sets a bitmap only while the tag
 * still matches, so a reused view never gets an older request's image.
 */
package app.image;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import com.android.volley.VolleyError;
import com.prisavan.App;
import com.prisavan.R;

/**
 * 加载网络图片到 ImageView：ImageLoader.with(ctx).load(url).applyOptions().into(view)，基于 App.imageLoader
 */
public class ImageLoader {
    private final Context context;
    private String url;
    /**
     * Zero until applyOptions runs, and zero means into shows no placeholder.
     */
    private int placeholder;
    /**
     * Zero until applyOptions runs, and zero means a failed load leaves the view unchanged.
     */
    private int error;

    private ImageLoader(Context context) {
        this.context = context;
    }

    public static ImageLoader with(Context context) {
        // Each call returns a new loader, so settings from one chain never reach another.
        return new ImageLoader(context);
    }

    public ImageLoader load(String url) {
        this.url = url;
        return this;
    }

    /**
     * 默认占位图与失败图
     */
    public ImageLoader applyOptions() {
        placeholder = R.drawable.image_placeholder;
        error = R.drawable.image_placeholder;
        return this;
    }

    public void into(ImageView view) {
        // The placeholder is set before any early return, so an empty URL still leaves the
        // placeholder showing.
        if (placeholder != 0) {
            view.setImageResource(placeholder);
        }
        // With no URL or no shared loader nothing is requested, and the view keeps whatever the
        // placeholder step left.
        if (TextUtils.isEmpty(url) || App.imageLoader == null) {
            return;
        }
        // This tag records the latest URL asked for this view; the response below compares against
        // it.
        view.setTag(R.id.image_url, url);
        App.imageLoader.get(url, new com.android.volley.toolbox.ImageLoader.ImageListener() {
            @Override
            public void onResponse(com.android.volley.toolbox.ImageLoader.ImageContainer response, boolean isImmediate) {
                // 视图已换成别的地址时不再设置
                if (response.getBitmap() != null && url.equals(view.getTag(R.id.image_url))) {
                    view.setImageBitmap(response.getBitmap());
                }
            }

            @Override
            public void onErrorResponse(VolleyError volleyError) {
                if (error != 0) {
                    view.setImageResource(error);
                }
            }
        });
    }
}
