/*
 * Binds the bottom navigation bar: each MainBarList entry becomes a tab whose numeric type decides
 * the selected highlight, the red dot, the badge and the click routing. The setters for selected
 * type, red dot and badge refresh every row at once, while setShowAll only takes effect on the
 * next bind. Clicks compare the tab's type with App.currentTab: a different tab goes to
 * onTabClick, and the home tab (type 1) tapped again goes to onScrollToTop.
 */
package app.course;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.prisavan.App;
import com.prisavan.R;
import com.prisavan.bean.MainBarList;

import java.util.List;

/**
 * 底部导航：图标与标题，选中的一项高亮；班级/学习页可带红点，我的页可带角标。
 * 首页滚动前选中的一项只显示图标，showAll 时显示全部标题；点显示中页面（App.currentTab）以外的一项切换页面，再点显示中的首页回到顶部。
 */
public class MainBarAdapter extends RecyclerView.Adapter<MainBarAdapter.ViewHolder> {

    public interface MainBarClickListener {
        void onTabClick(View v);

        void onScrollToTop(View v);
    }

    private final Context context;
    private final List<MainBarList> list;
    private final int templateId;
    /**
     * Compared with each entry's parsed type, so it holds a type value and not a list position.
     */
    private int selectedType;
    private boolean redDot;
    private boolean badgeVisible;
    private boolean showAll;
    private MainBarClickListener listener;

    public MainBarAdapter(int selectedType, Context context, List<MainBarList> list, int templateId,
                          boolean isShow, boolean isShowMe) {
        this.selectedType = selectedType;
        this.context = context;
        this.list = list;
        this.templateId = templateId;
        this.redDot = isShow;
        this.badgeVisible = isShowMe;
    }

    public void setOnMainBarClickListener(MainBarClickListener listener) {
        this.listener = listener;
    }

    public void setSelectedType(int type) {
        selectedType = type;
        notifyDataSetChanged();
    }

    public void setRedDot(boolean redDot) {
        this.redDot = redDot;
        notifyDataSetChanged();
    }

    public void setBadgeVisible(boolean visible) {
        badgeVisible = visible;
        notifyDataSetChanged();
    }

    public boolean isShowAll() {
        return showAll;
    }

    public void setShowAll(boolean showAll) {
        // Does not call notifyDataSetChanged, so titles only change once rows are bound again.
        this.showAll = showAll;
    }

    /**
     * 是否有开放班（9）页
     */
    public boolean hasOpenClassTab() {
        // Compares the raw type string, so only an exact "9" matches.
        for (MainBarList bar : list) {
            if ("9".equals(bar.getType())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_main_bar, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        MainBarList bar = list.get(position);
        // The type string must parse as an int; a non-numeric value throws NumberFormatException
        // during bind.
        int type = Integer.parseInt(bar.getType());
        boolean selected = type == selectedType;
        holder.itemView.setSelected(selected);
        holder.icon.setImageResource(bar.getIcon());
        holder.title.setText(bar.getTitle());
        // The title is hidden only for a selected home tab (type 1) when templateId is not 1 and
        // showAll is false. For example, with selectedType 1, templateId 2 and showAll false the
        // home tab shows its icon alone; once showAll is true or another tab is selected, the
        // title shows again.
        holder.title.setVisibility(selected && type == 1 && templateId != 1 && !showAll ? View.GONE : View.VISIBLE);
        // The red dot can appear only on types 2, 5 and 15, and the badge only on type 6, each
        // gated by its flag.
        holder.redDot.setVisibility(redDot && (type == 2 || type == 5 || type == 15) ? View.VISIBLE : View.GONE);
        holder.badge.setVisibility(badgeVisible && type == 6 ? View.VISIBLE : View.GONE);
        holder.itemView.setOnClickListener(v -> {
            if (listener == null) {
                return;
            }
            // App.currentTab is read at click time. A tap on the showing tab does nothing unless
            // that tab is home, which requests scroll-to-top instead.
            if (type != App.currentTab) {
                listener.onTabClick(v);
            } else if (type == 1) {
                listener.onScrollToTop(v);
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView title;
        final View redDot;
        final View badge;

        ViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.main_bar_iv);
            title = itemView.findViewById(R.id.main_bar_tv);
            redDot = itemView.findViewById(R.id.main_bar_dot);
            badge = itemView.findViewById(R.id.main_bar_badge);
        }
    }
}
