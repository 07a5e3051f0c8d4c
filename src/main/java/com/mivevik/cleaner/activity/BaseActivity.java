/*
 * Base screen that caches the shared title-bar views (left area, back and right images, title text
 * and scan image) every time content is set. Subclasses therefore call setupBackButton,
 * setRightButton and setTitle only after setContentView. Every setContentView overload runs
 * initTitleViews once the layout is attached, and any view missing from a layout is left null.
 * setupBackButton, setRightButton and setTitle each check their view for null before using it.
 * onSaveInstanceState has an empty body and does not call super, so this screen saves no instance
 * state.
 */
package com.mivevik.cleaner.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.smarttap.allcleaner.R;

public abstract class BaseActivity extends Activity {

	protected ImageView rightButton;
	protected ImageView backButton;
	protected ImageView rightScanButton;

	protected TextView titleView;
	protected View leftTitleLayout;

	@Override
	public void startActivity(Intent intent) {
		super.startActivity(intent);
	}

	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		super.startActivityForResult(intent, requestCode);
	}

	private void initTitleViews() {
		leftTitleLayout = findViewById(R.id.ll_title_left);

		backButton = (ImageView) findViewById(R.id.title_back_btn);
		rightButton = (ImageView) findViewById(R.id.title_right_btn);
		titleView = (TextView) findViewById(R.id.titleTextView);
		rightScanButton = (ImageView)findViewById(R.id.title_right_sc);
	}

	protected void setupBackButton() {
		if (leftTitleLayout != null) {
			// The whole left title area closes the screen, not just the back image.
			leftTitleLayout.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					onBackPressed();
				}
			});
		}
	}

	protected void setRightButton(int resId, OnClickListener listener) {
		if (rightButton != null) {
			rightButton.setVisibility(View.VISIBLE);
			rightButton.setOnClickListener(listener);
			rightButton.setImageResource(resId);
		}
	}

	protected void setTitle(String title) {
		if (titleView != null) {
			titleView.setText(title);
		}
	}

	@Override
	public void finish() {
		super.finish();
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
}
