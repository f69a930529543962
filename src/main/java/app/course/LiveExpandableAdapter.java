/*
 * Shows a two-level playback catalogue in an ExpandableListView: groups are the entries of
 * playback.getList() and children are each entry's onelist. Each child row chooses one of three
 * states from its isbuy and isfree flags: playable (marked as playing when its vid equals kpid),
 * buyable (relabelled from the user's state), or locked. A tap on a child goes to the listener set
 * through setOnChildClickListener with its group and child positions. Data, kpid and user data are
 * fixed at construction.
 */
package app.course;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.prisavan.R;
import com.prisavan.bean.CheckUserData;
import com.prisavan.bean.LivePlayback;

/**
 * 两级视频目录：分组为 LivePlayback.ListBean，子项为其 onelist 的视频。
 * 已购买或试学的视频显示播放图标（正在播放的 kpid 显示播放中），需购买的显示购买（重学/解冻），锁定的显示锁
 */
public class LiveExpandableAdapter extends BaseExpandableListAdapter {
    private Context context;
    private LivePlayback playback;
    private String kpid;
    private CheckUserData userData;
    /**
     * Optional; when it is null, taps on child rows do nothing.
     */
    private ItemSelector.ItemSelectListener listener;

    public LiveExpandableAdapter(Context context, LivePlayback playback, String kpid, CheckUserData userData) {
        this.context = context;
        this.playback = playback;
        this.kpid = kpid;
        this.userData = userData;
    }

    public void setOnChildClickListener(ItemSelector.ItemSelectListener listener) {
        this.listener = listener;
    }

    @Override
    public int getGroupCount() {
        // A null playback or a null list counts as no groups, so an empty adapter shows nothing
        // instead of throwing.
        return playback == null || playback.getList() == null ? 0 : playback.getList().size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        LivePlayback.ListBean group = playback.getList().get(groupPosition);
        // A group with a null onelist has no children.
        return group.getOnelist() == null ? 0 : group.getOnelist().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return playback.getList().get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return playback.getList().get(groupPosition).getOnelist().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // Each call inflates a new row instead of reusing convertView, so the icon and text below
        // start from the layout's own values.
        View view = LayoutInflater.from(context).inflate(R.layout.com_jj_video_child_item, parent, false);
        TextView titleView = view.findViewById(R.id.parentGroupTV);
        ImageView iconView = view.findViewById(R.id.parenticon_iv);
        titleView.setText(((LivePlayback.ListBean) getGroup(groupPosition)).getOne());
        // The group icon swaps on the isExpanded flag that the list passes in.
        iconView.setImageResource(isExpanded ? R.mipmap.siecondaryconn : R.mipmap.siecondaryconj);
        return view;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // A freshly inflated row starts with the play, buy and lock views at their layout
        // visibility; the branches below make at most one of them visible.
        View view = LayoutInflater.from(context).inflate(R.layout.com_jj_video_child_child_item, parent, false);
        LivePlayback.ListBean.OnelistBean child = (LivePlayback.ListBean.OnelistBean) getChild(groupPosition, childPosition);
        ((TextView) view.findViewById(R.id.childChildTV)).setText(child.getTwo());
        ImageView playView = view.findViewById(R.id.play_tv);
        TextView buyView = view.findViewById(R.id.buy_tv);
        ImageView lockView = view.findViewById(R.id.lock_iv);
        if (isLastChild) {
            // The divider is hidden on the last child of a group.
            view.findViewById(R.id.line1_v).setVisibility(View.GONE);
        }
        // Bought or free-trial videos are playable; either flag at "1" is enough, and this branch
        // wins over the isfree checks below.
        if ("1".equals(child.getIsbuy()) || "1".equals(child.getIsfree())) {
            playView.setVisibility(View.VISIBLE);
            // Only the video whose vid equals the current kpid gets the playing icon; a null kpid
            // marks none.
            if (kpid != null && kpid.equals(child.getVid())) {
                playView.setImageResource(R.mipmap.playing);
            }
        } else if ("0".equals(child.getIsfree())) {
            // For a video that must be bought, the label changes only when the user's selected
            // class type equals their entitled one. For example, with state "4" and matching class
            // types the label reads 重学, and with state "5" it reads 解冻. Any other state keeps the
            // layout's default text.
            buyView.setVisibility(View.VISIBLE);
            if (userData != null && userData.getState() != null && userData.getSelectBanXing() != null
                    && userData.getSelectBanXing().equals(userData.getPowerBanXing())) {
                if ("4".equals(userData.getState())) {
                    buyView.setText("重学");
                } else if ("5".equals(userData.getState())) {
                    buyView.setText("解冻");
                }
            }
        } else if ("2".equals(child.getIsfree())) {
            // With isfree "2" the lock shows. Any other isfree value not caught above leaves all
            // three indicators at their layout default.
            lockView.setVisibility(View.VISIBLE);
        }
        // Group and child positions are captured at bind time, since the row is rebuilt on every
        // call.
        view.setOnClickListener(v -> {
            if (listener != null) {
                listener.onItemSelected(groupPosition, childPosition);
            }
        });
        return view;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
