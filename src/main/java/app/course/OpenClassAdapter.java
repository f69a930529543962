/*
 * Binds the home open-class cards with a network cover, title, teacher and start time, showing
 * data from the list given to setData. The list is read each time a card is bound, so the cards
 * only change once the adapter is notified after setData.
 */
package app.course;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.prisavan.App;
import com.prisavan.R;
import com.prisavan.bean.PublicClassData;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页公开课（横向逐页）：封面、标题、老师、开课时间
 */
public class OpenClassAdapter extends RecyclerView.Adapter<OpenClassAdapter.Holder> {
    private final Context context;
    private List<PublicClassData.ListBean> list = new ArrayList<>();

    public OpenClassAdapter(Context context) {
        this.context = context;
    }

    public void setData(List<PublicClassData.ListBean> list) {
        // Stores the caller's list itself, with null turned into an empty list. It does not
        // notify, so the caller must refresh the RecyclerView after this call.
        this.list = list != null ? list : new ArrayList<>();
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_open_class, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        PublicClassData.ListBean bean = list.get(position);
        // The default image is set before the URL so a recycled card shows the placeholder, not
        // the previous cover, while loading.
        holder.img.setDefaultImageResId(R.drawable.image_placeholder);
        holder.img.setImageUrl(bean.getImg(), App.imageLoader);
        holder.title.setText(bean.getTitle());
        holder.teacher.setText(bean.getTeacher());
        // Text fields are set on every bind, so recycled holders never keep another class's
        // values.
        holder.time.setText(bean.getStartTime());
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final NetworkImageView img;
        final TextView title, teacher, time;

        Holder(View itemView) {
            super(itemView);
            img = itemView.findViewById(R.id.open_class_img);
            title = itemView.findViewById(R.id.open_class_title_tv);
            teacher = itemView.findViewById(R.id.open_class_teacher_tv);
            time = itemView.findViewById(R.id.open_class_time_tv);
        }
    }
}
