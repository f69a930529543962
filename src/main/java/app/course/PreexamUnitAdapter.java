/*
 * Lists pre-exam papers with title, study count and an action label. The constructor's type
 * applies to the whole list, not to single rows, and picks which label every row shows.
 */
package app.course;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.prisavan.R;
import com.prisavan.bean.PreexamQuestionsListContentData;

import java.util.List;

/**
 * 考前押题试卷列表；type 3 为已购买（可做题），2 为未购买
 */
public class PreexamUnitAdapter extends BaseAdapter {
    /**
     * Only 3 counts as bought; 2 or any other value gives the not-bought label.
     */
    private final int type;
    private final List<PreexamQuestionsListContentData> list;
    private final Context context;

    public PreexamUnitAdapter(int type, List<PreexamQuestionsListContentData> list, Context context) {
        this.type = type;
        this.list = list;
        this.context = context;
    }

    @Override
    public int getCount() {
        // The list is stored without a null check, so it must be non-null.
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Reuses recycled rows; all three text fields are set on every call.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_preexam_unit, parent, false);
        }
        PreexamQuestionsListContentData data = list.get(position);
        ((TextView) convertView.findViewById(R.id.unit_title)).setText(data.getTitle());
        ((TextView) convertView.findViewById(R.id.unit_people)).setText(data.getStudyPeople());
        ((TextView) convertView.findViewById(R.id.unit_state)).setText(type == 3 ? "开始做题" : "购买后可做");
        return convertView;
    }
}
