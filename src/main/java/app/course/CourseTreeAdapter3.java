/*
 * Presents a flat list of TreePoint nodes as a collapsible chapter and lesson tree, and sends taps
 * on lessons to playback, an order screen or a course purchase flow. getCount and
 * positionToDataIndex walk the list in the same order and count only visible rows, so adapter
 * position n maps to the n-th visible node, and getItem depends on that mapping. getView picks a
 * parent or leaf layout by ISLEAF, indents it by the depth TreeDepthHelper reports, and shows
 * play, buy or lock markers from the lesson's purchase and free flags. Nothing in the adapter
 * registers onItemClick as a listener, so a caller passes in the tapped position; it flips expand
 * flags on parent rows or launches a screen for leaf rows, then calls notifyDataSetChanged so the
 * count and rows are rebuilt. The expand flags live on the TreePoint objects in the caller's list,
 * so toggling changes that shared list directly.
 */
package app.course;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.common.CourseIntentBuilder;
import app.util.TreeDepthHelper;
import com.prisavan.App;
import com.prisavan.activities.ConfirmationOrdersActivity;
import com.prisavan.activities.CourseCatalogueActivity;
import com.prisavan.activities.MainActivity;
import com.prisavan.activities.PlayCourseScheduleActivity;
import com.prisavan.activities.PlayCourseScheduleActivityNew;
import com.prisavan.bean.ChaptersAndLessons;
import com.prisavan.bean.CheckUserData;
import com.prisavan.bean.CommodityData;
import com.prisavan.bean.TreePoint;
import com.prisavan.R;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.xutils.common.util.DensityUtil;

/**
 * Shows a flat list of TreePoint rows as a collapsible tree. A row is visible when it is a root
 * (PARENTID "0") or when its parent is expanded and visible itself. Clicking a parent row toggles
 * it. Clicking a leaf row plays, opens or sells the lesson.
 */
public class CourseTreeAdapter3 extends BaseAdapter {
    private Context context;
    private Activity activity;
    /**
     * Set only by the first constructor; leaf clicks use it for in-place playback when sourceType
     * is 1 and App.useNewPlayer is false.
     */
    private PlayCourseScheduleActivity scheduleActivity;

    /**
     * Set only by the second constructor and used when App.useNewPlayer is true, so the player
     * flag has to agree with the constructor that built the adapter.
     */
    private PlayCourseScheduleActivityNew scheduleActivityNew;
    /**
     * Passed to loadMotionVideo and sent as the "courseid" extra on every launched screen.
     */
    private String courseId;

    private String model;

    private ChaptersAndLessons chaptersAndLessons;
    private CheckUserData userData;

    private List<TreePoint> treePoints;
    private List<CommodityData.ModuleListBean> moduleList;
    /**
     * Read only by TreeDepthHelper.getLevel to find a row's depth for its left indent.
     */
    private HashMap<String, TreePoint> treePointMap;
    private int defaultMode;
    /**
     * A value of 1 plays lessons inside the hosting schedule activity; any other value starts
     * PlayCourseScheduleActivityNew instead.
     */
    private int sourceType;
    private String placeholder = "";
    /**
     * Timestamp in milliseconds shared by every branch that starts a screen: a second launch
     * within 4000 ms of the last accepted one is ignored.
     */
    private long lastClickTime = 0;

    private CommodityData commodityData;

    /**
     * Written by getView whenever an expanded row is bound, so it holds the id of the most
     * recently bound expanded row; later leaf rows compare against it to decide on their connector
     * line.
     */
    private String expandedParentId;


    /**
     * Binds the adapter to a PlayCourseScheduleActivity host. The context is cast to Activity, so
     * it must be one; the list and map are stored by reference.
     */
    public CourseTreeAdapter3(CheckUserData userData,String model,Context context, List<TreePoint> data,
                              final HashMap<String, TreePoint> pointMap, List<CommodityData.ModuleListBean> moduleList, String courseId, CommodityData commodityData, int source, PlayCourseScheduleActivity activity) {
        treePointMap = new HashMap<>();
        defaultMode = 2;
        this.context = context;
        this.activity = (Activity) context;
        this.treePoints = data;
        // Replaces the empty map created a few lines above with the caller's map.
        this.treePointMap=pointMap;
        this.sourceType = source;
        scheduleActivity = activity;
        this.moduleList = moduleList;
        this.courseId = courseId;
        this.commodityData = commodityData;
        this.chaptersAndLessons = chaptersAndLessons;
        this.model=model;
        this.userData=userData;
    }
    /**
     * Same setup as the other constructor, but binds to a PlayCourseScheduleActivityNew host.
     */
    public CourseTreeAdapter3(CheckUserData userData,String model,Context context, List<TreePoint> data,
                              final HashMap<String, TreePoint> pointMap, List<CommodityData.ModuleListBean> moduleList, String courseId, CommodityData commodityData, int source, PlayCourseScheduleActivityNew activity) {
        treePointMap = new HashMap<>();
        defaultMode = 2;
        this.context = context;
        this.activity = (Activity) context;
        this.treePoints = data;
        this.treePointMap=pointMap;
        this.sourceType = source;
        scheduleActivityNew = activity;
        this.moduleList = moduleList;
        this.courseId = courseId;
        this.commodityData = commodityData;
        this.chaptersAndLessons = chaptersAndLessons;
        this.model=model;
        this.userData=userData;
    }

    @Override
    public int getCount() {
        // 计算初始化的行数
        int count = 0;
        // Counts roots plus nodes whose whole ancestor chain is expanded. Example: root A expanded
        // with children B and C, B collapsed with child D; A, B and C count, D does not because B
        // is collapsed, giving 3.
        Iterator<TreePoint> iterator = treePoints.iterator();
        while (iterator.hasNext()) {
            TreePoint dataBean = iterator.next();
            if ("0".equals(dataBean.getPARENTID())) {
                count++;
            } else if (isParentExpanded(dataBean.getPARENTID())) {
                count++;
                }

        }


        return count;

    }

    /**
     * Scans the whole list for the parent, so getCount and positionToDataIndex cost O(n²). An id
     * that matches no node returns false, so that row stays hidden. The parent counts as expanded
     * only while its own parents up to the root are expanded too.
     */
    private boolean isParentExpanded(String parentId) {
        for (int i = 0; i < treePoints.size(); i++) {
            if (parentId.equals(treePoints.get(i).getID())){
                // Short-circuits: if this node is collapsed, its own ancestors are never checked.
                return treePoints.get(i).isExpand() && ("0".equals(treePoints.get(i).getPARENTID()) || isParentExpanded(treePoints.get(i).getPARENTID()));
        }
        }

        return false;
    }

    @Override
    public Object getItem(int position) {
        // Hidden nodes are skipped, so a position counts only visible rows, not list indexes.
        return treePoints.get(positionToDataIndex(position));
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself, so a node's id changes as rows above it expand or
        // collapse.
        return position;
    }

    //位置转换成数据位置
    private int positionToDataIndex(int position) {
        // adapterIndex counts the visible rows seen so far, including row i; the match is the row
        // at which that count reaches position + 1.
        int adapterIndex = 0;
        int dataIndex = 0;
        for (int i = 0; i < treePoints.size(); i++) {

            TreePoint dataBean = treePoints.get(i);
            if ("0".equals(dataBean.getPARENTID())) {
                adapterIndex++;//当前这一条数据这一行
            } else if (isParentExpanded(dataBean.getPARENTID()) ) {
                adapterIndex++;
                }
            // Tracing the earlier example, position 2 gives A → 1, B → 2, C → 3, so the loop stops
            // at C's list index. A position past the last visible row finds no match and returns
            // 0, the first node.
            if (position == adapterIndex - 1) {
                dataIndex =i;
                break;
            }


        }
        return dataIndex;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Each call inflates a new row instead of reusing convertView, so every visibility change
        // below starts from the layout's defaults.
        ChildHolder holderChild = null;
        TreePoint dataBean = (TreePoint) getItem(position);
        TreePoint nextPoint;


        // Rows are marked in the order the list binds them, so leaf rows bound after this one see
        // this id.
        if (dataBean.isExpand()) {
            expandedParentId = dataBean.getID();
        }

        // ISLEAF "0" marks a parent row; any other value takes the leaf layout.
        if ("0".equals(dataBean.getISLEAF())) {

            convertView = LayoutInflater.from(context).inflate(R.layout.com_jj_video_child_item, null);
            GroupHolder holderGroup = new GroupHolder();
            holderGroup.titleTv = convertView.findViewById(com.prisavan.R.id.parentGroupTV);
            holderGroup.iconIv = convertView.findViewById(com.prisavan.R.id.parenticon_iv);
            holderGroup.line = convertView.findViewById(com.prisavan.R.id.line_v);
            holderGroup.fenge = convertView.findViewById(com.prisavan.R.id.fenge_v);
            holderGroup.iconLayout = convertView.findViewById(com.prisavan.R.id.icon_show);

            int level = TreeDepthHelper.getLevel(dataBean, treePointMap);

            //设置距左边的距离
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(holderGroup.iconLayout.getLayoutParams());
            // Parent rows are indented 10 dp per level plus 20 dp: level 1 gives 30 dp.
            params.setMargins(DensityUtil.dip2px(10 * (level + 2)), 0, 0, 0);
            holderGroup.iconLayout.setLayoutParams(params);
            holderGroup.titleTv.setText(dataBean.getNNAME());
            if ("0".equals(dataBean.getISLEAF())) {//子集列有数据


                // The collapsed and expanded states get different arrow icons; the line and fenge
                // views change only when the node's flag is set.
                if (!dataBean.isExpand()) {
                    holderGroup.iconIv.setVisibility(View.VISIBLE);
                    holderGroup.iconIv.setImageResource(com.prisavan.R.mipmap.siecondaryconj);
                    if (dataBean.isFlag()) {
                        holderGroup.line.setVisibility(View.GONE);
                        holderGroup.fenge.setVisibility(View.GONE);
                    }
                } else {
                    holderGroup.iconIv.setVisibility(View.VISIBLE);
                    holderGroup.iconIv.setImageResource(com.prisavan.R.mipmap.siecondaryconn);
                    if (dataBean.isFlag()) {
                        holderGroup.line.setVisibility(View.VISIBLE);
                        holderGroup.fenge.setVisibility(View.GONE);
                    }
                }
            }
        } else {
            convertView = LayoutInflater.from(context).inflate(com.prisavan.R.layout.com_jj_video_child_child_item, null);
            holderChild = new ChildHolder();
            holderChild.titleTv = convertView.findViewById(com.prisavan.R.id.childChildTV);
            holderChild.iconIv = convertView.findViewById(com.prisavan.R.id.parenticon_iv);
            holderChild.line = convertView.findViewById(com.prisavan.R.id.line_v);
            holderChild.line1 = convertView.findViewById(com.prisavan.R.id.line1_v);
            holderChild.buy = convertView.findViewById(com.prisavan.R.id.buy_tv);
            holderChild.play = convertView.findViewById(com.prisavan.R.id.play_tv);
            holderChild.lock = convertView.findViewById(com.prisavan.R.id.lock_iv);
            holderChild.iconLayout = convertView.findViewById(com.prisavan.R.id.icon_show);


            holderChild.titleTv.setText(dataBean.getNNAME());

            int level = TreeDepthHelper.getLevel(dataBean, treePointMap);
            //子类设置距离左边的距离
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(holderChild.iconLayout.getLayoutParams());

            // Leaf rows use one step less than parents: level 2 gives 10 × 3 = 30 dp.
            params.setMargins(DensityUtil.dip2px(10 * (level + 1)), 0, 0, 0);
            holderChild.iconLayout.setLayoutParams(params);
            // Hides line1 when the next visible row belongs to another parent, which closes the
            // connector below the last child of the expanded group. On the last row, position + 1
            // finds no match, so the comparison is made against the first node.
            if (dataBean.getPARENTID().equals(expandedParentId)) {
                nextPoint = (TreePoint) getItem(position + 1);
                if (nextPoint != null) {
                    if (!nextPoint.getPARENTID().equals(expandedParentId)) {
                        holderChild.line1.setVisibility(View.GONE);
                    }
                }
            }

            // An isbuy of "1" always shows play. Otherwise isfree picks the marker: "1" shows play
            // as a trial, "0" shows buy, and "2" shows the lock.
            if (!dataBean.getTwolistBean().getIsbuy().equals("1")) {
                if ("1".equals(dataBean.getTwolistBean().getIsfree())) {
                    holderChild.play.setVisibility(View.VISIBLE);
                }
                if ("0".equals(dataBean.getTwolistBean().getIsfree())) {
                    holderChild.buy.setVisibility(View.VISIBLE);
                    // The buy label changes only when all four user fields are present and the
                    // selected value equals the power value; state "4" and state "5" each set
                    // their own label.
                    if (userData !=null&&userData.getState() != null&&userData.getSelectBanXing() != null&&userData.getPowerBanXing() != null) {
                        if ((userData.getSelectBanXing().equals(userData.getPowerBanXing()))) {
                            if (userData.getState().equals("4")) {
                                holderChild.buy.setText("重学");
                            }
                            if (userData.getState().equals("5")) {
                                holderChild.buy.setText("解冻");
                            }
                        }
                    }
                }
                if ("2".equals(dataBean.getTwolistBean().getIsfree())) {
                    holderChild.lock.setVisibility(View.VISIBLE);
                }
            } else {
                holderChild.play.setVisibility(View.VISIBLE);
            }
        }
        return convertView;
    }

    /**
     * Both layouts report the same default view type; getView does not rely on recycled views
     * because it inflates a new one each time.
     */
    @Override
    public int getItemViewType(int position) {

        return super.getItemViewType(position);
    }
    /**
     * Leaf rows are handled by purchase status and free flag; parent rows toggle their expand
     * flag. The adapter is refreshed at the end either way.
     */
    public void onItemClick(int position) {
        TreePoint dataBean = (TreePoint) getItem(position);
        if ("1".equals(dataBean.getISLEAF())) {//子集列
            if (!"1".equals(dataBean.getTwolistBean().getIsbuy())) {//未购买
                if ("1".equals(dataBean.getTwolistBean().getIsfree())) {//试学
                    // In-place playback has no throttle, and classMode is set to 0 after the video
                    // starts loading.
                    if (sourceType == 1) {
                        if (App.useNewPlayer) {
                            scheduleActivityNew.loadMotionVideo(courseId, model, dataBean.getTwolistBean().getVid());
                            scheduleActivityNew.classMode = 0;
                        } else {
                            scheduleActivity.loadMotionVideo(courseId, model, dataBean.getTwolistBean().getVid());
                            scheduleActivity.classMode = 0;
                        }
                    } else {
                        // The first click after construction always passes, because lastClickTime
                        // starts at 0.
                        long curTime = System.currentTimeMillis();
                        if (curTime - lastClickTime > 4000) {
                            lastClickTime = curTime;
                            Intent myintent = PlayCourseScheduleActivityNew.createIntent(context);
                            myintent.putExtra("chaptersAndLessons", chaptersAndLessons);
                            myintent.putExtra("kpid",dataBean.getTwolistBean().getVid());
                            myintent.putExtra("commodityData", commodityData);
                            myintent.putExtra("courseid",courseId);
                            myintent.putExtra("model", model);
                            context.startActivity(myintent);
                        }
                    }
                } else {
                    // Paid lesson that has not been bought; every path here is throttled to one
                    // launch per 4000 ms.
                    long curTime = System.currentTimeMillis();
                    if (curTime - lastClickTime > 4000) {
                        lastClickTime = curTime;
                        // Continues only when the user record and all three of its fields are
                        // present; otherwise the plain order screen opens.
                        if (!(userData==null || userData.getState() == null || userData.getSelectBanXing() == null|| userData.getPowerBanXing() == null)) {
                            if ((userData.getSelectBanXing().equals(userData.getPowerBanXing()))) {//版型正确的情况下
                                // States "4" and "5" skip the per-lesson order and start the
                                // course purchase flow through CourseIntentBuilder, with
                                // MainActivity as its target class.
                                if (userData.getState().equals("4")||userData.getState().equals("5")) {//4，需要重学。去购买界面,5解冻,去购买
                                    CourseIntentBuilder courseIntentBuilder = new CourseIntentBuilder(context, "1", courseId, userData.getCategoryName(), MainActivity.class);
                                    courseIntentBuilder.start();
                                } else {
                                    // Opens order confirmation for this lesson; fromid 6 is added
                                    // only when the host is CourseCatalogueActivity, and tag is
                                    // always 0.
                                    Intent intent = new Intent(context, ConfirmationOrdersActivity.class);
                                    if (context instanceof CourseCatalogueActivity) {
                                        intent.putExtra("fromid", 6);
                                    }
                                    intent.putExtra("chaptersAndLessons", chaptersAndLessons);
                                    intent.putExtra("kpid",dataBean.getTwolistBean().getVid());
                                    intent.putExtra("courseid",courseId);
                                    intent.putExtra("tag", 0);
                                    intent.putExtra("commodityData", commodityData);
                                    context.startActivity(intent);
                                }
                            } else {// 购买
                                // The selected and power values differ, so the lesson order screen
                                // opens with the same extras.
                                Intent intent = new Intent(context, ConfirmationOrdersActivity.class);
                                if (context instanceof CourseCatalogueActivity) {
                                    intent.putExtra("fromid", 6);
                                }
                                intent.putExtra("chaptersAndLessons", chaptersAndLessons);
                                intent.putExtra("kpid",dataBean.getTwolistBean().getVid());
                                intent.putExtra("courseid",courseId);
                                intent.putExtra("tag", 0);
                                intent.putExtra("commodityData", commodityData);
                                context.startActivity(intent);
                            }
                        } else {//购买
                            // User data is missing or incomplete, so the same order screen opens.
                            Intent intent = new Intent(context, ConfirmationOrdersActivity.class);
                            if (context instanceof CourseCatalogueActivity) {
                                intent.putExtra("fromid", 6);
                            }
                            intent.putExtra("chaptersAndLessons", chaptersAndLessons);
                            intent.putExtra("kpid",dataBean.getTwolistBean().getVid());
                            intent.putExtra("courseid",courseId);
                            intent.putExtra("tag", 0);
                            intent.putExtra("commodityData", commodityData);
                            context.startActivity(intent);
                        }
                    }

                }
            } else {//已经购买

                // Lessons already bought play the same way as free trials: in place for sourceType
                // 1, otherwise in a new throttled schedule screen.
                if (sourceType == 1) {
                    if (App.useNewPlayer) {
                        scheduleActivityNew.loadMotionVideo(courseId, model, dataBean.getTwolistBean().getVid());
                        scheduleActivityNew.classMode = 0;
                    } else {
                        scheduleActivity.loadMotionVideo(courseId, model, dataBean.getTwolistBean().getVid());
                        scheduleActivity.classMode = 0;
                    }
                } else {
                    long curTime = System.currentTimeMillis();
                    if (curTime - lastClickTime > 4000) {
                        lastClickTime = curTime;
                        Intent myintent = PlayCourseScheduleActivityNew.createIntent(context);
                        myintent.putExtra("chaptersAndLessons", chaptersAndLessons);
                        myintent.putExtra("kpid",dataBean.getTwolistBean().getVid());
                        myintent.putExtra("commodityData", commodityData);
                        myintent.putExtra("model", model);
                        myintent.putExtra("courseid",courseId);
                        context.startActivity(myintent);
                    }
                }
            }

        } else {//父级列
            // Collapsing also clears the expand flag on direct children. Every level below then
            // stops counting as visible, even though deeper levels keep their flags.
            if (dataBean.isExpand()) {
                for (int i = 0; i < treePoints.size(); i++) {
                    if (treePoints.get(i).getPARENTID().equals(dataBean.getID()) && "0".equals(dataBean.getISLEAF())) {
                        treePoints.get(i).setExpand(false);
                    }

                }
                dataBean.setExpand(false);
            } else {
                dataBean.setExpand(true);
            }
        }
        // Runs after every click, including leaf clicks that only launched a screen or were
        // dropped by the throttle.
        notifyDataSetChanged();
    }

    /**
     * View lookups for a parent row, created new in each getView call.
     */
    class GroupHolder {
        private TextView titleTv;
        private ImageView iconIv;
        private View line;
        private View fenge;
        private RelativeLayout iconLayout;
    }

    /**
     * View lookups for a leaf row, created new in each getView call.
     */
    class ChildHolder {
        private TextView titleTv;
        private ImageView iconIv;
        private View line;
        private View line1;
        private TextView buy;
        private ImageView lock;
        private ImageView play;
        private RelativeLayout iconLayout;
    }
}
