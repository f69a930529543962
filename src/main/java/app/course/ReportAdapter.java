/*
 * Lists the report's unmastered knowledge points in an ExpandableListView: each group is a chapter
 * with a practice button and each child is a knowledge point. Both the practice button and child
 * taps go to a ReportAdapterListener with positions only, so the receiver looks up the beans in
 * the same list. Group and child rows reuse recycled views and set their click handlers again on
 * every bind.
 */
package app.course;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.prisavan.R;
import com.prisavan.bean.DetailsReport;

import java.util.List;

/**
 * 报告中未掌握的知识点：组为章节（带“练习”），子项为知识点，点击即做该考点的练习
 */
public class ReportAdapter extends BaseExpandableListAdapter {
    private final Context context;
    private final List<DetailsReport.UnMasterListBean> list;
    private ReportAdapterListener listener;

    public interface ReportAdapterListener {
        /**
         * Receives the group position of the tapped practice button.
         */
        void onGroupPractice(int pos);

        void onChildClick(int group, int child);
    }

    public ReportAdapter(Context context, List<DetailsReport.UnMasterListBean> list) {
        this.context = context;
        this.list = list;
    }

    public void setListener(ReportAdapterListener listener) {
        this.listener = listener;
    }

    @Override
    public int getGroupCount() {
        // A null list means no groups.
        return list == null ? 0 : list.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        List<DetailsReport.UnMasterListBean.KnowPointListBean> points = list.get(groupPosition).getKnowPointList();
        // A chapter with a null knowledge-point list has no children.
        return points == null ? 0 : points.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return list.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return list.get(groupPosition).getKnowPointList().get(childPosition);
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
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_report_group, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.report_group_name)).setText(list.get(groupPosition).getName());
        // Set on every bind so a recycled group view reports its current position and not the one
        // it had before.
        convertView.findViewById(R.id.report_group_practice).setOnClickListener(v -> {
            if (listener != null) {
                listener.onGroupPractice(groupPosition);
            }
        });
        return convertView;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_report_child, parent, false);
        }
        TextView name = convertView.findViewById(R.id.report_child_name);
        name.setText(list.get(groupPosition).getKnowPointList().get(childPosition).getName());
        // The whole child row is clickable and reports its group and child positions; each bind
        // replaces the earlier handler.
        convertView.setOnClickListener(v -> {
            if (listener != null) {
                listener.onChildClick(groupPosition, childPosition);
            }
        });
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
