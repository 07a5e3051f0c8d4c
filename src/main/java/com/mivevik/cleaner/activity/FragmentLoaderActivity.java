/*
 * Hosts the home screen. onCreate loads the main layout, logs a create event, and places a
 * JunkStandrandFragment in the root container through a back-stack transaction. It also exposes a
 * public main-thread Handler that shows the "str" bundle entry of a what 1 message as a short
 * toast, so code holding this activity can post text to display. The back key finishes the
 * activity directly instead of popping the fragment back stack.
 */
package com.mivevik.cleaner.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.widget.Toast;

import com.mivevik.cleaner.fragment.JunkStandrandFragment;
import com.mivevik.cleaner.util.AnalyticsUtils;
import com.smarttap.allcleaner.R;

public class FragmentLoaderActivity extends FragmentActivity {
	
	public Handler handler;
	private boolean resumed=false;
	public final FragmentManager fragmentManager = getSupportFragmentManager();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_activity);
		AnalyticsUtils.logEvent(this, "shouye_create");
		
		try {
	    //shouye fragment
			JunkStandrandFragment fragment=new JunkStandrandFragment();
	        FragmentTransaction ft = fragmentManager.beginTransaction();
			ft.replace(R.id.root, fragment);
			// Because of this back-stack entry, default back handling would pop the fragment;
			// onKeyDown below finishes the activity instead.
			ft.addToBackStack("tag");
			ft.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
		handler=new Handler(){
			@Override
			public void handleMessage(final Message msg) {
				switch (msg.what) {
				case 1:
					String str=msg.getData().getString("str");
					// Prefixing with an empty string makes a missing entry show as "null".
					Toast.makeText(FragmentLoaderActivity.this, ""+str, Toast.LENGTH_SHORT).show();
					break;

				default:
					break;
				}
			}
		};
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override  
    public void onWindowFocusChanged(boolean hasFocus) {  
        super.onWindowFocusChanged(hasFocus);  
        // resumed becomes true on the first focus gain and is not read anywhere else in this
        // class.
        if(hasFocus && !resumed) {  
            resumed = true;
        }  
    }  
}
