/*
 * Shows the memory white list as an expandable list with a pinned group header, filled by
 * MemoryWhiteListAdapter.
 */
package com.mivevik.cleaner.activity;

import android.os.Bundle;

import com.mivevik.cleaner.SecurityApplication;
import com.mivevik.cleaner.adapter.MemoryWhiteListAdapter;
import com.mivevik.cleaner.view.WhiteListPinnedHeaderExpandableListView;
import com.smarttap.allcleaner.R;

public class MemoryWhiteListActivity extends BaseActivity {

    private WhiteListPinnedHeaderExpandableListView whiteListView;
    private MemoryWhiteListAdapter whiteListAdapter;

    private void initTitleViews() {
        setupBackButton();
        setTitle(getString(R.string.memory_white_list));
    }

    private void initList() {
        whiteListView = (WhiteListPinnedHeaderExpandableListView) findViewById(R.id.memory_white_list);
        // The pinned header is inflated from the group item layout without attaching it, so the
        // list can draw it over the top row.
        whiteListView.setHeaderView(getLayoutInflater().inflate(R.layout.memory_white_list_group_item, whiteListView, false));
        // The adapter gets the application context and the list view it fills.
        whiteListAdapter = new MemoryWhiteListAdapter(SecurityApplication.getInstance(), whiteListView);
        whiteListView.setAdapter(whiteListAdapter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_memory_whitelist);
        initTitleViews();
        initList();

    }

}
