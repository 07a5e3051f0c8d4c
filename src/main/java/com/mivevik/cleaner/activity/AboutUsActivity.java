/*
 * Shows an about screen. onCreate inflates the layout, then initViews finds the title back image,
 * a Facebook link and an underlined terms link, and hands all three clicks to one shared listener.
 * showVersionName then fills the version text from the package manager's record for this app.
 * initViews must run first, because showVersionName writes into versionText, which initViews
 * assigns.
 */
package com.mivevik.cleaner.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.mivevik.cleaner.SecurityApplication;
import com.mivevik.cleaner.util.IntentHelper;
import com.smarttap.allcleaner.R;

public class AboutUsActivity extends BaseActivity {

	private TextView facebookButton;

	private TextView termsButton;
	private TextView versionText;
	private ImageView titleBackButton;
	/**
	 * Dispatches on view id: back closes the screen, Facebook starts the intent built by
	 * IntentHelper and shows a toast, and terms opens PrivacytermsActivity.
	 */
	private OnClickListener clickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.title_back_btn:
				AboutUsActivity.this.onBackPressed();
				break;
			case R.id.action_aboutus_facebook:
				startActivity(IntentHelper.getFacebookIntent(AboutUsActivity.this));
				Toast.makeText(AboutUsActivity.this, "facebook", Toast.LENGTH_LONG).show();
				break;
			case R.id.action_aboutus_terms:
				Intent intent = new Intent(AboutUsActivity.this,
						PrivacytermsActivity.class);
				startActivity(intent);
				break;

			default:
				break;
			}
		}
	};

	private void initViews() {
		facebookButton = (TextView) findViewById(R.id.action_aboutus_facebook);
		termsButton = (TextView) findViewById(R.id.action_aboutus_terms);
		// OR-ing in the underline flag keeps whatever paint flags the view already had.
		termsButton.setPaintFlags(termsButton.getPaintFlags()
				| Paint.UNDERLINE_TEXT_FLAG);
		termsButton.setText(getString(R.string.terms_of_use));
		versionText = (TextView) findViewById(R.id.about_version);
		titleBackButton = (ImageView) findViewById(R.id.title_back_btn);

		facebookButton.setOnClickListener(clickListener);
		termsButton.setOnClickListener(clickListener);
		titleBackButton.setOnClickListener(clickListener);

	}

	private void showVersionName() {
		PackageManager manager = getPackageManager();
		PackageInfo info = null;
		try {
			// Flags 0 asks only for the basic package record, since versionName is the only field
			// read.
			info = manager.getPackageInfo(getPackageName(), 0);
		} catch (NameNotFoundException e1) {
			e1.printStackTrace();
		}

		// If the lookup failed, info stays null and the version text keeps its layout default.
		if (info != null) {
			try {
				// Concatenating with an empty string turns a null versionName into the text "null"
				// rather than passing null into the format string.
				versionText.setText(SecurityApplication.getInstance().getString(R.string.versionn, info.versionName+""));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_aboutus);
		
		initViews();
		showVersionName();

	}
}
