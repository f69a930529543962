/*
 * Feeds a grid of exam cells from one of two sources, chosen once by examMode: in mode 0 the
 * papers inside a MonthData, in any other mode a list of units that all share one exam-period id.
 * Each setter replaces its source and calls notifyDataSetChanged, and getCount, getItem and
 * getView all read only the source that matches the mode. Rows are recycled, so getView rewrites
 * the texts on each call.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.prisavan.R;
import com.prisavan.bean.MonthData;
import com.prisavan.bean.SimulationPastExam;

import java.util.ArrayList;
import java.util.List;

/**
 * 试卷网格：examMode 0 为月度考试（每格显示试卷与其状态），其他为单元（每格显示单元与考期）
 */
public class UnitAdapter extends BaseAdapter {
    private Context context;
    private int examMode;
    private MonthData monthData;
    /**
     * Starts empty, so unit mode shows no cells before setUnitList is called.
     */
    private List<SimulationPastExam> units = new ArrayList<>();
    private String endTimeId;

    public UnitAdapter(Context context, int examMode) {
        this.context = context;
        this.examMode = examMode;
    }

    public void setMonthData(MonthData monthData) {
        this.monthData = monthData;
        notifyDataSetChanged();
    }

    public void setUnitList(List<SimulationPastExam> units, String endTimeId) {
        // Copied, so later changes to the caller's list do not reach the grid until setUnitList is
        // called again.
        this.units = new ArrayList<>(units);
        this.endTimeId = endTimeId;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        if (examMode == 0) {
            // A missing MonthData or paper list counts as zero cells, so getItem and getView are
            // not reached with it.
            return monthData == null || monthData.getList() == null ? 0 : monthData.getList().size();
        }
        return units.size();
    }

    @Override
    public Object getItem(int position) {
        return examMode == 0 ? monthData.getList().get(position) : units.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_unit, parent, false);
        }
        TextView titleView = convertView.findViewById(R.id.unit_title_tv);
        TextView stateView = convertView.findViewById(R.id.unit_state_tv);
        if (examMode == 0) {
            MonthData.ListBean paper = monthData.getList().get(position);
            // A paper without a title falls back to its 1-based position, e.g. position 0 reads
            // 第1期.
            titleView.setText(paper.getTitle() != null ? paper.getTitle() : "第" + (position + 1) + "期");
            // State 1 is expired, 2 can be started, 3 and 4 both open the report; any other value
            // clears the label so a recycled cell keeps no old text.
            switch (paper.getState()) {
                case 1:
                    stateView.setText("已过期");
                    stateView.setTextColor(context.getResources().getColor(R.color.text_gray));
                    break;
                case 2:
                    stateView.setText("开始考试");
                    stateView.setTextColor(context.getResources().getColor(R.color.colorPrimary));
                    break;
                case 3:
                case 4:
                    stateView.setText("查看报告");
                    stateView.setTextColor(context.getResources().getColor(R.color.text_dark));
                    break;
                default:
                    stateView.setText("");
                    break;
            }
        } else {
            SimulationPastExam unit = units.get(position);
            // A null unit or title reads 单元 with the 1-based position, e.g. 单元3 at position 2.
            titleView.setText(unit != null && unit.getTitle() != null ? unit.getTitle() : "单元" + (position + 1));
            // Every unit cell shows the same period id; a null or empty one leaves the label
            // blank.
            stateView.setText(endTimeId == null || endTimeId.isEmpty() ? "" : "考期：" + endTimeId);
            stateView.setTextColor(context.getResources().getColor(R.color.text_gray));
        }
        return convertView;
    }
}
