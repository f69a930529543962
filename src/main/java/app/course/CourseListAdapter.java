/*
 * Shows account records with title, time and amount. Type 2 also shows each record's state, and
 * any other type hides it. The list is held as passed, so changes to it show on the next refresh.
 */
package app.course;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.prisavan.R;
import com.prisavan.activities.AccountDetailActivity;

import java.util.List;

/**
 * 账户明细列表（AccountDetailActivity 的两个标签共用同一份数据）。
 * type 1 全部明细：名称、时间、金额；type 2 提现记录：另外显示提现状态
 */
public class CourseListAdapter extends BaseAdapter {

    private final Context context;
    private final List<AccountDetailActivity.Record> dataList;
    private final int type;

    public CourseListAdapter(Context context, List<AccountDetailActivity.Record> dataList, int type) {
        this.context = context;
        this.dataList = dataList;
        this.type = type;
    }

    @Override
    public int getCount() {
        // A null list shows no rows.
        return dataList == null ? 0 : dataList.size();
    }

    @Override
    public Object getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_account_detail, parent, false);
        }
        AccountDetailActivity.Record record = dataList.get(position);
        ((TextView) convertView.findViewById(R.id.detail_title)).setText(record.getTitle());
        ((TextView) convertView.findViewById(R.id.detail_time)).setText(record.getTime());
        ((TextView) convertView.findViewById(R.id.detail_money)).setText(record.getMoney());
        // The state view belongs to the same layout for every type; only its visibility differs.
        TextView stateText = convertView.findViewById(R.id.detail_state);
        // Visibility is set in both branches on every bind, rather than left at the layout's
        // default. With type 2 a record's state is shown; with type 1 the view is gone and takes
        // no space.
        if (type == 2) {
            stateText.setVisibility(View.VISIBLE);
            stateText.setText(record.getState());
        } else {
            stateText.setVisibility(View.GONE);
        }
        return convertView;
    }
}
