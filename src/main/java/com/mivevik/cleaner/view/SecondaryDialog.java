/*
 * The same controller-backed dialog design as PrimaryDialog, but onCreate asks the controller for
 * layout variant 2. Its builder offers only the background, cancel listener and custom view.
 * create() applies the params to the controller and copies the cancel settings onto the dialog.
 * show() is skipped while the owning Activity is finishing.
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

public class SecondaryDialog extends Dialog implements DialogInterface {
    public AlertController controller;
    private Context context;

    protected SecondaryDialog(Context context, int theme) {
        super(context, theme);
        // Binds the controller to this dialog's window right after super(), before the builder
        // applies params to it.
        this.controller = new AlertController(this, getWindow());
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs on first show, after create() has applied the params. Layout variant 2 is what
        // separates this class from PrimaryDialog.
        controller.installLayout(2);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Keys the controller consumes end here. Others get default Dialog handling.
        if (controller.handleKeyDown(keyCode, event)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (controller.handleKeyUp(keyCode, event)) {
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        controller.setTitle(title);
    }

    @Override
    public void show() {
        // Avoids BadTokenException when the Activity is finishing by quietly not showing.
        // Non-Activity contexts always show.
        if (context != null && context instanceof Activity) {
            Activity activity = (Activity) context;
            if (!activity.isFinishing()) {
                super.show();
            }
        } else {
            super.show();
        }
    }

    public static class SecondaryDialogBuilder {
        /**
         * Accumulates settings until create(). Reusing the builder produces dialogs that share
         * these same values.
         */
        private final AlertController.AlertParams params;
        private int theme;

        public SecondaryDialogBuilder(Context context) {
            this(context, R.style.AlertDialog);
        }

        public SecondaryDialogBuilder(Context context, int theme) {
            params = new AlertController.AlertParams(context);
            this.theme = theme;
        }

        public SecondaryDialogBuilder setContentBackground(int resId) {
            params.contentBackground = resId;
            return this;
        }

        public SecondaryDialogBuilder setOnCancelListener(
                OnCancelListener onCancelListener) {
            params.cancelListener = onCancelListener;
            return this;
        }

        public SecondaryDialogBuilder setCustomView(View customView) {
            params.customView = customView;
            params.useCustomView = false;
            return this;
        }


        public SecondaryDialog create() {
            final SecondaryDialog dialog = new SecondaryDialog(params.context,
                    theme);
            params.apply(dialog.controller);
            // params.cancelable drives both the Back key and outside taps, and no setter here
            // changes it.
            dialog.setCancelable(params.cancelable);
            dialog.setCanceledOnTouchOutside(params.cancelable);
            dialog.setOnCancelListener(params.cancelListener);
            if (params.keyListener != null) {
                dialog.setOnKeyListener(params.keyListener);
            }
            return dialog;
        }

        /**
         * @param cancelable 触控background是否使dialog消失
         * @return SecondaryDialog
         */
        public SecondaryDialog show(boolean cancelable) {
            // Only the touch-outside flag follows the argument. The Back key keeps
            // params.cancelable.
            SecondaryDialog dialog = this.create();
            dialog.setCanceledOnTouchOutside(cancelable);
            dialog.show();
            return dialog;
        }


    }
}
