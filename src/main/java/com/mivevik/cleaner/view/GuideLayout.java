/*
 * Inflates a usage-guide layout into itself and shows it as a full-screen, centered system-alert
 * overlay through the application's WindowManager. show() attaches the view only on API levels
 * below 23, and only while it has no parent. A tap on the view itself or on the close image
 * removes it from the window manager. A back or settings key removes it through dismiss(). Two
 * flags, added and canShow, are shared by these paths: dismiss() removes the view only while both
 * are true, and the click handlers clear canShow.
 */
package com.mivevik.cleaner.view;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.mivevik.cleaner.SecurityApplication;
import com.smarttap.allcleaner.R;

public class GuideLayout extends FrameLayout {
    public Context context;
    private WindowManager.LayoutParams layoutParams;
    private View rootView;
    private ImageView closeButton;
    private WindowManager windowManager;

    public GuideLayout(Context context) {
        this(context,null);
    }

    public GuideLayout(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public GuideLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        // With a non-null root, inflate attaches the layout's content to this view and returns the
        // root, so rootView is this GuideLayout itself and its click listener covers the whole
        // overlay.
        rootView = LayoutInflater.from(context).inflate(R.layout.usage_guide_dialog, this);
        closeButton = (ImageView) rootView.findViewById(R.id.title_left_btn);
        rootView.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // Clearing canShow makes later dismiss() calls skip removeView, because the view
                // is removed right here.
                canShow = false;
                try {
                    windowManager.removeView(GuideLayout.this);
                } catch (Exception e) {
                    // removeView throws if the view is not attached to this window manager; the
                    // error is printed and the tap is otherwise ignored.
                    e.printStackTrace();
                }
            }
        });

        closeButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                canShow = false;
                try {
                    windowManager.removeView(GuideLayout.this);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        initWindowParams(context);
    }

    private void initWindowParams(Context context) {
        // The window manager comes from the application instance rather than from the
        // constructor's context, so the overlay is added to the application's window manager.
        windowManager = (WindowManager) SecurityApplication.getInstance().getSystemService(Context.WINDOW_SERVICE);
        layoutParams = new WindowManager.LayoutParams();
        // TYPE_SYSTEM_ALERT with MATCH_PARENT width and height makes a full-screen overlay above
        // other apps. FLAG_WATCH_OUTSIDE_TOUCH is the only flag, so the window stays focusable and
        // receives key events.
        layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        layoutParams.format = PixelFormat.TRANSPARENT;
        layoutParams.flags = WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;
        layoutParams.gravity = Gravity.CENTER;
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.x = 0;
        layoutParams.y = 0;
    }

    /**
     * Removes the overlay only if show() attached it (added) and no click handler has already
     * removed it (canShow). Resetting added makes a repeated call a no-op.
     */
    public void dismiss() {
        if (canShow && added) {
            windowManager.removeView(this);
            added = false;
            canShow = true;
        }
    }

    private boolean added = false;
    private boolean canShow = true;

    public void show() {
        // From API 23 onward show() does nothing, so the overlay never appears there.
        if (Build.VERSION.SDK_INT < 23) {
            if (this != null) {
                if (null == windowManager)
                    windowManager = (WindowManager) SecurityApplication
                            .getInstance().getSystemService(
                                    Context.WINDOW_SERVICE);

                try {
                    // The parent check keeps the same view from being added twice. If addView
                    // throws, the flags keep their earlier values.
                    if (this.getParent() == null && windowManager != null) {
                        windowManager.addView(this, layoutParams);
                        added = true;
                        canShow = true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
    
    /*
     * 重写dispatchKeyEvent方法，以捕获返回键和设置键
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event){			
		if( event.getKeyCode() == KeyEvent.KEYCODE_BACK || event.getKeyCode() == KeyEvent.KEYCODE_SETTINGS)
		{
			this.dismiss();
		}
		// Back and settings fire on both key down and key up, so dismiss() runs twice; the second
		// call finds added false and does nothing. The event is still passed on to the normal
		// dispatch.
		return super.dispatchKeyEvent(event);	
	}
}
