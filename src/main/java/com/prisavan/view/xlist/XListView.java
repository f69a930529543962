/*
 * ListView with a pull-down refresh header and a footer that loads more on pull-up or tap, both
 * built in code. onTouchEvent turns vertical finger movement into header height or a footer pull
 * distance. On release it calls startRefresh or startLoadMore, each of which sets a flag, changes
 * the hint text and calls the listener. The caller ends each one with stopRefresh or stopLoadMore,
 * and any adapter data-change notice ends both. The list installs itself as its own scroll
 * listener, records the total item count and forwards events to the listener given to
 * setOnScrollListener.
 */
package com.prisavan.view.xlist;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 带下拉刷新和上拉加载更多的 ListView。
 * <p>
 * 头部固定在 position 0（点击位置要减 1 才是数据下标），下拉超过 {@link #PULL_REFRESH_DELTA} 松手即刷新；
 * 底部在允许加载更多时显示，上拉超过 {@link #PULL_LOAD_MORE_DELTA} 松手或点击底部即加载更多。
 * 刷新、加载完成后由调用方调用 {@link #stopRefresh()} / {@link #stopLoadMore()}。
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

    /**
     * 刷新与加载更多的回调
     */
    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    /**
     * {@link IXListViewListener} 的另一名字
     */
    public interface XListViewListener extends IXListViewListener {
    }

    /* 头部/底部状态 */
    private static final int STATE_NORMAL = 0;
    /**
     * These states only set the hint text; whether a load is actually running is tracked by the
     * refreshing and loadingMore flags.
     */
    private static final int STATE_READY = 1;
    private static final int STATE_LOADING = 2;

    /* 下拉超过这个高度（dp）松手刷新 */
    private static final int PULL_REFRESH_DELTA = 60;
    /* 上拉超过这个距离（dp）松手加载更多 */
    private static final int PULL_LOAD_MORE_DELTA = 50;
    /* 拉动距离与头部高度之比 */
    private static final float OFFSET_RADIO = 1.8f;

    private IXListViewListener listener;
    /**
     * Outside scroll listener; the platform listener slot is kept for this list itself.
     */
    private OnScrollListener scrollListener;

    private LinearLayout headerView;
    private TextView headerHint;
    private TextView headerTime;
    /**
     * Header height in pixels: pulling past it and releasing starts a refresh, and the header is
     * held at this height while refreshing.
     */
    private int headerHeight;
    private boolean enablePullRefresh = true;
    private boolean refreshing = false;

    private LinearLayout footerView;
    private TextView footerHint;
    private boolean enablePullLoad = false;
    private boolean loadingMore = false;
    /**
     * Stops the footer from being added again when setAdapter is called more than once.
     */
    private boolean footerAdded = false;
    /**
     * Upward pull in pixels for the current gesture, after damping; it has no view of its own and
     * only chooses the footer text.
     */
    private float footerPull;

    /**
     * -1 means no gesture is in progress; the next touch event records its raw Y as the starting
     * point.
     */
    private float lastY = -1;
    /**
     * The latest count from onScroll, including the header and footer rows; onTouchEvent compares
     * it with the last visible position.
     */
    private int totalItemCount;

    public XListView(Context context) {
        super(context);
        init(context);
    }

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public XListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        // super is called directly because the override below only stores an outside listener.
        super.setOnScrollListener(this);
        // 60dp in pixels, for example 120px at density 2.0.
        headerHeight = dp(PULL_REFRESH_DELTA);

        // 头部：提示文字 + 最近刷新时间，高度随下拉变化
        headerView = new LinearLayout(context);
        headerView.setOrientation(LinearLayout.VERTICAL);
        headerView.setGravity(Gravity.CENTER);
        headerHint = new TextView(context);
        headerHint.setTextColor(Color.DKGRAY);
        headerHint.setGravity(Gravity.CENTER);
        headerTime = new TextView(context);
        headerTime.setTextColor(Color.GRAY);
        headerTime.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        headerTime.setGravity(Gravity.CENTER);
        headerTime.setVisibility(View.GONE);
        headerView.addView(headerHint);
        headerView.addView(headerTime);
        // The header starts at zero height, so it stays hidden until pulled.
        headerView.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, 0));
        setHeaderState(STATE_NORMAL);
        // The header is added as a non-selectable row, so it takes position 0.
        addHeaderView(headerView, null, false);

        // 底部：加载更多
        footerView = new LinearLayout(context);
        footerView.setGravity(Gravity.CENTER);
        footerHint = new TextView(context);
        footerHint.setTextColor(Color.DKGRAY);
        footerHint.setGravity(Gravity.CENTER);
        footerHint.setPadding(0, dp(12), 0, dp(12));
        footerView.addView(footerHint, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        footerView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
        // The footer text is set now but stays hidden until setPullLoadEnable(true).
        setFooterState(STATE_NORMAL);
        footerHint.setVisibility(View.GONE);
    }

    private int dp(int value) {
        // Converts dp to pixels, dropping any fraction; at density 1.5, 50dp becomes 75px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // 底部只加一次，且要在设置 adapter 之前
        if (!footerAdded) {
            footerAdded = true;
            addFooterView(footerView, null, false);
        }
        super.setAdapter(adapter);
        if (adapter != null) {
            // 数据一变化（新数据到达）就收起刷新头部和加载中的底部
            adapter.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    stopRefresh();
                    stopLoadMore();
                }
            });
        }
    }

    /**
     * 是否允许下拉刷新
     */
    public void setPullRefreshEnable(boolean enable) {
        enablePullRefresh = enable;
        if (!enable) {
            // Disabling collapses the header at once, but the refreshing flag keeps its current
            // value.
            setHeaderHeight(0);
        }
    }

    /**
     * 是否允许加载更多；不允许时隐藏底部
     */
    public void setPullLoadEnable(boolean enable) {
        enablePullLoad = enable;
        if (!enable) {
            footerHint.setVisibility(View.GONE);
            footerView.setClickable(false);
        } else {
            // Enabling clears any load-more in progress without telling the listener, and resets
            // the footer text.
            loadingMore = false;
            footerHint.setVisibility(View.VISIBLE);
            footerView.setClickable(true);
            setFooterState(STATE_NORMAL);
        }
    }

    public boolean isPullLoadEnable() {
        return enablePullLoad;
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    public boolean isLoadingMore() {
        return loadingMore;
    }

    /**
     * 刷新结束，收起头部
     */
    public void stopRefresh() {
        // Guarded, so repeated calls or the adapter observer do nothing when no refresh is
        // running.
        if (refreshing) {
            refreshing = false;
            setHeaderState(STATE_NORMAL);
            setHeaderHeight(0);
        }
    }

    /**
     * 加载更多结束，底部恢复
     */
    public void stopLoadMore() {
        if (loadingMore) {
            loadingMore = false;
            setFooterState(STATE_NORMAL);
        }
    }

    /**
     * 设置头部显示的最近刷新时间
     */
    public void setRefreshTime(String time) {
        headerTime.setText("最近更新：" + time);
        headerTime.setVisibility(View.VISIBLE);
    }

    public void setXListViewListener(IXListViewListener l) {
        listener = l;
    }

    @Override
    public void setOnScrollListener(OnScrollListener l) {
        scrollListener = l;
    }

    /**
     * 由代码触发刷新（显示刷新中的头部并回调 onRefresh）
     */
    public void startRefresh() {
        // Refuses while a refresh is already running or pull refresh is off, so onRefresh fires
        // once per refresh until stopRefresh.
        if (refreshing || !enablePullRefresh) {
            return;
        }
        refreshing = true;
        setHeaderState(STATE_LOADING);
        // The header is held at the full threshold height for as long as the refresh runs.
        setHeaderHeight(headerHeight);
        if (listener != null) {
            listener.onRefresh();
        }
    }

    private void startLoadMore() {
        // Footer taps and releases share this guard, so onLoadMore fires once until stopLoadMore,
        // setPullLoadEnable(true) or a data change.
        if (!enablePullLoad || loadingMore) {
            return;
        }
        loadingMore = true;
        setFooterState(STATE_LOADING);
        if (listener != null) {
            listener.onLoadMore();
        }
    }

    private void setHeaderHeight(int height) {
        AbsListView.LayoutParams lp = (AbsListView.LayoutParams) headerView.getLayoutParams();
        // Negative heights are clamped to 0, which happens when the user pushes an open header
        // back up.
        lp.height = Math.max(0, height);
        headerView.setLayoutParams(lp);
    }

    private int getHeaderVisibleHeight() {
        // Reads the height last requested through setHeaderHeight rather than the measured height,
        // so it is current even before the next layout pass.
        return headerView.getLayoutParams().height;
    }

    private void setHeaderState(int state) {
        switch (state) {
            case STATE_READY:
                headerHint.setText("松开刷新数据");
                break;
            case STATE_LOADING:
                headerHint.setText("正在加载...");
                break;
            default:
                headerHint.setText("下拉刷新");
                break;
        }
    }

    private void setFooterState(int state) {
        switch (state) {
            case STATE_READY:
                footerHint.setText("松开载入更多");
                break;
            case STATE_LOADING:
                footerHint.setText("正在加载...");
                break;
            default:
                footerHint.setText("查看更多");
                break;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // If the first event of a gesture seen here is not a down event, its position is used as
        // the start point.
        if (lastY == -1) {
            lastY = ev.getRawY();
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getRawY();
                footerPull = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                // Raw Y is measured on the screen, so the delta doesn't shift as the list content
                // moves under the finger.
                final float deltaY = ev.getRawY() - lastY;
                lastY = ev.getRawY();
                // The pull-down branch applies at the top of the list while the finger moves down
                // or the header is already open, so moving up shrinks the header again. For
                // example, a 90px move adds 50px of header (90 / 1.8).
                if (enablePullRefresh && !refreshing && getFirstVisiblePosition() == 0
                        && (getHeaderVisibleHeight() > 0 || deltaY > 0)) {
                    // 在顶部下拉：头部随手指变高
                    setHeaderHeight((int) (getHeaderVisibleHeight() + deltaY / OFFSET_RADIO));
                    setHeaderState(getHeaderVisibleHeight() > headerHeight ? STATE_READY : STATE_NORMAL);
                    // Keeps the header row at the top while it grows; returning true skips
                    // ListView's own scrolling for this move.
                    setSelection(0);
                    return true;
                } else if (enablePullLoad && !loadingMore && getLastVisiblePosition() == totalItemCount - 1
                        && (footerPull > 0 || deltaY < 0)) {
                    // 在底部上拉
                    footerPull = Math.max(0, footerPull - deltaY / OFFSET_RADIO);
                    // footerPull grows while the finger moves up (negative delta) and never drops
                    // below 0. At density 1.0, moving 180px up gives 100px, past the 50px
                    // threshold, so the footer shows the ready text.
                    setFooterState(footerPull > dp(PULL_LOAD_MORE_DELTA) ? STATE_READY : STATE_NORMAL);
                }
                break;
            // Up, cancel and every other action end the gesture: lastY is reset, an open header
            // either starts a refresh or collapses, and a footer pull past the threshold starts
            // loading more.
            default:
                lastY = -1;
                if (enablePullRefresh && !refreshing && getHeaderVisibleHeight() > 0) {
                    if (getHeaderVisibleHeight() > headerHeight) {
                        startRefresh();
                    } else {
                        setHeaderHeight(0);
                    }
                }
                // footerPull only grows while pull-to-load is enabled, and startLoadMore checks
                // the same conditions again.
                if (footerPull > dp(PULL_LOAD_MORE_DELTA)) {
                    startLoadMore();
                } else if (!loadingMore) {
                    setFooterState(STATE_NORMAL);
                }
                footerPull = 0;
                break;
        }
        // Apart from the header-pull moves handled above, every event still reaches ListView for
        // normal scrolling and clicks.
        return super.onTouchEvent(ev);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollListener != null) {
            scrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // The count is stored before forwarding, so onTouchEvent can tell when the last row is
        // visible.
        this.totalItemCount = totalItemCount;
        if (scrollListener != null) {
            scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }
}
