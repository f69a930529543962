/*
 * Backs a list view that shows a course catalogue as a flat list of TreePoint nodes, where each
 * node's expand flag decides which rows are visible. getCount and toPointIndex walk the list in
 * order and count a node only when it is a root (parent id "0") or every node above it is
 * expanded, so row positions map to list indices by that same rule. getView inflates a group row
 * for nodes with children and a lesson row for the rest, indents each by tree depth, and shows
 * play, buy or lock markers from the node's purchase and free flags. onItemClick toggles expand
 * flags on group rows, or plays, opens or buys a lesson, then calls notifyDataSetChanged so the
 * row count is recomputed.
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

import com.prisavan.App;
import com.prisavan.activities.ConfirmationOrdersActivity;
import com.prisavan.activities.CourseCatalogueActivity;
import com.prisavan.activities.MainActivity;
import com.prisavan.activities.PlayCourseScheduleActivity;
import com.prisavan.activities.PlayCourseScheduleActivityNew;
import com.prisavan.bean.CheckUserData;
import com.prisavan.bean.CommodityData;
import com.prisavan.bean.TreePoint;
import com.prisavan.R;

import app.common.CourseIntentBuilder;
import app.util.TreeDepthHelper;

import java.util.HashMap;
import java.util.List;

import org.xutils.common.util.DensityUtil;

/**
 * 课程目录列表适配器
 */

public class CourseTreeAdapter2 extends BaseAdapter {

    /**
     * Held by reference, not copied. onItemClick and expandItem change expand flags on these
     * shared nodes, and list order decides row order.
     */
    private List<TreePoint> points;
    private Context context;
    private Activity activity;
    /**
     * Time of the last accepted lesson click in epoch milliseconds. Starting at 0 lets the first
     * click pass the 4-second check.
     */
    private long lastClickTime = 0;
    /**
     * Only one of these two is set, by whichever constructor runs. When playMode is 1, onItemClick
     * picks between them by App.isNewPlayer, so the caller must pass the matching activity type.
     */
    private PlayCourseScheduleActivity scheduleActivity;
    private PlayCourseScheduleActivityNew scheduleActivityNew;
    private String emptyText = "";
    /**
     * Read by TreeDepthHelper.getLevel to find each row's depth for indenting. The constructors
     * replace this empty map with the caller's.
     */
    private HashMap<String, TreePoint> pointMap = new HashMap<>();
    private int defaultLevel = 2;
    private List<CommodityData.ModuleListBean> modules;
    private CommodityData commodityData;
    private String courseId;
    /**
     * Knowledge-point id of the lesson now playing; its row gets the playing image. May be null,
     * which the row code checks.
     */
    private String playingId;
    private CheckUserData userData;
    private int playMode; // 为1时在当前播放页内切换
    /**
     * Set during getView to the id of the last bound row that is expanded. Lesson rows compare
     * their parent id against it.
     */
    private String expandedId; //展开item的id
    private String model;

    public CourseTreeAdapter2(CheckUserData userData, String model, Context context, List<TreePoint> points, HashMap<String, TreePoint> pointMap, List<CommodityData.ModuleListBean> modules, String courseId, CommodityData commodityData, int playMode, PlayCourseScheduleActivity activity, String playingId) {
        this.context = context;
        // The context must be an Activity or this cast throws ClassCastException. activity is used
        // in getView to load drawables.
        this.activity = (Activity) context;
        this.points = points;
        this.pointMap = pointMap;
        this.playMode = playMode;
        this.scheduleActivity = activity;
        this.modules = modules;
        this.courseId = courseId;
        this.commodityData = commodityData;
        this.playingId = playingId;
        this.model = model;
        this.userData = userData;

    }

    /**
     * Same as the other constructor, except that it stores a PlayCourseScheduleActivityNew and
     * leaves scheduleActivity null.
     */
    public CourseTreeAdapter2(CheckUserData userData, String model, Context context, List<TreePoint> points, HashMap<String, TreePoint> pointMap, List<CommodityData.ModuleListBean> modules, String courseId, CommodityData commodityData, int playMode, PlayCourseScheduleActivityNew activity, String playingId) {
        this.context = context;
        this.activity = (Activity) context;
        this.points = points;
        this.pointMap = pointMap;
        this.playMode = playMode;
        this.scheduleActivityNew = activity;
        this.modules = modules;
        this.courseId = courseId;
        this.commodityData = commodityData;
        this.playingId = playingId;
        this.model = model;
        this.userData = userData;

    }

    @Override
    public int getCount() {
        // A node is counted when every node above it is expanded (see isParentExpanded), so a
        // collapsed branch hides all its levels. Must agree row for row with toPointIndex, or
        // getItem will return a different node than the row shown.
        int count = 0;
        for (TreePoint point : points) {
            if ("0".equals(point.getPARENTID())) {
                count++;
            } else {
                if (this.isParentExpanded(point.getPARENTID())) {
                    count++;
                }
            }
        }

        return count;
    }

    /**
     * Linear scan of points for the parent's ID, so getCount and toPointIndex are quadratic in the
     * list size. An ID with no matching point counts as collapsed, so that node is never shown.
     * The parent counts as expanded only while it is shown itself, its own parents up to the root
     * being expanded too.
     */
    private boolean isParentExpanded(String parentId) {
        for (TreePoint point : points) {
            if (parentId.equals(point.getID())) {
                // Climbs one level per call until it reaches a root. Example: for C under B under
                // root A, asking about B checks B's flag, then A's flag, then stops at A's parent
                // "0".
                return point.isExpand() && ("0".equals(point.getPARENTID()) || isParentExpanded(point.getPARENTID()));
            }
        }

        return false;
    }

    @Override
    public Object getItem(int position) {
        // Translates the visible row position to an index in points before reading. With an empty
        // points list, the fallback index 0 makes get throw IndexOutOfBoundsException.
        return points.get(this.toPointIndex(position));
    }

    /**
     * Counts visible nodes in list order by the same rule as getCount and returns the index at
     * which the count reaches position + 1. Example: for A (root, expanded), A1 (child of A), B
     * (root), position 2 is reached at i = 2, giving B. Positions past the last visible row fall
     * back to 0, the first point.
     */
    private int toPointIndex(int position) {
        int count = 0;
        for (int i = 0; i < points.size(); i++) {
            TreePoint point = points.get(i);
            if ("0".equals(point.getPARENTID())) {
                count++;
            } else {
                if (this.isParentExpanded(point.getPARENTID())) {
                    count++;
                }
            }

            if (position == count - 1) {
                return i;
            }
        }

        return 0;
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift whenever a branch is expanded or collapsed.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is ignored. Each call inflates a new row and builds a holder that lives only
        // for this call, so nothing carries over from a recycled view.
        View view;
        TreePoint point = (TreePoint) getItem(position);
        // Set before the branch on node type, so a group row bound before its children leaves its
        // id here for their divider check.
        if (point.isExpand()) {
            expandedId = point.getID();
        }
        // ISLEAF "0" marks a node with children. Any other value is drawn as a lesson row.
        if ("0".equals(point.getISLEAF())) {
            // 如果是父、祖级节点
            view = LayoutInflater.from(context).inflate(R.layout.com_jj_video_child_item, null);
            GroupViewHolder holder = new GroupViewHolder();
            holder.titleView = view.findViewById(com.prisavan.R.id.parentGroupTV);
            holder.iconView = view.findViewById(com.prisavan.R.id.parenticon_iv);
            holder.topLine = view.findViewById(com.prisavan.R.id.line_v);
            holder.bottomLine = view.findViewById(com.prisavan.R.id.fenge_v);
            int level = TreeDepthHelper.getLevel(point, this.pointMap);

            holder.titleView.setText(point.getNNAME());
            holder.iconContainer = view.findViewById(com.prisavan.R.id.icon_show);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(holder.iconContainer.getLayoutParams());
            // The indent is 10dp per level plus two extra steps, converted to pixels for the
            // device density. A level of 1 gives 10 * 3 = 30dp.
            layoutParams.setMargins(DensityUtil.dip2px(10 * (level + 2)), 0, 0, 0);
            holder.iconContainer.setLayoutParams(layoutParams);

            if ("0".equals(point.getISLEAF())) {
                // 有子节点
                if (!point.isExpand()) {
                    // 未展开
                    holder.iconView.setVisibility(View.VISIBLE);
                    // Collapsed and expanded groups differ only in this icon image and, for
                    // flagged nodes, in whether the top line shows.
                    holder.iconView.setImageResource(com.prisavan.R.mipmap.siecondaryconj);
                    // The connecting lines change only for nodes whose flag is set; otherwise they
                    // keep the layout's own visibility.
                    if (point.isFlag()) {
                        holder.topLine.setVisibility(View.GONE);
                        holder.bottomLine.setVisibility(View.GONE);
                    }

                } else {
                    // 已展开
                    holder.iconView.setVisibility(View.VISIBLE);
                    holder.iconView.setImageResource(com.prisavan.R.mipmap.siecondaryconn);
                    if (point.isFlag()) {
                        holder.topLine.setVisibility(View.VISIBLE);
                        holder.bottomLine.setVisibility(View.GONE);
                    }
                }
            }

        } else {
            //如果是子级节点
            view = LayoutInflater.from(context).inflate(com.prisavan.R.layout.com_jj_video_child_child_item, null);
            ChildViewHolder holder = new ChildViewHolder();
            holder.titleView = view.findViewById(com.prisavan.R.id.childChildTV);
            holder.iconView = view.findViewById(com.prisavan.R.id.parenticon_iv);
            holder.topLine = view.findViewById(com.prisavan.R.id.line_v);
            holder.bottomLine = view.findViewById(com.prisavan.R.id.line1_v);
            holder.buyView = view.findViewById(com.prisavan.R.id.buy_tv);
            holder.playView = view.findViewById(com.prisavan.R.id.play_tv);
            holder.lockView = view.findViewById(com.prisavan.R.id.lock_iv);
            holder.iconContainer = view.findViewById(com.prisavan.R.id.icon_show);

            holder.titleView.setText(point.getNNAME());
            int level = TreeDepthHelper.getLevel(point, this.pointMap);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(holder.iconContainer.getLayoutParams());
            // Lesson rows indent one step less than groups at the same level: a level of 1 gives
            // 10 * 2 = 20dp.
            layoutParams.setMargins(DensityUtil.dip2px(10 * (level + 1)), 0, 0, 0);
            holder.iconContainer.setLayoutParams(layoutParams);

            // 展开分支的最后一个子节点去掉分界线
            if (point.getPARENTID().equals(expandedId)) {
                // Reads the next visible row. When its parent differs from the expanded branch,
                // this lesson is the last row of that branch and its divider is hidden.
                TreePoint nextPoint = (TreePoint) getItem(position + 1);
                if (nextPoint != null && !nextPoint.getPARENTID().equals(expandedId)) {
                    holder.bottomLine.setVisibility(View.GONE);
                }
            }
            // A bought lesson ("1") shows the play icon. The playing image replaces it only when
            // both ids are non-null and equal.
            if ("1".equals(point.getTrdBean().getIsbuy())) {
                holder.playView.setVisibility(View.VISIBLE);
                if (playingId != null && point.getTrdBean().getId() != null) {
                    if (playingId.equals(point.getTrdBean().getId())) {
                        holder.playView.setImageDrawable(activity.getResources().getDrawable(com.prisavan.R.mipmap.playing));
                    }
                }
            } else {
                // Unbought lessons are split by isfree: 1 plays like a bought one, 0 shows the buy
                // label, 2 shows the lock, and any other value shows none of them.
                if (point.getTrdBean().getIsfree() == 1) {
                    holder.playView.setVisibility(View.VISIBLE);
                    if (playingId != null && point.getTrdBean().getId() != null) {
                        if (playingId.equals(point.getTrdBean().getId())) {
                            holder.playView.setImageDrawable(activity.getResources().getDrawable(com.prisavan.R.mipmap.playing));
                        }
                    }
                } else if (point.getTrdBean().getIsfree() == 0) {
                    //非免费
                    holder.buyView.setVisibility(View.VISIBLE);
                    // The label changes only when the user's selected and authorised class types
                    // match. States "4" and "5" each get their own text, and other states keep the
                    // layout's default.
                    if (userData != null && userData.getState() !=null && userData.getSelectBanXing()!=null && userData.getPowerBanXing() != null && userData.getSelectBanXing().equals(userData.getPowerBanXing())){
                        if (userData.getState().equals("4")) {
                            holder.buyView.setText("重学");
                        }
                        if (userData.getState().equals("5")) {
                            holder.buyView.setText("解冻");
                        }
                    }

                } else if (point.getTrdBean().getIsfree() == 2) {
                    //锁
                    holder.lockView.setVisibility(View.VISIBLE);
                }
            }

        }
        return view;
    }

    /**
     * Handles a tap on a visible row. Bought or free lessons either load in the current player
     * page (playMode 1) or open the player screen. Other lessons lead to the course flow or the
     * order screen, and group rows toggle expansion.
     */
    public void onItemClick(int position) {
        TreePoint point = (TreePoint) getItem(position);
        if ("1".equals(point.getISLEAF())) {
            if ("1".equals(point.getTrdBean().getIsbuy())) {
                // With playMode 1, the current player page reloads the chosen knowledge point.
                // needsRefresh is set before the load and classMode is set to 1 after it.
                if (playMode == 1) {
                    if (App.isNewPlayer) {
                        scheduleActivityNew.needsRefresh = true;
                        scheduleActivityNew.loadKnowledgePointDetail(courseId, model, point.getTrdBean().getId());
                        scheduleActivityNew.classMode = 1;
                    } else {
                        scheduleActivity.needsRefresh = true;
                        scheduleActivity.loadKnowledgePointDetail(courseId, model, point.getTrdBean().getId());
                        scheduleActivity.classMode = 1;
                    }
                } else {
                    // 防止快速点击
                    long currentTime = System.currentTimeMillis();
                    // Clicks under 4 seconds apart are ignored. After a click at 10000 ms, one at
                    // 13000 ms (3000 apart) is dropped and one at 14001 ms passes.
                    if (currentTime - lastClickTime > 4 * 1000) {
                        lastClickTime = currentTime;
                        // The extras carry the lesson id, commodity data, model and course id for
                        // the new player screen, with isClass set to 1.
                        Intent intent = PlayCourseScheduleActivityNew.newIntent(context);
                        intent.putExtra("kpid", point.getTrdBean().getId());
                        intent.putExtra("commodityData", commodityData);
                        intent.putExtra("model", model);
                        intent.putExtra("courseid", courseId);
                        intent.putExtra("isClass", 1);
                        context.startActivity(intent);
                    }
                }
            } else {
                //未购买
                if (point.getTrdBean().getIsfree() == 1) {
                    // Free lessons follow the same play path as bought ones.
                    if (playMode == 1) {
                        if (App.isNewPlayer) {
                            scheduleActivityNew.needsRefresh = true;
                            scheduleActivityNew.loadKnowledgePointDetail(courseId, model, point.getTrdBean().getId());
                            scheduleActivityNew.classMode = 1;
                        } else {
                            scheduleActivity.needsRefresh = true;
                            scheduleActivity.loadKnowledgePointDetail(courseId, model, point.getTrdBean().getId());
                            scheduleActivity.classMode = 1;
                        }
                    } else {
                        // 防止快速点击
                        long currentTime = System.currentTimeMillis();
                        if (currentTime - lastClickTime > 4 * 1000) {
                            lastClickTime = currentTime;
                            Intent intent = PlayCourseScheduleActivityNew.newIntent(context);
                            intent.putExtra("kpid", point.getTrdBean().getId());
                            intent.putExtra("commodityData", commodityData);
                            intent.putExtra("courseid", courseId);
                            intent.putExtra("model", model);
                            intent.putExtra("isClass", 1);
                            context.startActivity(intent);
                        }
                    }
                } else {
                    // 防止快速点击
                    long currentTime = System.currentTimeMillis();
                    // The 4-second gate also covers the buy and course paths, so a double tap
                    // starts at most one screen.
                    if (currentTime - lastClickTime > 4 * 1000) {
                        lastClickTime = currentTime;
                        // States "4" and "5" with matching class types go through
                        // CourseIntentBuilder, with class type "1" and MainActivity, instead of to
                        // the order screen.
                        if (userData != null && userData.getState() !=null && userData.getSelectBanXing()!=null && userData.getPowerBanXing() != null && userData.getSelectBanXing().equals(userData.getPowerBanXing())) {
                            if (userData.getState().equals("4") || userData.getState().equals("5")) {
                                int banxing = 1;
                                new CourseIntentBuilder(context, "" + banxing, courseId, userData.getCategoryName(), MainActivity.class)
                                        .start();
                            } else {
                                lastClickTime = currentTime;
                                Intent buyIntent = new Intent(context, ConfirmationOrdersActivity.class);
                                // fromid 6 is added only when the host is CourseCatalogueActivity.
                                // Other hosts send the order screen no fromid.
                                if(context instanceof  CourseCatalogueActivity){
                                    buyIntent.putExtra("fromid", 6);
                                }
                                buyIntent.putExtra("kpid", point.getTrdBean().getId());
                                buyIntent.putExtra("courseid", courseId);
                                buyIntent.putExtra("tag", 0);
                                buyIntent.putExtra("commodityData", commodityData);
                                context.startActivity(buyIntent);
                            }
                        } else {
                            // Any user data that fails the check, including null, goes straight to
                            // the order screen with the same extras.
                            lastClickTime = currentTime;
                            Intent buyIntent = new Intent(context, ConfirmationOrdersActivity.class);
                            if(context instanceof  CourseCatalogueActivity){
                                buyIntent.putExtra("fromid", 6);
                            }
                            buyIntent.putExtra("kpid", point.getTrdBean().getId());
                            buyIntent.putExtra("courseid", courseId);
                            buyIntent.putExtra("tag", 0);
                            buyIntent.putExtra("commodityData", commodityData);
                            context.startActivity(buyIntent);
                        }
                    }
                }
            }

        } else {
            // Non-leaf rows toggle their expand flag. Collapsing also clears the flag on direct
            // children; every level below is hidden, as visibility needs all parents expanded.
            // Deeper descendants keep their flags, so they reappear when their parent is shown again.
            if (point.isExpand()) {
                // 收缩
                for (TreePoint it : points) {
                    if (it.getPARENTID().equals(point.getID()) && "0".equals(point.getISLEAF())) {
                        // 直接子级置于未展开状态
                        it.setExpand(false);
                    }
                }
                // 收缩自身
                point.setExpand(false);
            } else {
                // 展开
                point.setExpand(true);
            }
        }
        // Runs after every click, so getCount and toPointIndex recount visible rows against the
        // new expand flags.
        notifyDataSetChanged();
    }

    /**
     * Sets the flag only. The caller must call notifyDataSetChanged for the newly visible rows to
     * appear.
     */
    public void expandItem(int position) {
        TreePoint point = (TreePoint) getItem(position);
        point.setExpand(true);
    }

    /**
     * Holds the views of a group row. It is built fresh in each getView and is not attached to the
     * view.
     */
    class GroupViewHolder {
        private TextView titleView;
        private ImageView iconView;
        private View topLine;
        private View bottomLine;
        private RelativeLayout iconContainer;
    }

    /**
     * Holds the views of a lesson row, which adds the play, buy and lock markers.
     */
    class ChildViewHolder {
        private TextView titleView;
        private ImageView iconView;
        private View topLine;
        private View bottomLine;
        private TextView buyView;
        private ImageView playView;
        private RelativeLayout iconContainer;
        private ImageView lockView;
    }

}
