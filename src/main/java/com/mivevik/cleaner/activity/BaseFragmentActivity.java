/*
 * Fragment-capable base screen. Each setContentView overload caches the left title area, right
 * button and title text, and starting or finishing a screen plays a slide animation. Screens being
 * started slide in from the right. On finish the old screen slides out to the right while the
 * system slide-in-left animation plays for the one revealed. onStart runs ViewTreeHelper over the
 * whole window decor view every time the screen becomes visible.
 */
package com.mivevik.cleaner.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivevik.cleaner.util.ViewTreeHelper;
import com.smarttap.allcleaner.R;

public class BaseFragmentActivity extends FragmentActivity {

	protected ImageView rightButton;

	protected TextView titleView;
	protected View titleLeftLayout;

	@Override
	public void startActivity(Intent intent) {
		super.startActivity(intent);
		// Called right after the start so the transition applies to the screen just launched; 0
		// gives the outgoing screen no animation.
		overridePendingTransition(R.anim.move_in_from_right, 0);
	}

	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		super.startActivityForResult(intent, requestCode);
		overridePendingTransition(R.anim.move_in_from_right, 0);
	}

	private void initTitleViews() {
		titleLeftLayout = findViewById(R.id.ll_title_left);
		
		rightButton = (ImageView) findViewById(R.id.title_right_btn);
		titleView = (TextView) findViewById(R.id.titleTextView);
	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(android.R.anim.slide_in_left,
				R.anim.move_out_from_right);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {

    }

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		initTitleViews();
	}

	@Override
	public void setContentView(View view) {
		super.setContentView(view);
		initTitleViews();
	}

	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {
		super.setContentView(view, params);
		initTitleViews();
	}
	
	@Override
    protected void onStart() {
        super.onStart();
		ViewTreeHelper.applyToWindow(((ViewGroup)getWindow().getDecorView()), this);
    }
    
    @Override
    protected void onStop() {
        super.onStop();
    }
}
