/*
 * Finishes in onCreate without setting a layout. The result is RESULT_PAID only when
 * testAnswerPaid is true and the needSuccesssReturn extra is true; in every other case it is
 * RESULT_CANCELED.
 */
package com.prisavan.activities;

import android.os.Bundle;

/**
 * 支付（收银台）。真正的支付由支付服务完成，本构建里它是一个替身：不显示界面，直接以"未支付"结束，
 * 不返回支付成功结果码 40055。附加项：orderguid、accountRecharge、needSuccesssReturn、memberSystemid、
 * couponId、couponIds（UseableCoupon）
 */
public class SafePaymentActivity extends BaseActivity {

    /* 支付成功时返回给调用页的结果码 */
    public static final int RESULT_PAID = 40055;
    /* 仅供测试：为 true 时本页按"已支付"结束 */
    public static boolean testAnswerPaid = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (testAnswerPaid && getIntent().getBooleanExtra("needSuccesssReturn", false)) {
            // setResult runs before finish, so the calling screen's onActivityResult sees this
            // code.
            setResult(RESULT_PAID);
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
