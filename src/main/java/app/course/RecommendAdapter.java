/*
 * Binds the two-column recommended course cards with cover, title, price and buyer count; tapping
 * a card opens CourseCatalogueActivity with that course's id under "commodityId". Data comes only
 * from setData, and the cards reflect it after the adapter is notified.
 */
package app.course;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.prisavan.App;
import com.prisavan.R;
import com.prisavan.activities.CourseCatalogueActivity;
import com.prisavan.bean.IndexDataTwo;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页推荐课程（两列）：封面、标题、价格、购买人数，点击打开课程详情
 */
public class RecommendAdapter extends RecyclerView.Adapter<RecommendAdapter.Holder> {
    private final Context context;
    private List<IndexDataTwo.videoList> list = new ArrayList<>();

    public RecommendAdapter(Context context) {
        this.context = context;
    }

    public void setData(List<IndexDataTwo.videoList> list) {
        // Keeps the caller's list with null turned into an empty list, and does not notify, so the
        // grid updates on the caller's next refresh.
        this.list = list != null ? list : new ArrayList<>();
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_recommend, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        IndexDataTwo.videoList item = list.get(position);
        holder.img.setDefaultImageResId(R.drawable.image_placeholder);
        holder.img.setImageUrl(item.getImg(), App.imageLoader);
        holder.title.setText(item.getTitle());
        // The ¥ sign is always added here, unlike LimitTimeAdapter's optional prefix; a price of
        // 99 reads "¥99".
        holder.price.setText("¥" + item.getPrice());
        // A buy number of 12 reads "12人已购".
        holder.buyNumber.setText(item.getBuynumber() + "人已购");
        // The click handler captures the item bound now, and each bind replaces it, so a recycled
        // card opens the course it is currently showing.
        holder.itemView.setOnClickListener(v -> {
            Intent intent = new Intent(context, CourseCatalogueActivity.class);
            intent.putExtra("commodityId", item.getId());
            context.startActivity(intent);
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final NetworkImageView img;
        final TextView title, price, buyNumber;

        Holder(View itemView) {
            super(itemView);
            img = itemView.findViewById(R.id.recommend_img);
            title = itemView.findViewById(R.id.recommend_title_tv);
            price = itemView.findViewById(R.id.recommend_price_tv);
            buyNumber = itemView.findViewById(R.id.recommend_buynumber_tv);
        }
    }
}
