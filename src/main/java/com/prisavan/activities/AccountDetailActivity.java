/*
 * Shows a paged account ledger in two ViewPager tabs. Selecting a tab, by swiping or by clicking
 * its header, sets type to the page position plus one, clears dataList and requests page 1. Each
 * response replaces or extends dataList, depending on isRefresh. It then stops the current tab's
 * loading indicator and turns load-more on or off from the page size. A failed load-more steps the
 * page number back.
 */
package com.prisavan.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.prisavan.App;
import com.prisavan.R;
import com.prisavan.fragments.AccountAllFragment;
import com.prisavan.fragments.AccountWithdrawalFragment;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 账户明细：余额，以及"全部"（type 1）和"提现"（type 2）两个标签。两个标签共用 dataList，
 * 切换标签时按该标签的 type 从第 1 页重新加载；分页请求在这里，列表的刷新/加载更多回调转到 onRefresh/onLoadMore
 */
public class AccountDetailActivity extends BaseActivity {

    /**
     * The what code that routes this screen's responses in onRequestSuccess, onServerError and
     * onRequestFailed.
     */
    private static final int ACTION_DETAIL = 1;
    /**
     * Rows requested per page; a response shorter than this ends load-more.
     */
    private static final int PAGE_SIZE = 15;

    /* 当前标签的明细，两个标签的 adapter 共用 */
    public List<Record> dataList = new ArrayList<>();

    private AccountAllFragment allFragment;
    private AccountWithdrawalFragment withdrawalFragment;
    private ViewPager pager;
    private TextView allTab;
    private TextView withdrawalTab;
    private TextView balanceText;
    /**
     * 1 is the all tab and 2 the withdrawal tab; it is sent to the server and picks which
     * fragment's list to update.
     */
    private int type = 1;
    /**
     * Starts at 1; onLoadMore raises it before requesting, and onLoadFailed lowers it after a
     * failed load-more.
     */
    private int pageIndex = 1;
    /**
     * Tells onRequestSuccess whether to replace or append, and tells the fragment which loading
     * indicator to stop.
     */
    private boolean isRefresh = true;
    /* 当前标签是否还有下一页；标签视图晚于应答建成时在 onFragmentViewCreated 里补上 */
    private boolean hasMore = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_account_detail);
        balanceText = findViewById(R.id.account_balance_tv);
        allTab = findViewById(R.id.account_tab_all);
        withdrawalTab = findViewById(R.id.account_tab_withdrawal);
        pager = findViewById(R.id.account_pager);
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Only reached when FragmentManager holds no fragment for this position yet.
                return position == 0 ? new AccountAllFragment() : new AccountWithdrawalFragment();
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // 重建时 FragmentManager 恢复的是原来的实例，在这里取得
                Object fragment = super.instantiateItem(container, position);
                if (position == 0) {
                    allFragment = (AccountAllFragment) fragment;
                } else {
                    withdrawalFragment = (AccountWithdrawalFragment) fragment;
                }
                return fragment;
            }

            @Override
            public int getCount() {
                return 2;
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Pages 0 and 1 map to types 1 and 2.
                selectTab(position + 1);
            }
        });
        allTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicking a header only moves the pager; the reload happens in onPageSelected.
                pager.setCurrentItem(0);
            }
        });
        withdrawalTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pager.setCurrentItem(1);
            }
        });
        // false limits the callback to this FragmentManager's own fragments, not their children.
        getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentViewCreated(FragmentManager fm, Fragment f, View v, Bundle savedInstanceState) {
                if (f instanceof AccountAllFragment || f instanceof AccountWithdrawalFragment) {
                    // A response can arrive before the tab's list view exists, and then
                    // applyLoadMore skips it; applying again here sets the stored hasMore once the
                    // view is built.
                    applyLoadMore();
                }
            }
        }, false);
        // The tab fragments may not exist yet; the null checks in notifyAdapters and finishLoading
        // cover that, and onFragmentViewCreated applies hasMore later.
        selectTab(1);
    }

    /**
     * 切换到 type 对应的标签并从第 1 页加载
     */
    private void selectTab(int type) {
        this.type = type;
        // Reset so a new tab starts with load-more on until its first response says otherwise.
        hasMore = true;
        allTab.setSelected(type == 1);
        withdrawalTab.setSelected(type == 2);
        // Cleared and redrawn before the request, so the previous tab's rows are gone while the
        // new page loads.
        dataList.clear();
        notifyAdapters();
        onRefresh();
    }

    @Override
    public void onRefresh() {
        isRefresh = true;
        pageIndex = 1;
        loadDetail();
    }

    public void onLoadMore() {
        isRefresh = false;
        // Example: after page 1, onLoadMore asks for page 2; if that fails, onLoadFailed returns
        // it to 1.
        pageIndex++;
        loadDetail();
    }

    private void loadDetail() {
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", App.getUser(context).getUid());
        params.put("sessionid", App.getUser(context).getSessionid());
        params.put("market", App.market);
        params.put("type", String.valueOf(type));
        params.put("pageIndex", String.valueOf(pageIndex));
        params.put("pageSize", String.valueOf(PAGE_SIZE));
        // noLoading is true, so no progress dialog covers the list; silent is false, so the base
        // class still shows error toasts.
        requestDataWithFlags(App.baseUrl + "/account/getAccountDetail", "【我的钱包】账户明细", params, ACTION_DETAIL, true, false);
    }

    @Override
    protected void onRequestSuccess(JSONObject json, int what) {
        // Responses with any other what code are ignored.
        if (what != ACTION_DETAIL) {
            return;
        }
        // The base class has already shown errmsg for a non-zero errcode; here the page is rolled
        // back and the indicator stopped.
        if (json.optInt("errcode") != 0) {
            onLoadFailed();
            return;
        }
        // Overwritten only when the key is present, so a page without it keeps the value shown
        // before.
        if (json.has("balance")) {
            balanceText.setText(json.optString("balance"));
        }
        List<Record> records = new ArrayList<>();
        JSONArray list = json.optJSONArray("list");
        if (list != null) {
            Gson gson = new Gson();
            for (int i = 0; i < list.length(); i++) {
                // Each element is turned back into a JSON string and mapped by Gson onto Record;
                // keys other than title, money, time and state are ignored.
                records.add(gson.fromJson(list.optString(i), Record.class));
            }
        }
        // A refresh also drops rows from earlier load-more pages; a load-more appends.
        if (isRefresh) {
            dataList.clear();
        }
        dataList.addAll(records);
        notifyAdapters();
        finishLoading();
        // 不足一页即最后一页，关闭加载更多
        hasMore = records.size() >= PAGE_SIZE;
        // Example: 15 records keep load-more on; 14 or fewer turn it off; a last page of exactly
        // 15 allows one more request, which returns none and then turns it off.
        applyLoadMore();
    }

    private void applyLoadMore() {
        // Only the list of the current type is changed; the other tab keeps what it was last
        // given.
        if (type == 1 && allFragment != null && allFragment.listView != null) {
            allFragment.listView.setPullLoadEnable(hasMore);
        } else if (type == 2 && withdrawalFragment != null && withdrawalFragment.listView != null) {
            withdrawalFragment.listView.setPullLoadEnable(hasMore);
        }
    }

    @Override
    protected void onRequestFailed(int what) {
        onLoadFailed();
    }

    @Override
    protected void onServerError(int what) {
        onLoadFailed();
    }

    /* 加载更多失败时退回页码，下次重试同一页 */
    private void onLoadFailed() {
        // The pageIndex > 1 check keeps a failed first page from going to 0; a failed refresh
        // needs no rollback because onRefresh sets 1 again.
        if (!isRefresh && pageIndex > 1) {
            pageIndex--;
        }
        finishLoading();
    }

    private void finishLoading() {
        // listView is checked too, so onLoadFinished is only called once that fragment's view has
        // been built.
        if (type == 1 && allFragment != null && allFragment.listView != null) {
            allFragment.onLoadFinished(isRefresh);
        } else if (type == 2 && withdrawalFragment != null && withdrawalFragment.listView != null) {
            withdrawalFragment.onLoadFinished(isRefresh);
        }
    }

    private void notifyAdapters() {
        // Both tabs' adapters are notified, not only the current type's, since the two share
        // dataList.
        if (allFragment != null && allFragment.adapter != null) {
            allFragment.adapter.notifyDataSetChanged();
        }
        if (withdrawalFragment != null && withdrawalFragment.adapter != null) {
            withdrawalFragment.adapter.notifyDataSetChanged();
        }
    }

    /**
     * 一条明细：名称、金额（带正负号）、时间、提现状态
     */
    public static class Record implements Serializable {
        private String title;
        private String money;
        private String time;
        private String state;

        public String getTitle() {
            return title;
        }

        public String getMoney() {
            return money;
        }

        public String getTime() {
            return time;
        }

        public String getState() {
            return state;
        }
    }
}
