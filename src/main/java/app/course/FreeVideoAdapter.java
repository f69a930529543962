/*
 * Binds free trial videos to a RecyclerView; each card shows a placeholder until its cover loads,
 * plus the title. Taps go to OnItemClickListener with the holder's current adapter position.
 */
package app.course;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.prisavan.App;
import com.prisavan.R;
import com.prisavan.bean.FreeVideoList;

/**
 * 首页免费试听：封面与标题，点击交给 OnItemClickListener
 */
public class FreeVideoAdapter extends RecyclerView.Adapter<FreeVideoAdapter.Holder> {
    private final FreeVideoList data;
    private OnItemClickListener listener;

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public FreeVideoAdapter(FreeVideoList data) {
        this.data = data;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_free_video, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        FreeVideoList.ListBean item = data.getList().get(position);
        // The placeholder is set before the URL, so a reused card shows it rather than the
        // previous cover while the new one loads.
        holder.img.setDefaultImageResId(R.drawable.image_placeholder);
        holder.img.setImageUrl(item.getImg(), App.imageLoader);
        holder.title.setText(item.getTitle());
        holder.itemView.setOnClickListener(v -> {
            if (listener != null) {
                // The position is read from the holder at tap time, so it stays correct if items
                // shift after binding; it can be NO_POSITION (-1) while the holder is being
                // removed.
                listener.onItemClick(v, holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null data object or a null list gives zero items.
        return data == null || data.getList() == null ? 0 : data.getList().size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final NetworkImageView img;
        final TextView title;

        Holder(View itemView) {
            super(itemView);
            img = itemView.findViewById(R.id.free_video_img);
            title = itemView.findViewById(R.id.free_video_title_tv);
        }
    }
}
