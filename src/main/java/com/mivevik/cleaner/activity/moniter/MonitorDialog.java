/*
 * Base for the pop-up prompts that the monitor activities show. A subclass reads its data from a
 * Bundle and supplies the message, an optional icon and the clean-up work; this class builds the
 * dialog around them. show is final and fixes the order: store the host activity and title, let
 * the subclass read its arguments, then build the dialog. That order lets getMessage and loadIcon
 * rely on fields set in readArguments. The host activity is shared with subclasses through the
 * protected field, and it is finished when the user cancels.
 */
package com.mivevik.cleaner.activity.moniter;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivevik.cleaner.util.CompatUtils;
import com.mivevik.cleaner.view.PrimaryDialog.PrimaryDialogBuilder;
import com.smarttap.allcleaner.R;

public abstract class MonitorDialog {
    protected Activity activity;

    protected String title;


    public final void show(Bundle extras, Activity activity, String title) {
        this.activity = activity;
        this.title = title;
        readArguments(extras);
        buildDialog(activity);
    }

    protected abstract void readArguments(Bundle extras);

    /**
     * Does nothing by default, so the image view keeps whatever the layout gives it. Subclasses
     * override this to load an icon into the view.
     */
    protected void loadIcon(ImageView iconView) {

    }

    protected abstract String getMessage();

    protected abstract void runClean(Activity activity);

    protected abstract void onPositiveClick();

    protected abstract void onNegativeClick();

    protected abstract void onDismissed();

    /**
     * The builder's slots are swapped relative to their labels. The negative slot carries the
     * clean-up action, and the positive slot carries cancel, which in turn calls onNegativeClick.
     */
    protected void buildDialog(final Activity activity) {
        PrimaryDialogBuilder builder = new PrimaryDialogBuilder(activity);
        builder.setContentBackground(R.drawable.tool_content_selectors);
        // Tapping the dialog content, rather than a button, calls onPositiveClick, starts the
        // LOAD_FRAGMENT action and then finishes the host activity.
        builder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onPositiveClick();
                activity.startActivity(new Intent("com.mivevik.cleaner.action.LOAD_FRAGMENT"));
                activity.finish();
            }
        });
        builder.setTitle(title);
        builder.setTitleColor(activity.getResources().getColor(R.color.black_color));
        builder.setNegativeButton(activity.getString(R.string.clean_up),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Any exception from the subclass's clean-up is printed and swallowed. A
                        // failing clean therefore leaves the host activity open, and no result
                        // dialog follows unless the subclass shows one.
                        try {
                            runClean(activity);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
        builder.setPositiveButton(activity.getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onNegativeClick();
                        activity.finish();
                        CompatUtils.removeActivityTransition(activity);
                    }
                });
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_monitorunistall, null);
        TextView tv = (TextView) view.findViewById(R.id.tv_des);
        ImageView iv = (ImageView) view.findViewById(R.id.iv_icon);
        loadIcon(iv);
        // The message is parsed as HTML, so a subclass may return markup taken from its string
        // resources.
        tv.setText(Html.fromHtml(getMessage()));
        builder.setCustomView(view);
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                activity.finish();
                CompatUtils.removeActivityTransition(activity);
            }
        });
        // The dismiss listener is attached to the dialog that show returns. onDismissed therefore
        // runs for every way the dialog closes, including after a button press.
        Dialog dlg = builder.show(false);
        dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                onDismissed();
            }
        });
    }
}
