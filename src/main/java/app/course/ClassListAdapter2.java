/*
 * Lists module titles, one text row each, from the list passed in, using the same row layout as
 * the course list.
 */
package app.course;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.prisavan.R;
import com.prisavan.bean.CommodityData;

import java.util.List;

/**
 * 课程目录里“试题列表”展开后的试题模块，每行一个模块标题
 */
public class ClassListAdapter2 extends BaseAdapter {
    private List<CommodityData.ModuleListBean> modules;
    private Context context;

    public ClassListAdapter2(List<CommodityData.ModuleListBean> modules, Context context) {
        this.modules = modules;
        this.context = context;
    }

    @Override
    public int getCount() {
        // A null module list counts as no rows.
        return modules == null ? 0 : modules.size();
    }

    @Override
    public Object getItem(int position) {
        return modules.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // A row is inflated only when none is recycled; the title is set on every call so that
            // a reused row is overwritten.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_catalogue_text, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.catalogue_text_tv)).setText(modules.get(position).getTitle());
        return convertView;
    }
}
