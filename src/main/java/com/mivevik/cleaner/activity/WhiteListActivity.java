/*
 * Shows the whitelist screen: two rows that each open IgnoreListActivity on one of two lists, and
 * two switches bound to CleanerPrefs flags (isResidual/setResidual and isUseless/setUseless). The
 * switches are set from the stored flags when the views are built and again on every resume, so a
 * flag changed while this screen was in the background shows correctly on return. Each switch
 * writes its new value straight back through its checked-change listener, with no confirm step.
 */
package com.mivevik.cleaner.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.mivevik.cleaner.util.CleanerPrefs;
import com.mivevik.cleaner.util.AnalyticsUtils;
import com.smarttap.allcleaner.R;

public class WhiteListActivity extends BaseActivity {
    public LinearLayout rubbishLayout, memoryLayout;
    public SwitchCompat rubbishSwitch, memorySwitch;


    /**
     * Uses BaseActivity's back button and sets the screen title from a string resource.
     */
    public void initTitleViews() {
        setupBackButton();
        setTitle(getString(R.string.white_list));
    }

    /**
     * Each switch gets its starting state before its listener is attached, so that first
     * setChecked call never writes to CleanerPrefs. The row layouts, not the switches, open the
     * ignore lists.
     */
    public void initViews() {
        rubbishLayout = (LinearLayout) findViewById(R.id.activity_whitelist_rubbish);
        memoryLayout = (LinearLayout) findViewById(R.id.activity_whitelist_memory);
        rubbishSwitch = (SwitchCompat) findViewById(R.id.whitelistactivity_switch);
        memorySwitch = (SwitchCompat) findViewById(R.id.whitelistactivity_switch2);
        rubbishLayout.setOnClickListener(itemClickListener);
        rubbishSwitch.setChecked(CleanerPrefs.isResidual());
        memorySwitch.setChecked(CleanerPrefs.isUseless());
        memoryLayout.setOnClickListener(itemClickListener);
        rubbishSwitch.setSwitchPadding(40);
        // Stores the new checked state at once. Both branches pass isChecked through unchanged, so
        // the flag always mirrors the switch.
        rubbishSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {

                    CleanerPrefs.setResidual(true);
                } else {
                    CleanerPrefs.setResidual(false);
                }
            }
        });
        memorySwitch.setSwitchPadding(40);
        memorySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    CleanerPrefs.setUseless(true);
                } else {
                    CleanerPrefs.setUseless(false);
                }
            }
        });
    }

    /**
     * Both rows open the same IgnoreListActivity. The boolean extra "IS_MEMORY_IGNORE_LIST" picks
     * the list: true for the memory row and false for the rubbish row. Each tap also logs an
     * analytics event whose label is used exactly as written, trailing space included.
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent();
            switch (v.getId()) {
                case R.id.activity_whitelist_memory:
                    AnalyticsUtils.logEvent(WhiteListActivity.this, "baimingdanye_white list_Memory ");
                    intent.setClass(WhiteListActivity.this, IgnoreListActivity.class);
                    intent.putExtra("IS_MEMORY_IGNORE_LIST", true);
                    startActivity(intent);
                    break;
                case R.id.activity_whitelist_rubbish:
                    AnalyticsUtils.logEvent(WhiteListActivity.this, "baimingdanye_white list_Garbage ");
                    intent.setClass(WhiteListActivity.this, IgnoreListActivity.class);
                    intent.putExtra("IS_MEMORY_IGNORE_LIST", false);
                    startActivity(intent);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_whitelist);
        initTitleViews();
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-reads both flags on every resume. CompoundButton calls its listener only when the
        // state actually changes, so this at most writes back the value it just read.
        rubbishSwitch.setChecked(CleanerPrefs.isResidual());
        memorySwitch.setChecked(CleanerPrefs.isUseless());
    }
}
