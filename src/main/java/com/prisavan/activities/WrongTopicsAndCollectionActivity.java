/*
 * Hosts CollectionFragment and keeps the source extra in a public field for it to read.
 */
package com.prisavan.activities;

import android.os.Bundle;

import com.prisavan.R;
import com.prisavan.fragments.CollectionFragment;

/**
 * 错题与收藏：显示收藏列表（CollectionFragment）。附加项 source 不为空时按新官网（"www"）来源取数据
 */
public class WrongTopicsAndCollectionActivity extends BaseActivity {

    /* 来源，由 CollectionFragment 读取 */
    public String source;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_wrong_collection);
        // Read on every creation, recreation included, so the field is set again before the
        // restored fragment reads it.
        source = getIntent().getStringExtra("source");
        // After recreation the fragment manager restores the existing fragment, so adding it again
        // would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.wrong_collection_container, new CollectionFragment())
                    .commit();
        }
    }
}
