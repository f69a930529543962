/*
 * Draws one dot per icon-box page in a RecyclerView, enabling only the dot at the fixed selected
 * index so the layout can style it as the active page; the page list is read only for its size.
 */
package app.course;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.prisavan.R;

import java.util.List;

/**
 * 图标盒子的分页指示点，selected 页的点为选中态
 */
public class IconPageIndicatorAdapter extends RecyclerView.Adapter<IconPageIndicatorAdapter.Holder> {
    private final List<Fragment> pages;
    private final int selected;
    private final Context context;

    public IconPageIndicatorAdapter(List<Fragment> pages, int selected, Context context) {
        this.pages = pages;
        this.selected = selected;
        this.context = context;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_page_indicator, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        // The selected page gets an enabled dot and all others disabled ones. With 4 pages and
        // selected 2, only the third dot is enabled. Because selected is final, moving to another
        // page means building a new adapter.
        holder.dot.setEnabled(position == selected);
    }

    @Override
    public int getItemCount() {
        // One dot per page fragment, so the dot count always matches what IconPagerAdapter pages
        // through when both share the same list.
        return pages.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final View dot;

        Holder(View itemView) {
            super(itemView);
            dot = itemView.findViewById(R.id.page_dot);
        }
    }
}
