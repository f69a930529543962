/*
 * Shows one row per course module in a RecyclerView, titled with the module's type and title and
 * carrying a download icon, and hands row taps and long presses to an outside ItemActionListener.
 * A caller opens a row by passing its module code and data to one of the update methods, which set
 * expanded and redraw. bindItem then fills that row's nested list in one of four ways, depending
 * on the module code and the live-playback grade. For module "14" and for grade "3", nested data
 * is flattened into TreePoint nodes, indexed by ID and sorted into tree order before
 * CourseTreeAdapter2 or CourseTreeAdapter3 shows them. Leaf taps either make the host play
 * activity load a video, open the play page, or start the enrolment and order flow, based on
 * purchase flags, mode and user state.
 */
package app.course;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.prisavan.App;
import com.prisavan.R;
import com.prisavan.activities.BaseActivity;
import com.prisavan.activities.ConfirmationOrdersActivity;
import com.prisavan.activities.CourseCatalogueActivity;
import com.prisavan.activities.MainActivity;
import com.prisavan.activities.PlayCourseScheduleActivity;
import com.prisavan.activities.PlayCourseScheduleActivityNew;
import com.prisavan.bean.CheckUserData;
import com.prisavan.bean.ClassListBaen;
import com.prisavan.bean.CommodityData;
import com.prisavan.bean.HomeSelectCourse;
import com.prisavan.bean.LivePlayback;
import com.prisavan.bean.TreePoint;
import com.prisavan.offline.activity.SelectCourseListActivity;

import app.common.CourseIntentBuilder;
import app.common.NetworkChecker;
import app.util.TreeDepthHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Only one of the three host activity fields is set, chosen by which constructor was used; the
 * other two stay null.
 */
public class CourseTreeAdapter extends RecyclerView.Adapter<CourseTreeAdapter.ItemViewHolder> {
  /**
   * Sub-items for module "155"; null until updateModules runs, and read by tapped position in
   * onCourseItemClick.
   */
  private List<CommodityData.ModuleListBean> moduleList;
  /**
   * Top-level rows, one per module; its size is the item count and bindItem reads it by adapter
   * position.
   */
  private List<CommodityData.ModuleListBean> modules;
  private Context context;
  private CheckUserData userData;
  private String courseId;
  private CommodityData commodityData;
  /**
   * When 1, leaf taps drive the hosting play activity in place; any other value opens a new screen
   * instead.
   */
  private int mode;
  private PlayCourseScheduleActivity playActivity;
  private CourseCatalogueActivity courseCatalogueActivity;
  private PlayCourseScheduleActivityNew playActivityNew;
  private int selectedPosition;
  /**
   * bindItem expands only the row whose module code equals this value.
   */
  private String currentModule="66666";
  private ClassListBaen classListData;
  /**
   * Whether the row matching currentModule shows its nested list; every update method sets it to
   * true and setExpandedState can clear it.
   */
  private boolean expanded;
  /**
   * Rebuilt each time the "14" row is bound expanded; the tree click listener forwards taps to it
   * and locateSelectedNode expands nodes in it.
   */
  private CourseTreeAdapter2 treeAdapter;
  private LivePlayback livePlaybackData;
  /**
   * Shared by every leaf tap that opens a new screen or the order flow; taps within 4000 ms of the
   * last accepted one are dropped.
   */
  private long lastClickTime = 0L;  // 记录上一次点击时间
  /**
   * Rebuilt each time a grade "3" row is bound expanded; section taps are forwarded to it.
   */
  private CourseTreeAdapter3 sectionAdapter;
  /**
   * Must be set through setListener before any row is tapped, because the row click and long-click
   * handlers call it directly.
   */
  public ItemActionListener listener;

  /**
   * Constructor for the catalogue screen; both play-activity fields stay null, so onDownloadClick
   * goes through courseCatalogueActivity.
   */
  public CourseTreeAdapter(CheckUserData userData, List<CommodityData.ModuleListBean> modules, Context context, String courseId, CommodityData commodityData, int mode, CourseCatalogueActivity courseCatalogueActivity, String pageTag) {
    this.modules = modules;
    this.context = context;
    this.courseId = courseId;
    this.commodityData = commodityData;
    this.mode = mode;
    this.courseCatalogueActivity = courseCatalogueActivity;
    this.pageTag = pageTag;
    this.userData=userData;
  }

  /**
   * Constructor for the older play page; leaf taps with mode 1 call into playActivity when
   * App.useNewPlayPage is false.
   */
  public CourseTreeAdapter(CheckUserData userData, List<CommodityData.ModuleListBean> modules, Context context, String courseId, CommodityData commodityData, int mode, PlayCourseScheduleActivity playActivity, String pageTag) {
    this.modules = modules;
    this.context = context;
    this.courseId = courseId;
    this.commodityData = commodityData;
    this.mode = mode;
    this.playActivity = playActivity;
    this.pageTag = pageTag;
    this.userData=userData;
  }

  /**
   * Constructor for the newer play page; its activity is stored in playActivityNew.
   */
  public CourseTreeAdapter(CheckUserData userData, List<CommodityData.ModuleListBean> modules, Context context, String courseId, CommodityData commodityData, int mode, PlayCourseScheduleActivityNew playActivity, String pageTag) {
    this.modules = modules;
    this.context = context;
    this.courseId = courseId;
    this.commodityData = commodityData;
    this.mode = mode;
    this.playActivityNew = playActivity;
    this.pageTag = pageTag;
    this.userData=userData;
  }

  /**
   * Opens the "155"-style row with a flat sub-list; notifyDataSetChanged rebinds every row, so
   * bindItem recreates the nested adapter.
   */
  public void updateModules(int position,String module,List<CommodityData.ModuleListBean> moduleList) {
    this.selectedPosition = position;
    this.currentModule = module;
    this.moduleList = moduleList;
    expanded = true;
    notifyDataSetChanged();
  }

  /**
   * Supplies the three-level class data read by buildClassTree and locateSelectedNode when a "14"
   * row is bound.
   */
  public void updateClassList(int position,String module,ClassListBaen classListData) {
    this.selectedPosition = position;
    this.currentModule = module;
    this.classListData = classListData;
    expanded = true;
    notifyDataSetChanged();
  }

  /**
   * Must run before any row matching currentModule binds outside the "155" and "14" cases, since
   * bindItem reads the grade from this data there.
   */
  public void updateLivePlayback(int position,String module,LivePlayback livePlayback) {
    this.selectedPosition = position;
    this.currentModule = module;
    this.livePlaybackData = livePlayback;
    expanded = true;
    notifyDataSetChanged();
  }

  /**
   * Both listener callbacks below have empty bodies.
   */
  public class ItemViewHolder extends RecyclerView.ViewHolder implements ExpandableListView.OnGroupExpandListener, ItemSelector.ItemSelectListener {
    private TextView titleView;
    private ImageView iconView;
    private ListView listView;
    private ExpandableListView expandableListView;
    private ImageView downloadView;

    /**
     * listView serves the flat and tree lists (modules "155", "14" and grade "3");
     * expandableListView serves every other module.
     */
    public ItemViewHolder(@NonNull View itemView) {
      super(itemView);
      titleView = itemView.findViewById(R.id.parentGroupTV);
      iconView = itemView.findViewById(R.id.parenticon_iv);
      listView = itemView.findViewById(R.id.shiti_lv);
      expandableListView = itemView.findViewById(R.id.video_elv);
      downloadView=itemView.findViewById(R.id.download_iv);
    }

    @Override
    public void onGroupExpand(int groupPosition) {
    }

    @Override
    public void onItemSelected(int groupPosition, int childPosition) {
    }
  }

  @NonNull
  @Override
  public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
    return createItemHolder(parent,viewType);
  }

  @NonNull
  public ItemViewHolder createItemHolder(@NonNull ViewGroup parent, int viewType) {
    // The row is inflated unattached, with the parent used only for layout params; click listeners
    // are wired once per holder, and the row's tag, set in bindItem, carries its position.
    View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.collet_item, parent, false);
    ItemViewHolder holder = new ItemViewHolder(itemView);
    itemView.setOnClickListener(new View.OnClickListener() {
      public void onClick(View view) {
        handleClick(view);
      }
    });
    itemView.setOnLongClickListener(v -> {
      // Returning true consumes the long press, so no click follows it.
      listener.onItemLongClick(v);
      return true; // 表示已经处理
    });
    return holder;
  }

  final void handleClick(View it) {
    listener.onItemClick(it);
  }

  @Override
  public void onBindViewHolder(@NonNull ItemViewHolder holder, int position) {
    bindItem(holder, position);

  }

  /**
   * Only the row whose module equals currentModule is changed, and nested adapters are recreated
   * on every bind. For example, with currentModule "14" and expanded true, the class tree is
   * rebuilt and shown; the branches are tried in the order "155", "14", grade "3", then any other
   * module.
   */
  public void bindItem(@NonNull ItemViewHolder holder, int position) {
    // For type "video" and title "Intro" the text reads "【video】Intro".
    holder.titleView.setText("【" + modules.get(position).getType() + "】" + modules.get(position).getTitle());
    if ("155".equals(modules.get(position).getModule())) {
      holder.downloadView.setVisibility(View.GONE);
    }
    if (this.currentModule.equals(modules.get(position).getModule()) && "155".equals(this.currentModule)) {
      if (expanded) {
        holder.iconView.setImageResource(R.mipmap.siecondaryconnd);
        holder.listView.setVisibility(View.VISIBLE);
        // With no sub-list supplied, the list is made visible without a new adapter.
        if (moduleList != null) {
          ClassListAdapter2 classListAdapter = new ClassListAdapter2(moduleList, context);
          holder.listView.setAdapter(classListAdapter);
        }
        holder.listView.setOnItemClickListener(new ModuleItemClickListener(this));
      } else {
        holder.iconView.setImageResource(R.mipmap.siecondaryconjd);
        holder.listView.setAdapter(null);
        holder.listView.setVisibility(View.GONE);
      }
    }else if (this.currentModule.equals(modules.get(position).getModule()) && "14".equals(this.currentModule)) {
      if (expanded) {
        holder.iconView.setImageResource(R.mipmap.siecondaryconnd);
        holder.listView.setVisibility(View.VISIBLE);
        // The tree must be built before the adapter below receives treePoints and treePointMap.
        buildClassTree();
        if (App.useNewPlayPage) {
          treeAdapter = new CourseTreeAdapter2(userData,modules.get(position).getModule(),context, this.treePoints, treePointMap, modules, commodityData.getCourseid(), commodityData, mode, playActivityNew,pageTag);
        }else {
          treeAdapter = new CourseTreeAdapter2(userData,modules.get(position).getModule(),context, this.treePoints, treePointMap, modules, commodityData.getCourseid(), commodityData, mode, playActivity,pageTag);
        }
        holder.listView.setAdapter(treeAdapter);
        holder.listView.setOnItemClickListener(new TreeItemClickListener(this));
        // The selected node is located only when the host flagged needsRefresh; locateSelectedNode
        // clears that flag itself.
        if (App.useNewPlayPage) {
          if (playActivityNew != null&& playActivityNew.needsRefresh) {
            locateSelectedNode();
          }
        }else {
          if (playActivity != null && playActivity.needsRefresh) {
            locateSelectedNode();
          }
        }
      } else {
        holder.iconView.setImageResource(R.mipmap.siecondaryconjd);
        holder.listView.setAdapter(null);
        holder.listView.setVisibility(View.GONE);
      }
    } else if (this.currentModule.equals(modules.get(position).getModule()) && TextUtils.equals(livePlaybackData.getGrade(),"3")) {
      if (expanded) {
        holder.iconView.setImageResource(R.mipmap.siecondaryconnd);
        holder.listView.setVisibility(View.VISIBLE);
        // Flattens livePlaybackData into treePoints before the section adapter receives them.
        buildLiveTree();
        if (App.useNewPlayPage) {
          sectionAdapter = new CourseTreeAdapter3(userData,modules.get(position).getModule(),context, this.treePoints, treePointMap, modules, commodityData.getCourseid(), commodityData, mode, playActivityNew);
        }else {
          sectionAdapter = new CourseTreeAdapter3(userData,modules.get(position).getModule(),context, this.treePoints, treePointMap, modules, commodityData.getCourseid(), commodityData, mode, playActivity);
        }
        holder.listView.setAdapter(sectionAdapter);
        holder.listView.setOnItemClickListener(new SectionItemClickListener(this));
      } else {
        holder.iconView.setImageResource(R.mipmap.siecondaryconjd);
        holder.listView.setAdapter(null);
        holder.listView.setVisibility(View.GONE);
      }
    }else if (this.currentModule.equals(modules.get(position).getModule())) {
      if (expanded) {
        holder.iconView.setImageResource(R.mipmap.siecondaryconnd);
        holder.expandableListView.setVisibility(View.VISIBLE);
        // A null group indicator removes the default expand arrow from each group.
        holder.expandableListView.setGroupIndicator(null);
        LiveExpandableAdapter adapter = new LiveExpandableAdapter(context, this.livePlaybackData,pageTag,userData);
        holder.expandableListView.setAdapter(adapter);
        // Picks the tapped child from its group and child index, then branches: bought, free, or
        // neither.
        adapter.setOnChildClickListener((groupPosition, childPosition) -> {
          // Captured once so every throttle check below compares against the same tap time.
          long currentTime = System.currentTimeMillis();
          LivePlayback.ListBean.OnelistBean child = livePlaybackData.getList().get(groupPosition).getOnelist().get(childPosition);
          if ("1".equals(child.getIsbuy())) {
            // needsRefresh is set before the video loads, so the next rebind of this row expands
            // the group that holds the new video.
            if (mode == 1) {
              if (App.useNewPlayPage) {
                playActivityNew.needsRefresh = true;
                playActivityNew.loadMotionVideo(courseId, modules.get(position).getModule(), child.getVid());
                playActivityNew.classMode = 0;
              }else {
                playActivity.needsRefresh = true;
                playActivity.loadMotionVideo(courseId, modules.get(position).getModule(), child.getVid());
                playActivity.classMode = 0;
              }
            } else {
              // 检查时间间隔，防止重复点击
              if (currentTime - lastClickTime > 4000) {
                lastClickTime = currentTime;
                // Always opens PlayCourseScheduleActivityNew here, whatever App.useNewPlayPage
                // says, with the video id passed as "kpid".
                Intent intent = PlayCourseScheduleActivityNew.createIntent(context);
                intent.putExtra("kpid", child.getVid());
                intent.putExtra("courseid", courseId);
                intent.putExtra("commodityData", commodityData);
                intent.putExtra("model", modules.get(position).getModule());
                context.startActivity(intent);
              }
            }
          }else if ("1".equals(child.getIsfree())) {
            if (mode == 1) {
              if (App.useNewPlayPage) {
                playActivityNew.needsRefresh = true;
                playActivityNew.loadMotionVideo(courseId, modules.get(position).getModule(), child.getVid());
                playActivityNew.classMode = 0;
              }else {
                playActivity.needsRefresh = true;
                playActivity.loadMotionVideo(courseId, modules.get(position).getModule(), child.getVid());
                playActivity.classMode = 0;
              }
            } else {
              // 检查时间间隔，防止重复点击
              if (currentTime - lastClickTime > 4000) {
                lastClickTime = currentTime;
                Intent intent = PlayCourseScheduleActivityNew.createIntent(context);
                intent.putExtra("kpid", child.getVid());
                intent.putExtra("courseid", courseId);
                intent.putExtra("commodityData", commodityData);
                intent.putExtra("model", modules.get(position).getModule());
                context.startActivity(intent);
              }
            }
          }else {
            // 检查时间间隔，防止重复点击
            if (currentTime - lastClickTime > 4000) {
              lastClickTime = currentTime;
              // All four user fields must be non-null for the class-type check; if any is null,
              // the order screen opens.
              if(null!=userData&&null!=userData.getState()&&null!=userData.getSelectBanXing()&&null!=userData.getPowerBanXing()){
                // When the selected class type equals the permitted one, state "4" or "5" leads to
                // MainActivity and any other state to the order screen.
                if(userData.getSelectBanXing().equals(userData.getPowerBanXing())){
                  if (userData.getState().equals("4")||userData.getState().equals("5")) {
                    // 打开 MainActivity
                    new CourseIntentBuilder(context, "1", courseId, userData.getCategoryName(), MainActivity.class).start();
                  } else {
                    Intent buyIntent = new Intent(context, ConfirmationOrdersActivity.class);
                    // "fromid" 6 is added only when the hosting context is the catalogue activity.
                    if (context instanceof CourseCatalogueActivity) {
                      buyIntent.putExtra("fromid", 6);
                    }
                    buyIntent.putExtra("kpid", child.getVid());
                    buyIntent.putExtra("courseid", courseId);
                    buyIntent.putExtra("tag", 0);
                    buyIntent.putExtra("commodityData", commodityData);
                    context.startActivity(buyIntent);
                  }
                }else {
                  Intent buyIntent = new Intent(context, ConfirmationOrdersActivity.class);
                  if (context instanceof CourseCatalogueActivity) {
                    buyIntent.putExtra("fromid", 6);
                  }
                  buyIntent.putExtra("kpid", child.getVid());
                  buyIntent.putExtra("courseid", courseId);
                  buyIntent.putExtra("tag", 0);
                  buyIntent.putExtra("commodityData", commodityData);
                  context.startActivity(buyIntent);
                }
              }else {
                Intent buyIntent = new Intent(context, ConfirmationOrdersActivity.class);
                if (context instanceof CourseCatalogueActivity) {
                  buyIntent.putExtra("fromid", 6);
                }
                buyIntent.putExtra("kpid", child.getVid());
                buyIntent.putExtra("courseid", courseId);
                buyIntent.putExtra("tag", 0);
                buyIntent.putExtra("commodityData", commodityData);
                context.startActivity(buyIntent);
              }
            }
          }
        });
        // Once the adapter is set, a pending refresh is consumed and the group holding the host's
        // current kpid is expanded; findSelectedGroup returns 0 when nothing matches, so the first
        // group opens then.
        if (App.useNewPlayPage) {
          if (playActivityNew != null && playActivityNew.needsRefresh) {
            playActivityNew.needsRefresh = false;
            holder.expandableListView.expandGroup(findSelectedGroup());
          }
        }else {
          if (playActivity != null && playActivity.needsRefresh) {
            playActivity.needsRefresh = false;
            holder.expandableListView.expandGroup(findSelectedGroup());
          }
        }
      } else {
        holder.iconView.setImageResource(R.mipmap.siecondaryconjd);
        // The cast picks the ExpandableListAdapter overload of setAdapter, because a bare null
        // would be ambiguous with the inherited ListAdapter one.
        holder.expandableListView.setAdapter((ExpandableListAdapter) null);
        holder.expandableListView.setVisibility(View.GONE);
      }
    }
    // A new download listener is made on every bind and captures this row's position.
    holder.downloadView.setOnClickListener(new ExpandClickListener(this,position));
    // The row click listener receives only the view, and this tag is how its position is
    // recovered.
    holder.itemView.setTag(position);
  }

  @Override
  public int getItemCount() {
    return modules.size();
  }

  /**
   * Both callbacks get the tapped row view, whose tag holds the adapter position.
   */
  public interface ItemActionListener {
    void onItemClick(View view);
    void onItemLongClick(View view);
  }

  /**
   * Using the position as the view type means a holder is never reused for another row, so state
   * set on it, such as the hidden download icon, stays with its row.
   */
  @Override
  public int getItemViewType(int position) {
    return position;
  }

  public void setListener(ItemActionListener listener) {
    this.listener = listener;
  }

  /**
   * Changes the open module without redrawing; it takes effect on the next bind.
   */
  public void setModule(String module) {
    this.currentModule = module;
  }

  /**
   * Redraws every row so the matching row expands or collapses at once.
   */
  public void setExpandedState(boolean expanded) {
    this.expanded = expanded;
    notifyDataSetChanged();
  }

  /**
   * Flat node list for the current tree, refilled by buildClassTree or buildLiveTree and put in
   * tree order by refreshTree.
   */
  private List<TreePoint> treePoints = new ArrayList<>();
  /**
   * Keyed by node ID; both builders number from 1001, so each rebuild overwrites entries that
   * share an ID.
   */
  private HashMap<String,TreePoint> treePointMap = new HashMap<>();
  private Intent orderIntent;
  private String pageTag = "";

  /**
   * Opens the tapped "155" sub-item with its module code and title, the course id, tag 0 and the
   * commodity data; it needs moduleList and userData set.
   */
  final void onCourseItemClick(AdapterView parent, View it, int position, long id) {
    CourseIntentBuilder ciBuilder =new CourseIntentBuilder(context,"1",courseId,userData.getCategoryName(), null);
    ciBuilder.setModuleInfo(moduleList.get(position).getModule(),moduleList.get(position).getTitle(),userData.getSelectBanXing());
    Map<String,String> stringMap=new HashMap<>();
    stringMap.put("courseid", courseId);
    Map<String,Integer> intMap=new HashMap<>();
    intMap.put("tag",0);
    Map<String,Serializable> serializableMap=new HashMap<>();
    serializableMap.put("commodityData",commodityData);
    ciBuilder.putStringExtras(stringMap);
    ciBuilder.putIntExtras(intMap);
    ciBuilder.putSerializableExtras(serializableMap);
    ciBuilder.start();
  }

  /**
   * The tapped index in the nested list is passed straight to the tree adapter, which handles the
   * tap.
   */
  final void onTreeItemClick(AdapterView parent, View it, int position, long id) {
    treeAdapter.onItemClick(position);
  }

  final void onSectionItemClick(AdapterView parent, View it, int position, long id) {
    sectionAdapter.onItemClick(position);
  }

  /**
   * A study state other than "0" opens the course list through the play host when one exists,
   * preferring playActivity, and otherwise through the catalogue host. State "0" with user state
   * "4" or "5" opens MainActivity; otherwise an enrolment dialog appears on the host chosen by
   * mode and App.useNewPlayPage.
   */
  final void onDownloadClick(int position, View it) {
    if (!"0".equals(commodityData.getStudyState())) {
      if(playActivity==null&&playActivityNew==null) {
        if(courseCatalogueActivity!=null) {
          openCourseList(courseCatalogueActivity,position);
        }
      }else {
        openCourseList(playActivity!=null?playActivity:playActivityNew,position);
      }
    } else {
      if (userData != null && ("4".equals(userData.getState()) || "5".equals(userData.getState()))) {
        // 打开 MainActivity
        new CourseIntentBuilder(context, "1", courseId, userData.getCategoryName(), MainActivity.class).start();
      }else {
        if (mode == 1) {
          if (App.useNewPlayPage) {
            // The confirm choice opens the order screen with the commodity data; the decline
            // choice does nothing.
            playActivityNew.showDialog(null, "该课程报名后才能下载哦~", "立即报名", (which, view) -> {
              orderIntent = new Intent(playActivityNew, ConfirmationOrdersActivity.class);
              orderIntent.putExtra("commodityData", commodityData);
              playActivityNew.startActivity(orderIntent);
            }, "暂不报名", (which, view) -> {

            }, true);
          }else {
            playActivity.showDialog(null, "该课程报名后才能下载哦~", "立即报名", (which, view) -> {
              orderIntent = new Intent(playActivity, ConfirmationOrdersActivity.class);
              orderIntent.putExtra("commodityData", commodityData);
              playActivity.startActivity(orderIntent);
            }, "暂不报名", (which, view) -> {

            }, true);
          }
        } else {
          // From the catalogue, the decline choice also closes the current play page, of the kind
          // selected by App.useNewPlayPage.
          courseCatalogueActivity.showDialog(null, "该课程报名后才能下载哦~", "立即报名", (which, view) -> {
            orderIntent = new Intent(courseCatalogueActivity, ConfirmationOrdersActivity.class);
            orderIntent.putExtra("commodityData", commodityData);
            courseCatalogueActivity.startActivity(orderIntent);
          }, "暂不报名", (which, view) -> {
            App.finishActivity(App.useNewPlayPage ? PlayCourseScheduleActivityNew.class : PlayCourseScheduleActivity.class);
          }, true);
        }
      }
    }
  }

  /**
   * Without a network, the host's loading indicator is dismissed and an error toast is shown
   * instead of opening the list. Otherwise users in state "4" or "5" go to MainActivity, and
   * everyone else goes to the selectable course list for this module.
   */
  private void openCourseList(BaseActivity activity,int position) {
    if (NetworkChecker.isAvailable(activity)) {
      if (userData != null && ("4".equals(userData.getState()) || "5".equals(userData.getState()))) {
        // 打开 MainActivity
        new CourseIntentBuilder(context, "1", courseId, userData.getCategoryName(), MainActivity.class).start();
      }else {
        Intent intent = new Intent(context, SelectCourseListActivity.class);
        // "isClass" is 1 only for module "14"; every other module sends 0.
        if (TextUtils.equals("14",modules.get(position).getModule())) {
          intent.putExtra("isClass", 1);
        } else {
          intent.putExtra("isClass", 0);
        }
        HomeSelectCourse.CourseListBean courseBean = new HomeSelectCourse.CourseListBean();
        courseBean.setId(commodityData.getCourseid());
        courseBean.setTitle(commodityData.getCoursename());
        intent.putExtra("course", courseBean);
        intent.putExtra("model", modules.get(position).getModule());
        intent.putExtra("modeltitle", modules.get(position).getTitle());
        context.startActivity(intent);
      }
    }else {
      activity.dismissLoading();
      activity.showToast(R.string.network_error);
    }
  }


  /**
   * Assigns IDs from 1001 in visiting order: groups get parent "0", children get the group's ID,
   * and third-level items get their child's ID, with display order taken from the loop index. For
   * one group with two children, the first holding one item, the result is group 1001, child 1002
   * (parent 1001), item 1003 (parent 1002) and child 1004 (parent 1001).
   */
  private void buildLiveTree() {
    treePoints.clear();
    int pid1 = 0, pid2 = 0;
    int index = 1000;
    for (int i = 0; i < livePlaybackData.getList().size(); i++) {
      index++;
      treePoints.add(new TreePoint("" + index, livePlaybackData.getList().get(i).getOne(), 0 + "", "0", i, livePlaybackData.getList().get(i),null,null));
      for (int j = 0; j < livePlaybackData.getList().get(i).getOnelist().size(); j++) {
        if (j == 0) {
          pid1 = index;
        }
        index++;
        treePoints.add(new TreePoint("" + index, livePlaybackData.getList().get(i).getOnelist().get(j).getTwo(), "" + pid1, "0", j, null,livePlaybackData.getList().get(i).getOnelist().get(j),null,true));
        for (int k = 0; k < livePlaybackData.getList().get(i).getOnelist().get(j).getTwolist().size(); k++) {
          if (k == 0) {
            pid2 = index;
          }
          index++;
          treePoints.add(new TreePoint("" + index, livePlaybackData.getList().get(i).getOnelist().get(j).getTwolist().get(k).getTitle(), "" + pid2, "1", k, null, null, livePlaybackData.getList().get(i).getOnelist().get(j).getTwolist().get(k)));
        }
      }
    }
    // The list leaves here in random order; refreshTree then sorts it into tree order.
    Collections.shuffle(treePoints);
    refreshTree();
  }

  /**
   * Uses the same numbering as buildLiveTree, applied to the fst, snd and trd levels of the class
   * data.
   */
  private void buildClassTree() {
    treePoints.clear();
    int pid1 = 0, pid2 = 0;
    int index = 1000;
    for (int i = 0; i < classListData.getFst().size(); i++) {
      index++;
      treePoints.add(new TreePoint("" + index, classListData.getFst().get(i).getName(), 0 + "", "0", i,null));
      for (int j = 0; j < classListData.getFst().get(i).getSnd().size(); j++) {
        if (j == 0) {
          pid1 = index;
        }
        index++;
        treePoints.add(new TreePoint("" + index, classListData.getFst().get(i).getSnd().get(j).getName(), "" + pid1, "0", j, null,true));
        for (int k = 0; k < classListData.getFst().get(i).getSnd().get(j).getTrd().size(); k++) {
          if (k == 0) {
            pid2 = index;
          }
          index++;
          treePoints.add(new TreePoint("" + index, classListData.getFst().get(i).getSnd().get(j).getTrd().get(k).getName(), "" + pid2, "1", k, classListData.getFst().get(i).getSnd().get(j).getTrd().get(k)));
        }
      }


    }
    Collections.shuffle(treePoints);
    refreshTree();
  }

  /**
   * Every node is registered in the map before sorting, because the comparator looks up parents by
   * ID. Nodes at the same depth and under the same parent sort by display order. At the same depth
   * under different parents, their parents are compared. At different depths, a direct child sorts
   * after its parent, and otherwise the deeper node is swapped for its parent and compared again.
   * With the IDs above this gives 1001, 1002, 1003, 1004, depth-first with each parent before its
   * children.
   */
  public void refreshTree() {
    for (TreePoint treePoint : treePoints) {
      treePointMap.put(treePoint.getID(), treePoint);
    }
    Collections.sort(this.treePoints, new Comparator<TreePoint>() {
      @Override
      public int compare(TreePoint o1, TreePoint o2) {
        int level1 = TreeDepthHelper.getLevel(o1, treePointMap);
        int level2 = TreeDepthHelper.getLevel(o2, treePointMap);
        if (level1 == level2) {
          if (o1.getPARENTID().equals(o2.getPARENTID())) {
            return o1.getDISPLAY_ORDER() > o2.getDISPLAY_ORDER() ? 1 : -1;
          }
          return compare(TreeDepthHelper.getPoint(o1.getPARENTID(), treePointMap), TreeDepthHelper.getPoint(o2.getPARENTID(), treePointMap));
        } else {
          if (level1 > level2) {
            if (o1.getPARENTID().equals(o2.getID())) {
              return 1;
            } else {
              return compare(TreeDepthHelper.getPoint(o1.getPARENTID(), treePointMap), o2);
            }
          } else {
            if (o2.getPARENTID().equals(o1.getID())) {
              return -1;
            } else {
              return compare(o1, TreeDepthHelper.getPoint(o2.getPARENTID(), treePointMap));
            }
          }
        }
      }
    });
    // Only one nested adapter is notified, and sectionAdapter takes priority when both exist.
    if (sectionAdapter!=null) {
      sectionAdapter.notifyDataSetChanged();
    }else if (treeAdapter!=null) {
      treeAdapter.notifyDataSetChanged();
    }
  }

  /**
   * Looks for the third-level item whose id equals the host's kpid and records the group index and
   * j + k + 1; for example j 1 and k 2 give one = 1 and two = 4. The break leaves only the
   * innermost loop, so scanning goes on and the last match wins. If nothing matches, item 0 is
   * expanded twice. The host's needsRefresh flag is cleared afterwards.
   */
  private void locateSelectedNode() {
    int one = 0, two = 0;
    for (int j = 0; j < classListData.getFst().size(); j++) {
      for (int k = 0; k < classListData.getFst().get(j).getSnd().size(); k++) {
        for (int i = 0; i < classListData.getFst().get(j).getSnd().get(k).getTrd().size(); i++) {
          if (classListData.getFst().get(j).getSnd().get(k).getTrd().get(i).getId().equals(playActivity != null ? playActivity.kpid : playActivityNew.kpid)) {
            one = j;
            two = j + k + 1;
            break;
          }
        }
      }
    }
    treeAdapter.expandItem(one);
    treeAdapter.expandItem(two);
    if (App.useNewPlayPage) {
      playActivityNew.needsRefresh = false;
    }else {
      playActivity.needsRefresh = false;
    }
  }


  /**
   * Returns the index of the first group that has a child whose vid equals the host's kpid, or 0
   * when none does.
   */
  private int findSelectedGroup() {
    for (int j = 0; j < livePlaybackData.getList().size(); j++) {
      for (int k = 0; k < livePlaybackData.getList().get(j).getOnelist().size(); k++) {
        if (livePlaybackData.getList().get(j).getOnelist().get(k).getVid().equals((playActivity != null ? playActivity.kpid : playActivityNew.kpid))) {
          return j;
        }
      }
    }
    return 0;
  }

}
