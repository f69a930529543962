/*
 * Binds the home flash-sale list: each row shows a network cover, title, current price,
 * struck-through original price and end time, and a tap opens CourseCatalogueActivity with the
 * item's id as "commodityId". Data arrives through setData and the price prefix through
 * setShowUnit, and both are read only when getView runs.
 */
package app.course;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.prisavan.App;
import com.prisavan.R;
import com.prisavan.activities.CourseCatalogueActivity;
import com.prisavan.bean.IndexDataTwo;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页限时秒杀：现价、划线原价、截止时间，点击打开课程详情
 */
public class LimitTimeAdapter extends BaseAdapter {
    private final Context context;
    private List<IndexDataTwo.commodityList> list = new ArrayList<>();
    /**
     * Defaults to "1", so prices carry the ¥ sign until a caller sets another value.
     */
    private String showUnit = "1";

    public LimitTimeAdapter(Context context) {
        this.context = context;
    }

    /**
     * "1" 时价格前带 ¥
     */
    public void setShowUnit(String showUnit) {
        this.showUnit = showUnit;
    }

    public void setData(List<IndexDataTwo.commodityList> list) {
        // Keeps the caller's list itself, with null turned into an empty list so getCount returns
        // 0 and does not throw. Rows refresh only when notifyDataSetChanged is called.
        this.list = list != null ? list : new ArrayList<>();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public IndexDataTwo.commodityList getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses a recycled row when there is one, so every field below is set again on each call
        // to overwrite the previous item's content.
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.item_limit_time, parent, false);
        IndexDataTwo.commodityList item = list.get(position);
        NetworkImageView img = view.findViewById(R.id.limit_img);
        img.setDefaultImageResId(R.drawable.image_placeholder);
        img.setImageUrl(item.getImg(), App.imageLoader);
        ((TextView) view.findViewById(R.id.limit_title_tv)).setText(item.getTitle());
        // Any value other than "1" drops the sign: with showUnit "0" and price 99 the price reads
        // "99", and with "1" it reads "¥99". The same prefix goes on the original price.
        String unit = "1".equals(showUnit) ? "¥" : "";
        ((TextView) view.findViewById(R.id.limit_price_tv)).setText(unit + item.getPrice());
        TextView costPrice = view.findViewById(R.id.limit_costprice_tv);
        costPrice.setText(unit + item.getCostprice());
        // setFlags replaces the paint's flags with exactly these two, giving a struck-through,
        // anti-aliased original price.
        costPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        ((TextView) view.findViewById(R.id.limit_end_time_tv)).setText("截止 " + item.getEndTime());
        // The lambda captures this row's item, so a reused view gets a new listener on each bind
        // and opens the item it currently shows.
        view.setOnClickListener(v -> {
            Intent intent = new Intent(context, CourseCatalogueActivity.class);
            intent.putExtra("commodityId", item.getId());
            context.startActivity(intent);
        });
        return view;
    }
}
