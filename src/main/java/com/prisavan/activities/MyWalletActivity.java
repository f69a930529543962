package com.prisavan.activities;

/**
 * 我的钱包：即账户明细页（余额、全部明细、提现记录）
 */
public class MyWalletActivity extends AccountDetailActivity {
}
