/*
 * Logs in, opens the wallet and checks its two list tabs against the server's account data. First
 * come the balance and the three rows of the all-records tab, then the single withdrawal once the
 * withdrawal tab is tapped. Each tab's fragment is found through the fragment manager, and the
 * test waits until that fragment has a view, because the lists fill from asynchronous requests.
 */
package com.prisavan.activities;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.prisavan.AppTest;
import com.prisavan.R;
import com.prisavan.fragments.AccountAllFragment;
import com.prisavan.fragments.AccountWithdrawalFragment;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

public class AccountDetailActivityTest extends AppTest {

    /**
     * Polls the activity's fragments until one of the given type has created its view. Fragments
     * without a view yet are skipped, since their adapter and list are not ready to read.
     */
    private static <T extends Fragment> T tab(AccountDetailActivity wallet, Class<T> type) {
        return await(() -> {
            for (Fragment f : wallet.getSupportFragmentManager().getFragments()) {
                if (type.isInstance(f) && f.getView() != null) {
                    return type.cast(f);
                }
            }
            return null;
        });
    }

    @Test
    public void walletShowsTheBalanceAllRecordsAndTheWithdrawals() {
        login();
        MyWalletActivity wallet = Robolectric.buildActivity(MyWalletActivity.class).setup().get();
        TextView balance = wallet.findViewById(R.id.account_balance_tv);
        await(() -> balance.getText().toString().equals("128.50"));
        AccountAllFragment all = tab(wallet, AccountAllFragment.class);
        await(() -> all.adapter.getCount() == 3);
        assertEquals("推广佣金", ((TextView) all.adapter.getView(0, null, all.listView).findViewById(R.id.detail_title)).getText().toString());
        // With all three records loaded, the all-records list offers no further page to pull.
        assertFalse(all.listView.isPullLoadEnable());

        wallet.findViewById(R.id.account_tab_withdrawal).performClick();
        ViewPager pager = wallet.findViewById(R.id.account_pager);
        // Tapping the withdrawal tab moves the pager to its second page, index 1.
        assertEquals(1, pager.getCurrentItem());
        AccountWithdrawalFragment withdrawals = tab(wallet, AccountWithdrawalFragment.class);
        await(() -> withdrawals.adapter.getCount() == 1);
        ListAdapter rows = withdrawals.adapter;
        assertEquals("-50.00", ((TextView) rows.getView(0, null, withdrawals.listView).findViewById(R.id.detail_money)).getText().toString());
    }
}
