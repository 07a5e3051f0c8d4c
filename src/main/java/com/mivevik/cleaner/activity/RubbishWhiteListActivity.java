/*
 * Shows the rubbish white list with the same layout, list view and pinned header as the memory
 * list, filled by MemoryWhiteListCompactAdapter and titled for rubbish.
 */
package com.mivevik.cleaner.activity;

import android.os.Bundle;

import com.mivevik.cleaner.SecurityApplication;
import com.mivevik.cleaner.adapter.MemoryWhiteListCompactAdapter;
import com.mivevik.cleaner.view.WhiteListPinnedHeaderExpandableListView;
import com.smarttap.allcleaner.R;

public class RubbishWhiteListActivity extends BaseActivity {
    private WhiteListPinnedHeaderExpandableListView whiteListView;
    private MemoryWhiteListCompactAdapter adapter;

    private void initTitleViews() {
        setupBackButton();
        setTitle(getString(R.string.rubbish_white_list));
    }

    private void initList() {
        whiteListView = (WhiteListPinnedHeaderExpandableListView) findViewById(R.id.memory_white_list);
        // The header row is inflated unattached so the list can pin it over its top group.
        whiteListView.setHeaderView(getLayoutInflater().inflate(R.layout.memory_white_list_group_item, whiteListView, false));
        adapter = new MemoryWhiteListCompactAdapter(SecurityApplication.getInstance(), whiteListView);
        whiteListView.setAdapter(adapter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_memory_whitelist);
        initTitleViews();
        initList();

    }
}
