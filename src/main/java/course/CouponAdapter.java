/*
 * Lists coupons in one of two modes, and the constructor fixes the mode. The first constructor
 * lists ordinary coupons and the second lists partner coupons. Every method decides the mode by
 * checking whether bkktCoupons is non-null. Selection is stored on the coupon objects themselves
 * through setSelect, so the caller's lists hold the result. getView formats the discount either as
 * a rate or as an amount, and it greys out and hides the check mark for any coupon whose threshold
 * is above price.
 */
package course;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.prisavan.R;
import com.prisavan.bean.UseableCoupon;

import java.util.List;

import app.common.DateUtil;

/**
 * 确认订单页选择优惠券的列表：普通优惠券或合作平台优惠券，最多选中一张；
 * 门槛金额高于商品价格的优惠券置灰
 */
public class CouponAdapter extends BaseAdapter {

    private final Context context;
    private final List<UseableCoupon> coupons;
    private final List<UseableCoupon.BkktData> bkktCoupons;
    /**
     * Item price that getView compares with each coupon's threshold amount.
     */
    private final double price;

    public CouponAdapter(List<UseableCoupon> coupons, double price, Context context) {
        this.coupons = coupons;
        this.bkktCoupons = null;
        this.price = price;
        this.context = context;
    }

    /**
     * 合作平台优惠券
     */
    public CouponAdapter(String type, List<UseableCoupon.BkktData> bkktCoupons, double price, Context context) {
        this.coupons = null;
        this.bkktCoupons = bkktCoupons;
        this.price = price;
        this.context = context;
    }

    @Override
    public int getCount() {
        // If the partner constructor receives a null list, this check fails and the count falls
        // through to the ordinary path, where a null list gives 0.
        if (bkktCoupons != null) {
            return bkktCoupons.size();
        }
        return coupons == null ? 0 : coupons.size();
    }

    @Override
    public Object getItem(int position) {
        return bkktCoupons != null ? bkktCoupons.get(position) : coupons.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * 只选中 position 这一张；-1 表示全部不选
     */
    public void selectItem(int position) {
        // The loop sets every item, so an index of -1 or any out-of-range value clears all
        // selections. Only one item can stay selected.
        for (int i = 0; i < getCount(); i++) {
            setSelect(i, i == position);
        }
        notifyDataSetChanged();
    }

    public void deselectItem(int position) {
        // An out-of-range index is ignored, and the list is not refreshed.
        if (position >= 0 && position < getCount()) {
            setSelect(position, false);
            notifyDataSetChanged();
        }
    }

    public void clearItems() {
        // The list was stored by reference, so clearing it also empties the list the caller passed
        // in.
        if (bkktCoupons != null) {
            bkktCoupons.clear();
        } else if (coupons != null) {
            coupons.clear();
        }
        notifyDataSetChanged();
    }

    private void setSelect(int position, boolean select) {
        if (bkktCoupons != null) {
            bkktCoupons.get(position).setSelect(select);
        } else {
            coupons.get(position).setSelect(select);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is. Every field below is set again, so no values from its
        // earlier coupon remain.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_coupon, parent, false);
        }
        TextView titleText = convertView.findViewById(R.id.coupon_title);
        TextView discountText = convertView.findViewById(R.id.coupon_discount);
        TextView needText = convertView.findViewById(R.id.coupon_need);
        TextView timeText = convertView.findViewById(R.id.coupon_time);
        ImageView checkImage = convertView.findViewById(R.id.coupon_check);

        String title;
        String discount;
        String need;
        String endTime;
        boolean selected;
        if (bkktCoupons != null) {
            UseableCoupon.BkktData coupon = bkktCoupons.get(position);
            title = coupon.getTitle();
            // A partner coupon of type "allcategorydiscount" shows its price as a rate. Every
            // other partner coupon shows its price as an amount of money.
            discount = "allcategorydiscount".equals(coupon.getCoupontype()) ? toRate(coupon.getPrice()) : toMoney(coupon.getPrice());
            need = coupon.getNeedamount();
            endTime = coupon.getValidtime();
            selected = coupon.isSelect();
        } else {
            UseableCoupon coupon = coupons.get(position);
            title = coupon.getTitle();
            // An ordinary coupon whose type is "1" shows a rate. Every other ordinary coupon shows
            // an amount of money.
            discount = "1".equals(coupon.getCouponType()) ? toRate(coupon.getDiscountMoney()) : toMoney(coupon.getDiscountMoney());
            need = coupon.getNeedMoney();
            endTime = coupon.getEndtime();
            selected = coupon.isSelect();
        }
        // If the threshold is null, empty or not a number, it parses to 0, and the row shows
        // "无门槛".
        double needMoney = parse(need);
        titleText.setText(title);
        discountText.setText(discount);
        needText.setText(needMoney > 0 ? "满" + DateUtil.formatPrice(needMoney) + "元可用" : "无门槛");
        timeText.setText("有效期至：" + (endTime == null ? "" : endTime));
        checkImage.setSelected(selected);
        // 达不到使用门槛的优惠券置灰
        boolean usable = needMoney <= price;
        convertView.setAlpha(usable ? 1f : 0.4f);
        checkImage.setVisibility(usable ? View.VISIBLE : View.INVISIBLE);
        return convertView;
    }

    /* 折扣率 0.8 → "8.0折" */
    private static String toRate(String rate) {
        // Math.round keeps one decimal place. For example, "0.85" becomes 85.0, rounds to 85, and
        // then 85 / 10.0 gives "8.5折".
        return Math.round(parse(rate) * 100) / 10.0 + "折";
    }

    private static String toMoney(String money) {
        return "￥" + DateUtil.formatPrice(parse(money));
    }

    /**
     * Null, empty or unparsable text gives 0, so a bad field in the data cannot break the row.
     */
    private static double parse(String number) {
        try {
            return number == null || number.isEmpty() ? 0 : Double.parseDouble(number);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
