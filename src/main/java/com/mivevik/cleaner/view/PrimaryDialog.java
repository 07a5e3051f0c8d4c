/*
 * A Dialog whose layout, title and key handling are delegated to an AlertController. A nested
 * builder collects settings in AlertParams. Its create() constructs the dialog, applies the params
 * to that dialog's controller, and copies the cancel settings and listeners onto the dialog. The
 * controller installs its layout only in onCreate, which runs on first show, so everything the
 * builder set is already in place by then. Calling show() does nothing when the owning Activity is
 * finishing.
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

public class PrimaryDialog extends Dialog implements DialogInterface {

    public AlertController controller;
    private Context context;

    protected PrimaryDialog(Context context, int themeResId) {
        super(context, themeResId);
        // getWindow() is usable right after super(), so the controller is bound to this dialog's
        // window before any builder applies params to it.
        this.controller = new AlertController(this, getWindow());
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Asks the controller for layout variant 1. This runs after create() has applied the
        // params, so they are available when the layout is installed.
        controller.installLayout(1);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Keys the controller consumes end here. Others fall through to the default Dialog
        // handling, such as Back cancelling when the dialog is cancelable.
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
        // The title goes to both the window and the controller, so the controller's copy stays in
        // step with later setTitle calls.
        controller.setTitle(title);
    }

    @Override
    public void show() {
        // Showing a dialog for a finishing Activity can throw BadTokenException, so the call is
        // quietly skipped then. Non-Activity contexts are always shown.
        if (context != null && context instanceof Activity) {
            Activity activity = (Activity) context;
            if (!activity.isFinishing()) {
                super.show();
            }
        } else {
            super.show();
        }
    }

    public static class PrimaryDialogBuilder {
        /**
         * All builder setters write into this single params object. Nothing is applied to a dialog
         * until create().
         */
        private final AlertController.AlertParams params;
        private int theme;

        public PrimaryDialogBuilder(Context context) {
            // Uses R.style.AlertDialog as the default theme.
            this(context, R.style.AlertDialog);
        }

        public PrimaryDialogBuilder(Context context, int theme) {
            params = new AlertController.AlertParams(context);
            this.theme = theme;
        }

        public PrimaryDialogBuilder setContentBackground(int resId) {
            params.contentBackground = resId;
            return this;
        }

        public PrimaryDialogBuilder setOnCancelListener(
                OnCancelListener onCancelListener) {
            params.cancelListener = onCancelListener;
            return this;
        }

        public PrimaryDialogBuilder setOnClickListener(View.OnClickListener onClickListener) {
            params.contentClickListener = onClickListener;
            return this;
        }

        public PrimaryDialogBuilder setCustomView(View customView) {
            params.customView = customView;
            params.useCustomView = false;
            return this;
        }

        public PrimaryDialogBuilder setTitle(CharSequence title) {
            params.title = title;
            return this;
        }

        public PrimaryDialogBuilder setPositiveButton(CharSequence text,
                                                      DialogInterface.OnClickListener listener) {
            params.positiveText = text;
            params.positiveListener = listener;
            return this;
        }

        public PrimaryDialogBuilder setTitleColor(int titleColor) {
            params.titleColor = titleColor;
            return this;
        }

        public PrimaryDialogBuilder setNegativeButton(CharSequence text,
                                                      DialogInterface.OnClickListener listener) {
            params.negativeText = text;
            params.negativeListener = listener;
            return this;
        }

        public PrimaryDialog create() {
            final PrimaryDialog dialog = new PrimaryDialog(params.context,
                    theme);
            params.apply(dialog.controller);
            // Both Back cancelling and touch-outside dismissal come from params.cancelable. No
            // setter in this builder changes it, so it keeps whatever AlertParams starts with.
            dialog.setCancelable(params.cancelable);
            dialog.setCanceledOnTouchOutside(params.cancelable);
            dialog.setOnCancelListener(params.cancelListener);
            // A key listener is only installed when params holds one, which leaves the dialog's
            // existing listener untouched otherwise.
            if (params.keyListener != null) {
                dialog.setOnKeyListener(params.keyListener);
            }
            return dialog;
        }

        /**
         * @param cancelable 触控background是否使dialog消失
         * @return PrimaryDialog
         */
        public PrimaryDialog show(boolean cancelable) {
            // Each call builds a new dialog. The argument replaces only the touch-outside flag;
            // Back-key cancelling still follows params.cancelable as applied in create().
            PrimaryDialog dialog = this.create();
            dialog.setCanceledOnTouchOutside(cancelable);
            dialog.show();
            return dialog;
        }


    }

}
