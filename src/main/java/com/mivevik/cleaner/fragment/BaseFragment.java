/*
 * Base for fragments that share a title bar. onCreateView inflates the subclass layout from
 * getLayoutId and then looks up the standard title views, which the setters below fill in. A view
 * is null when the layout lacks its id, and each setter skips its work when the button or title
 * view it checks is missing.
 */
package com.mivevik.cleaner.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.smarttap.allcleaner.R;

abstract public class BaseFragment extends Fragment {

	protected View rootView;
	protected View titleBar;
	protected View leftLayout;
	protected ImageView leftButton;
	protected ImageView rightButton;
	protected TextView titleText;

	abstract public int getLayoutId();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		this.rootView = inflater.inflate(getLayoutId(), container, false);
		initViews();
		
		return this.rootView;
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	private void initViews() {
		this.titleBar = this.rootView.findViewById(R.id.rl_title);
		this.leftLayout = this.rootView.findViewById(R.id.ll_title_left);
		this.leftButton = (ImageView) findView(R.id.title_left_btn);
		this.rightButton = (ImageView) this.rootView.findViewById(R.id.title_right_btn);
		this.titleText = (TextView) this.rootView.findViewById(R.id.titleTextView);
	}
	
	/**
	 * Returns null before onCreateView has set rootView.
	 */
	protected View findView(int id) {
		return this.rootView != null ? this.rootView.findViewById(id) : null;
	}
	
	/**
	 * The listener goes on the surrounding left layout rather than on the image, so the whole
	 * layout area takes the tap.
	 */
	protected void setLeftButton(int resId, OnClickListener onClickListener) {
		if (this.leftButton != null) {
			this.leftButton.setVisibility(View.VISIBLE);
			this.leftLayout.setOnClickListener(onClickListener);
			this.leftButton.setImageResource(resId);
		}
	}
	
	protected void setTitle(String text) {
		if (this.titleText != null) {
			this.titleText.setText(text);
		}
	}
	
	protected void setRightButton(int resId, OnClickListener onClickListener) {
			if (this.rightButton != null) {
				this.rightButton.setVisibility(View.VISIBLE);
				this.rightButton.setOnClickListener(onClickListener);
				this.rightButton.setImageResource(resId);
			}
	}
	
	/**
	 * False once the fragment is detached or its activity is finishing, so callbacks can skip UI
	 * work.
	 */
	protected boolean isActivityAlive(){
		return getActivity()!=null&&!getActivity().isFinishing();
	}
	
}
