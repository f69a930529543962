package com.prisavan.activities;

import android.content.Context;
import android.content.Intent;

import com.prisavan.App;

/**
 * 新版免费试听页：沿用 PlayFreeVideoActivity，App.useNewPlayer 为 true 时由 newIntent 打开
 */
public class PlayFreeVideoActivityNew extends PlayFreeVideoActivity {

    /**
     * 按 App.useNewPlayer 打开新版或旧版免费试听页
     */
    public static Intent newIntent(Context context) {
        // The flag is read at each call. Intents created earlier keep the class chosen then.
        return new Intent(context, App.useNewPlayer ? PlayFreeVideoActivityNew.class : PlayFreeVideoActivity.class);
    }
}
