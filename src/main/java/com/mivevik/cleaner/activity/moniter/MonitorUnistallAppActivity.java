/*
 * Hosts the dialog that ResidualFileMonitor builds from the launch extras; the activity sets no
 * content view of its own. onCreate prepares a result view first, because the monitor's background
 * task later calls showMessageDialog with the released-size text. Back sends the user to the home
 * screen; cancel and the close icon only finish this activity. The dialog flow starts only from
 * onCreate, so each prompt needs a fresh launch.
 */
package com.mivevik.cleaner.activity.moniter;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivevik.cleaner.util.CompatUtils;
import com.mivevik.cleaner.view.SecondaryDialog.SecondaryDialogBuilder;
import com.smarttap.allcleaner.R;

public class MonitorUnistallAppActivity extends Activity {

    private static boolean sFlag = false;
    /**
     * Inflated in onCreate, before the monitor can finish its work, and reused by
     * showMessageDialog, which overwrites its text.
     */
    private RelativeLayout dialogView;
    private boolean isVisible = false;
    private boolean isDestroyed;
    private boolean isPending = false;

    /**
     * Finishes without an animation, then starts the home screen through an ACTION_MAIN intent
     * with the HOME category and FLAG_ACTIVITY_CLEAR_TOP.
     */
    private void goHome() {
        finish();
        CompatUtils.removeActivityTransition(MonitorUnistallAppActivity.this);
        Intent homeIntent = new Intent(Intent.ACTION_MAIN);
        homeIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        homeIntent.addCategory(Intent.CATEGORY_HOME);
        startActivity(homeIntent);
    }

    /**
     * Protected access also covers the same package, which lets ResidualFileMonitor call this from
     * its task's onPostExecute.
     */
    protected void showMessageDialog(CharSequence message) {
        // The clean-up may end after the screen is gone, whose window then takes no dialog.
        if (isDestroyed) {
            return;
        }
        // The text is parsed as HTML, so markup in the string resource is rendered.
        String msg = message.toString();
        TextView desView = (TextView) dialogView.findViewById(R.id.ad_dialog_text);
        desView.setText(Html.fromHtml(msg));
        SecondaryDialogBuilder builder = new SecondaryDialogBuilder(MonitorUnistallAppActivity.this);
        builder.setContentBackground(R.drawable.tool_content_selectors);
        builder.setCustomView(dialogView);
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                finish();
                CompatUtils.removeActivityTransition(MonitorUnistallAppActivity.this);
            }
        });
        Dialog dlg = builder.show(false);
        dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dialogView = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.clean_ad_dialog, null);
        ImageView img = (ImageView) dialogView.findViewById(R.id.imageView_delete);
        img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                CompatUtils.removeActivityTransition(MonitorUnistallAppActivity.this);
            }
        });
        Intent intent = getIntent();

        // Makes this activity follow the orientation of the activity beneath it.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_BEHIND);
        String type = intent.getStringExtra("MonitorUninstallActivity_type_dlg");
        // Any other type, or a missing one, leaves the activity open with no dialog.
        if ("unst_other".equals(type)) {
            ResidualFileMonitor monitor = new ResidualFileMonitor();
            monitor.show(intent.getExtras(), this, getString(R.string.delete_file));
        }

        CompatUtils.removeActivityTransition(MonitorUnistallAppActivity.this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        isDestroyed = true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Handles only the first event of a back press. Returning false after goHome reports the
        // key as not consumed; held-key repeats go to the default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            goHome();
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * A new intent is not processed here: its extras are ignored and no dialog is shown for it.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

}
