/*
 * Binds home module tiles, each a network icon with a title. Taps and long presses are passed to
 * an OnModuleClickListener as the tapped view, so the receiver must find out which module it was
 * from that view alone. The listener can be set or replaced at any time, because each handler
 * reads the field when the event fires.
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
import com.prisavan.bean.Model;

import java.util.List;

/**
 * 首页模块图标：图标加名称，点击交给 OnModuleClickListener
 */
public class ModuleAdapter extends RecyclerView.Adapter<ModuleAdapter.Holder> {
    private final List<Model> modules;
    private OnModuleClickListener listener;

    /**
     * Both callbacks receive only the item view, not a position or the Model.
     */
    public interface OnModuleClickListener {
        void onItemClick(View view);

        void onItemLongClick(View view);
    }

    public ModuleAdapter(List<Model> modules) {
        this.modules = modules;
    }

    public void setOnModuleClickListener(OnModuleClickListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflates from the parent's context, since this adapter holds no Context of its own.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_module, parent, false);
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        Model model = modules.get(position);
        holder.title.setText(model.getTitle());
        // The placeholder is set before the URL so a recycled tile shows it until the new icon
        // loads.
        holder.icon.setDefaultImageResId(R.drawable.image_placeholder);
        holder.icon.setImageUrl(model.getIcon(), App.imageLoader);
        // The listener field is checked when the tap happens, so a listener set after binding
        // still receives events.
        holder.itemView.setOnClickListener(v -> {
            if (listener != null) {
                listener.onItemClick(v);
            }
        });
        holder.itemView.setOnLongClickListener(v -> {
            if (listener != null) {
                listener.onItemLongClick(v);
            }
            // Returning true consumes the long press even with no listener, so no ordinary click
            // follows it.
            return true;
        });
    }

    @Override
    public int getItemCount() {
        // A null module list counts as empty.
        return modules == null ? 0 : modules.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final NetworkImageView icon;
        final TextView title;

        Holder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.module_icon_iv);
            title = itemView.findViewById(R.id.module_title_tv);
        }
    }
}
