package com.prisavan.activities;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.prisavan.R;

/**
 * 班主任：显示班主任微信号，可复制
 */
public class HeadmasterActivity extends BaseActivity {

    public static void start(Context context, String weixinhao) {
        Intent intent = new Intent(context, HeadmasterActivity.class);
        intent.putExtra("weixinhao", weixinhao);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_headmaster);
        String weixinhao = getIntent().getStringExtra("weixinhao");
        findViewById(R.id.headmaster_back).setOnClickListener(v -> finish());
        TextView wxText = findViewById(R.id.headmaster_wx_tv);
        TextView copy = findViewById(R.id.headmaster_copy_tv);
        if (TextUtils.isEmpty(weixinhao)) {
            wxText.setText(R.string.headmaster_none);
            copy.setEnabled(false);
        } else {
            wxText.setText(getString(R.string.headmaster_wx, weixinhao));
            copy.setOnClickListener(v -> {
                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                if (clipboard != null) {
                    clipboard.setPrimaryClip(ClipData.newPlainText(null, weixinhao));
                    showToast(R.string.headmaster_copied);
                }
            });
        }
    }
}
