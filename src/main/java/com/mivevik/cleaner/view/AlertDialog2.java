/*
 * A Dialog that hands its layout and button handling to AlertController. AlertDialogBuilder
 * collects settings in AlertParams. create builds the dialog, applies the params to its controller
 * and sets cancel behaviour. The layout is installed only in onCreate, which the Dialog runs on
 * its first show. Key events reach the controller's scroll view before the default handling.
 */
package com.mivevik.cleaner.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.smarttap.allcleaner.R;

public class AlertDialog2 extends Dialog implements DialogInterface {
	/**
	 * This initialiser runs after the Dialog constructor, so getWindow() already returns the
	 * dialog's window.
	 */
	public AlertController alert = new AlertController(this,getWindow());
	private Context context;

	public static class AlertDialogBuilder {
		private int theme;
		private final AlertController.AlertParams params;

		public AlertDialogBuilder(Context context) {
			this(context, R.style.AlertDialog);
		}

		public AlertDialogBuilder(Context context, int theme) {
			params = new AlertController.AlertParams(context);
			this.theme = theme;
		}

		public AlertDialogBuilder setCustomPanelColor(int color) {

			params.customPanelColor = color;

			return this;
		}

		public AlertDialogBuilder setPositiveButton(int textId,
				DialogInterface.OnClickListener listener) {
			params.positiveText = params.context.getText(textId);
			params.positiveListener = listener;
			return this;
		}

		public AlertDialogBuilder setView(View view) {
			params.customView = view;
			// With useCustomView false, apply calls setCustomViewOnly, so the view is added
			// without padding.
			params.useCustomView = false;
			return this;
		}

		public AlertDialogBuilder setTitle(CharSequence title) {
			params.title = title;
			return this;
		}

		public AlertDialogBuilder setNegativeButton(CharSequence text,
				DialogInterface.OnClickListener listener) {
			params.negativeText = text;
			params.negativeListener = listener;
			return this;
		}

		public AlertDialog2 create() {
			AlertDialog2 dialog = new AlertDialog2(params.context, theme);
			params.apply(dialog.alert);
			dialog.setCancelable(params.cancelable);
			// One cancelable flag controls both back-key and outside-touch cancelling;
			// createAndShow can override the outside-touch setting.
			dialog.setCanceledOnTouchOutside(params.cancelable);
			dialog.setOnCancelListener(params.cancelListener);
			if (params.keyListener != null) {
				dialog.setOnKeyListener(params.keyListener);
			}

			return dialog;

		}

		public AlertDialog2 createAndShow(boolean dismissWhenOutsideTouch,
				Context context) {
			AlertDialog2 dialog = create();
			dialog.setCanceledOnTouchOutside(dismissWhenOutsideTouch);
			dialog.show();
			return dialog;
		}
	}

	protected AlertDialog2(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		// Layout 0 is installed here, so controller settings made before the first show are
		// included in it.
		alert.installLayout(0);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (alert.handleKeyDown(keyCode, event))
			return true;
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (alert.handleKeyUp(keyCode, event))
			return true;
		return super.onKeyUp(keyCode, event);
	}

	@Override
	public void setTitle(CharSequence title) {
		super.setTitle(title);
		alert.setTitle(title);
	}

	@Override
	public void show() {
		// Showing is skipped when the owning Activity is finishing, since adding a window for it
		// can fail; any other context shows normally.
		if(context != null &&context instanceof Activity){
			if(!((Activity)context).isFinishing()){
				super.show();
			}
		}else{
			super.show();
		}
	}
}
