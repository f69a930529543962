/*
 * Shows the cached downloads in two tabs, one for videos and one for PDF handouts, and lets the
 * user select items in each tab and delete them. The video tab covers videoList followed by
 * zhanshiList as one index space, and the handout tab covers pdfList; all three lists come from
 * the launching intent. Tab headers, paging and the edit, select-all and delete buttons all update
 * the shared editMode, selectedPositions and handoutSelected state, then ask the current tab's
 * fragment to refreshList and refresh the bottom bar labels. Deleting removes each item from its
 * download manager, its list and disk, and closes the screen once all lists are empty.
 */
package com.prisavan.offline.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prisavan.R;
import com.prisavan.activities.BaseActivity;
import com.prisavan.offline.DownloadPDFInfo;
import com.prisavan.offline.DownloadVideoInfo;
import com.prisavan.offline.PdfDownloadManager;
import com.prisavan.offline.VideoDownloadManager;
import com.prisavan.offline.fragment.MyCacheInHandoutFragment;
import com.prisavan.offline.fragment.MyCacheInVoideFragment;
import com.prisavan.view.ConfirmDialog;
import com.prisavan.view.NoScrollViewPager;
import com.prisavan.zhanshi.ZhanShiDownloadInfo;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.ArrayList;
import java.util.List;

import utils.FileUtils;
import org.xutils.ex.DbException;

import client.ClientBootstrap;

/**
 * 我的-缓存中的页面
 */
public class MyCacheInActivity extends BaseActivity implements View.OnClickListener {
    private VideoDownloadManager videoDownloadManager;
    private ClientBootstrap mClientBootstrap;
    private LinearLayout voideLl;
    private TextView voideTv;
    private LinearLayout handoutLl;
    private TextView handoutTv;
    private View lineVoide;
    private View lineHandout;
    /**
     * True while the edit bar is visible; changing tabs always turns it off, because the selected
     * positions index only the previous tab's list.
     */
    public boolean editMode = false;
    /**
     * The three lists are filled from intent extras in onCreate and edited in place as items are
     * deleted, so their sizes always reflect what is still shown.
     */
    public ArrayList<DownloadVideoInfo> videoList;
    public ArrayList<ZhanShiDownloadInfo> zhanshiList;
    public ArrayList<DownloadPDFInfo> pdfList;
    private PdfDownloadManager pdfManager;
    private Fragment voideFragment;
    private Fragment handoutFragment;
    private FragmentPagerAdapter pagerAdapter;
    private NoScrollViewPager viewPager;
    private List<Fragment> fragments = new ArrayList<>();
    public LinearLayout editLl;
    private TextView editTv;
    /**
     * Holds indexes into the current tab's list. In the video tab, indexes run through videoList
     * first and then zhanshiList: with 3 videos and 2 zhanshi items, index 4 means
     * zhanshiList.get(1).
     */
    public ArrayList<Integer> selectedPositions = new ArrayList();
    private LinearLayout deleteLl;
    private TextView selectedNumTv;
    private TextView allSelectTv;
    /**
     * Inverted flag for the all-select button: true means the button reads "全选", so the next tap
     * selects everything; false means it reads "取消全选", so the next tap clears. updateSelectionUi
     * keeps it in step with the label.
     */
    private boolean allSelected = true;
    /**
     * True while the handout tab is shown; it chooses which list the delete and label logic work
     * on.
     */
    private boolean handoutSelected = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_cache_in_layout);
        videoDownloadManager = VideoDownloadManager.getInstance();
        pdfManager = PdfDownloadManager.getInstance();
        mClientBootstrap = ClientBootstrap.getInstance();
        videoList = getIntent().getParcelableArrayListExtra("video");
        pdfList = getIntent().getParcelableArrayListExtra("pdf");
        zhanshiList = getIntent().getParcelableArrayListExtra("zhanshivideo");
        // Views must be bound first because the page listener and click handler restyle them, and
        // the fragments list must be filled before the adapter is attached and asks for its count.
        initViews();
        initFragments();
        initViewPager();
    }

    private void initFragments() {
        voideFragment = new MyCacheInVoideFragment();
        fragments.add(voideFragment);
        handoutFragment = new MyCacheInHandoutFragment();
        fragments.add(handoutFragment);
    }

    private void initViewPager() {
        viewPager = findViewById(R.id.viewpager);
        pagerAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {

            @Override
            public Fragment getItem(int position) {

                // The same two fragment instances are always returned: index 0 is the video tab
                // and index 1 the handout tab, matching the getCurrentItem checks elsewhere.
                return fragments.get(position);
            }

            @Override
            public int getCount() {
                return fragments.size();
            }
        };
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Applies the same highlight and edit-mode reset as tapping a tab header, so both
                // ways of changing pages leave the same state.
                switch (position) {
                    case 0:
                        lineVoide.setBackgroundColor(getResources().getColor(R.color.theme_bar_title));
                        voideTv.setTextColor(getResources().getColor(R.color.theme_bar_title));
                        handoutTv.setTextColor(getResources().getColor(R.color.g333333));
                        lineHandout.setBackgroundColor(getResources().getColor(R.color.white));
                        handoutSelected = false;
                        if (editMode) {
                            exitEditMode();
                            updateSelectionUi();
                        }
                        break;
                    case 1:
                        lineVoide.setBackgroundColor(getResources().getColor(R.color.white));
                        handoutTv.setTextColor(getResources().getColor(R.color.theme_bar_title));
                        voideTv.setTextColor(getResources().getColor(R.color.g333333));
                        lineHandout.setBackgroundColor(getResources().getColor(R.color.theme_bar_title));
                        handoutSelected = true;
                        if (editMode) {
                            exitEditMode();
                            updateSelectionUi();
                        }
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        viewPager.setNoScroll(true);

    }

    @Override
    public void onBackClick() {
        super.onBackClick();
    }


    private void initViews() {
        voideLl = findViewById(R.id.voide_ll);
        handoutLl = findViewById(R.id.handout_ll);
        voideLl.setOnClickListener(this);
        handoutLl.setOnClickListener(this);
        voideTv = findViewById(R.id.voide_tv);
        handoutTv = findViewById(R.id.handout_Tv);
        lineVoide = findViewById(R.id.lineforbuypre1);
        lineHandout = findViewById(R.id.lineforbuypre2);
        editTv = findViewById(R.id.edit_tv);
        editTv.setOnClickListener(this);
        editLl = findViewById(R.id.edit_ll);
        deleteLl = findViewById(R.id.delete_ll);
        selectedNumTv = findViewById(R.id.selected_num);
        allSelectTv = findViewById(R.id.all_selecte_tv);
        deleteLl.setOnClickListener(this);
        allSelectTv.setOnClickListener(this);
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.voide_ll:
                lineVoide.setBackgroundColor(getResources().getColor(R.color.theme_bar_title));
                voideTv.setTextColor(getResources().getColor(R.color.theme_bar_title));
                handoutTv.setTextColor(getResources().getColor(R.color.g333333));
                lineHandout.setBackgroundColor(getResources().getColor(R.color.white));
                handoutSelected = false;
                if (editMode) {
                    exitEditMode();
                    updateSelectionUi();
                }
                if (viewPager != null) {
                    viewPager.setCurrentItem(0);
                }
                break;
            case R.id.handout_ll:
                lineVoide.setBackgroundColor(getResources().getColor(R.color.white));
                handoutTv.setTextColor(getResources().getColor(R.color.theme_bar_title));
                voideTv.setTextColor(getResources().getColor(R.color.g333333));
                lineHandout.setBackgroundColor(getResources().getColor(R.color.theme_bar_title));
                handoutSelected = true;
                if (editMode) {
                    exitEditMode();
                    updateSelectionUi();
                }
                if (viewPager != null) {
                    viewPager.setCurrentItem(1);
                }
                break;
            case R.id.edit_tv:
                // The edit button doubles as a cancel button: with nothing selected it toggles
                // edit mode, but with a selection it only clears it, so leaving edit mode then
                // takes a second tap.
                if (selectedPositions.size() == 0) {
                    toggleEditMode();
                } else {
                    clearSelection();
                }
                break;
            case R.id.delete_ll:
                if (selectedPositions.size() > 0) {
                    // Deletion runs only after the user confirms, and handoutSelected decides
                    // whether PDFs or videos are removed.
                    showConfirmDialog("确认删除所选内容么？", null, "确认", new ConfirmDialog.DialogButtonListener() {
                        @Override
                        public void onClick(int dialogId, View view) {
                            if (handoutSelected) {
                                deletePdfs();
                            } else {
                                deleteVideos();
                            }
                        }
                    }, "取消", null);
                }
                break;
            case R.id.all_selecte_tv:
                // See allSelected: its value is the opposite of whether everything is currently
                // selected.
                if (allSelected) {
                    selectAll();
                } else {
                    clearSelection();
                }
                break;
        }
    }

    /**
     * Items are collected from the selected positions before anything is removed, because removing
     * while indexing would shift later items. For example, with list [A,B,C] and selection {0,1},
     * removing by index would drop A and then C; collecting A and B first avoids this.
     */
    private void deleteVideos() {
        ArrayList<DownloadVideoInfo> infos = new ArrayList();
        ArrayList<ZhanShiDownloadInfo> zhanshiInfos = new ArrayList();
        for (Integer pos : selectedPositions) {
            // Positions below videoList.size() are video items; with 3 videos, position 3 maps to
            // zhanshiList index 0.
            if (videoList.size() > pos) {
                DownloadVideoInfo info = videoList.get(pos);
                infos.add(info);
            } else {
                // positions past the video list index into the zhanshi list
                ZhanShiDownloadInfo zhanShiDownloadInfo = zhanshiList.get(pos - videoList.size());
                zhanshiInfos.add(zhanShiDownloadInfo);
            }
        }
        for (DownloadVideoInfo info : infos) {
            try {
                // If removeDownload throws DbException, the item stays in videoList and its file
                // is kept, so the screen still lists it.
                videoDownloadManager.removeDownload(info);
                videoList.remove(info);
                FileUtils.deleteFile(info.getFileSavePath());
            } catch (DbException e) {
                e.printStackTrace();
            }
        }
        for (ZhanShiDownloadInfo info : zhanshiInfos) {
            // Zhanshi items are removed through the client by vod id; the file is deleted only
            // when a save path is known.
            mClientBootstrap.removeDownload(info.getVodid());
            zhanshiList.remove(info);
            if (info.getFileSavePath() != null) {
                FileUtils.deleteFile(info.getFileSavePath());
            }
        }
        // Clearing the selection also redraws the current fragment and resets the bar labels after
        // the lists have shrunk.
        clearSelection();
        // The screen closes only when both tabs are empty, not just the tab being edited.
        if (pdfList.size() == 0 && videoList.size() + zhanshiList.size() == 0) {
            finish();
        }
    }

    private void deletePdfs() {
        ArrayList<DownloadPDFInfo> infos = new ArrayList();
        for (Integer pos : selectedPositions) {
            // Handout positions index pdfList directly, with no combined index space.
            DownloadPDFInfo info = pdfList.get(pos);
            infos.add(info);
        }
        for (DownloadPDFInfo info : infos) {
            try {
                pdfManager.removeDownload(info);
                pdfList.remove(info);
                FileUtils.deleteFile(info.getFileSavePath());
            } catch (DbException e) {
                e.printStackTrace();
            }
        }
        clearSelection();
        if (pdfList.size() == 0 && videoList.size() + zhanshiList.size() == 0) {
            finish();
        }
    }

    /**
     * Fills the selection with every index 0 to n-1 of the current tab. For example, 2 videos plus
     * 1 zhanshi item gives [0,1,2]. The tab is read from the pager here, not from handoutSelected.
     */
    private void selectAll() {
        selectedPositions.clear();
        if (viewPager.getCurrentItem() == 1) {
            for (int i = 0; i < pdfList.size(); i++) {
                selectedPositions.add(new Integer(i));
            }
            ((MyCacheInHandoutFragment) handoutFragment).refreshList();
        } else {
            MyCacheInVoideFragment voideFragment = (MyCacheInVoideFragment) this.voideFragment;
            for (int i = 0; i < videoList.size() + zhanshiList.size(); i++) {
                selectedPositions.add(new Integer(i));
            }
            voideFragment.refreshList();
        }
        updateSelectionUi();
    }

    /**
     * Edit mode can't be entered when the current tab's list is empty, but leaving it is always
     * allowed.
     */
    private void toggleEditMode() {
        if (!editMode) {
            boolean hasData = false;
            if (viewPager.getCurrentItem() == 1) {
                if (pdfList.size() > 0) {
                    hasData = true;
                }
            } else {
                if (videoList.size() + zhanshiList.size() > 0) {
                    hasData = true;
                }
            }
            if (!hasData) {
                return;
            }
        }

        if (!editMode) {
            enterEditMode();
        } else {
            exitEditMode();
        }
    }

    /**
     * Entering edit mode shows the bar, sets the button to "取消", redraws the current fragment and
     * starts from an empty selection.
     */
    public void enterEditMode() {
        editMode = true;
        viewPager.setNoScroll(true);
        editTv.setText("取消");
        editLl.setVisibility(View.VISIBLE);
        VdsAgent.onSetViewVisibility(editLl, View.VISIBLE);
        if (viewPager.getCurrentItem() == 1) {
            ((MyCacheInHandoutFragment) handoutFragment).refreshList();
        } else {
            ((MyCacheInVoideFragment) voideFragment).refreshList();
        }
        selectedPositions.clear();
    }

    /**
     * Resets the button to "编辑", hides the bar and empties the selection; the bar labels are not
     * refreshed here, so tab-switch callers call updateSelectionUi afterwards.
     */
    public void exitEditMode() {
        editMode = false;
        editTv.setText("编辑");
        editLl.setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility(editLl, View.GONE);
        if (viewPager.getCurrentItem() == 1) {
            ((MyCacheInHandoutFragment) handoutFragment).refreshList();
        } else {
            ((MyCacheInVoideFragment) voideFragment).refreshList();
        }
        selectedPositions.clear();
    }

    private void clearSelection() {
        selectedPositions.clear();
        if (viewPager.getCurrentItem() == 1) {
            ((MyCacheInHandoutFragment) handoutFragment).refreshList();
        } else {
            ((MyCacheInVoideFragment) voideFragment).refreshList();
        }
        // Resets the labels, because an empty selection always shows "全选" and an empty count.
        updateSelectionUi();
    }

    /**
     * Public so that other classes can ask whether a row is selected; contains compares Integer
     * values, not references.
     */
    public boolean isSelected(int position) {
        return selectedPositions.contains(new Integer(position));
    }

    /**
     * The label switches to "取消全选" only when something is selected and the count equals the
     * current tab's total. For example, with 4 videos and 1 zhanshi item, 5 selections set
     * allSelected to false. Only sizes are compared, not contents.
     */
    public void updateSelectionUi() {
        if (!handoutSelected) {//视频
            if (selectedPositions.size() > 0 && videoList.size() + zhanshiList.size() == selectedPositions.size()) {
                allSelectTv.setText("取消全选");
                allSelected = false;
            } else {
                allSelectTv.setText("全选");
                allSelected = true;
            }
        } else {//讲义
            if (selectedPositions.size() > 0 && pdfList.size() == selectedPositions.size()) {
                allSelectTv.setText("取消全选");
                allSelected = false;
            } else {
                allSelectTv.setText("全选");
                allSelected = true;
            }
        }
        // The count is shown in full-width parentheses, for example "（3）", and is blank when
        // nothing is selected.
        if (selectedPositions.size() > 0) {
            selectedNumTv.setText("（" + selectedPositions.size() + "）");
        } else {
            selectedNumTv.setText("");
        }
    }
}
