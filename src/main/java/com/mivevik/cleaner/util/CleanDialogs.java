/*
 * Builds the cleaner's detail dialogs, ignore-list dialog, update prompts and settings popup as
 * static helpers called with a UI context. The detail dialogs share one pattern: they build size
 * and location text from context strings, pass it through SpannableUtils.highlightLabels, inflate
 * a layout into an AlertDialogBuilder, and attach the caller's listener to the clean-up button
 * while cancel only closes. checkUpdate runs the version check on a new thread and reaches the UI
 * either by posting showUpdateDialog to the main looper or by sending the caller's handler a
 * what=1 message with its text under "str". The settings popup fades its anchor view in when shown
 * and out on every menu action and on dismiss.
 */
package com.mivevik.cleaner.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.mivevik.cleaner.activity.AboutUsActivity;
import com.mivevik.cleaner.activity.MainActivityStart;
import com.mivevik.cleaner.activity.SettingActivity;
import com.mivevik.cleaner.activity.WhiteListActivity;
import com.mivevik.cleaner.cache.ImageLoader;
import com.mivevik.cleaner.clean.JunkItem;
import com.mivevik.cleaner.clean.JunkResult;
import com.mivevik.cleaner.clean.ad.AdItem;
import com.mivevik.cleaner.apk.ApkInfo;
import com.mivevik.cleaner.scan.app.AppJunkItem;
import com.mivevik.cleaner.junk.cache.SdCacheGroup;
import com.mivevik.cleaner.i.emptyfolder.EmptyFolderJunk;
import com.mivevik.cleaner.clean.model.ResidualJunk;
import com.mivevik.cleaner.scan.thumbnail.ThumbnailItem;
import com.mivevik.cleaner.scan.thumbnail.ThumbnailScanner;
import com.mivevik.cleaner.process.AppProcessItem;
import com.mivevik.cleaner.view.AlertDialog2;
import com.mivevik.cleaner.view.AlertDialog2.AlertDialogBuilder;
import com.smarttap.allcleaner.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class CleanDialogs {

    /**
     * Returns the first non-null junk kind in a fixed priority: ad, APK, SD cache group, empty
     * folders, then residual. A null result, or one with all five fields null, gives null. The
     * process entry is not checked here, unlike in showAddIgnoreDialog.
     */
    public static JunkItem pickItem(JunkResult result) {
        JunkItem junk = null;
        if (result != null) {
            AdItem adItem = result.getAdItem();
            ApkInfo apkFile = result.getApkInfo();
            SdCacheGroup sdcacheGroup = result.getCacheGroup();
            EmptyFolderJunk emptyFolder = result.getEmptyFolders();
            ResidualJunk residualJunk = result.getResidualJunk();
            if (adItem != null) {
                junk = adItem;
            } else if (apkFile != null) {
                junk = apkFile;
            } else if (sdcacheGroup != null) {
                junk = sdcacheGroup;
            } else if (emptyFolder != null) {
                junk = emptyFolder;
            } else if (residualJunk != null) {
                junk = residualJunk;
            }
        }
        return junk;
    }

    /**
     * Type 0 is a quiet check: no progress dialog, and only the update prompt can appear. Any
     * other type shows a progress dialog and reports no network or already-latest through the
     * handler.
     */
    public static void checkUpdate(int type, final Context context, final Handler handler) {
        final AlertDialog dialog = new AlertDialog.Builder(context).create();
        if (type == 0) {
            new Thread() {
                @Override
                public void run() {
                    try {
                        UpdateChecker checker = new UpdateChecker(context);
                        String newInfo = checker.fetchVersionInfo();
                        if (newInfo == null) {
                            // no network
                            return;
                        }
                        // Only answers containing ':' are parsed. The flag is the text after the
                        // last ':' minus the final character, so "a:true}" gives "true". Any other
                        // flag ends the quiet check with nothing shown.
                        if (newInfo.contains(":")) {
                            String flag = newInfo.substring(
                                    newInfo.lastIndexOf(":") + 1, newInfo.length() - 1);
                            if (flag.equals("true")) {
                                // The dialog must be built on the main thread, so the prompt is
                                // posted to the main looper instead of being shown from this
                                // worker thread.
                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        showUpdateDialog(context);
                                    }
                                });
                            }
                        }
                    } catch (Exception e) {
                        // Failures are only printed; the quiet check never shows an error.
                        e.printStackTrace();
                    }
                }
            }.start();
            return;
        }
        dialog.show();
        // The window content is replaced after show(), which swaps the standard alert layout for
        // the custom progress layout and its message view.
        dialog.getWindow().setContentView(R.layout.progress_custom);
        TextView text = (TextView) dialog.getWindow().findViewById(R.id.message);
        String updating = context.getString(R.string.updating);
        text.setText(updating);
        // Without connectivity no thread is started, and a toast is shown instead of a handler
        // message.
        if (NetworkUtils.isNetworkAvailable(context)) {
            new Thread() {
                @Override
                public void run() {
                    try {
                        UpdateChecker checker = new UpdateChecker(context);
                        String newInfo = checker.fetchVersionInfo();
                        // As in the quiet check, the final character is dropped, e.g. "x:true}"
                        // gives "true". Without ':' the index is -1, so the cut starts at 0. An
                        // empty answer means the request failed.
                        String flag = TextUtils.isEmpty(newInfo) ? null : newInfo.substring(
                                newInfo.lastIndexOf(":") + 1, newInfo.length() - 1);
                        // Each branch dismisses the progress dialog first. No answer and
                        // up-to-date both go to the caller's handler as what=1 with the text under
                        // the "str" key, which the handler is expected to read.
                        if (TextUtils.isEmpty(newInfo)) {
                            dialog.dismiss();
                            Message msg = new Message();
                            Bundle b = new Bundle();
                            b.putString("str", context.getString(R.string.no_network));
                            msg.setData(b);
                            msg.what = 1;
                            handler.sendMessage(msg);
                        } else if (flag.equals("true")) {
                            dialog.dismiss();
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    showUpdateDialog(context);
                                }
                            });
                        } else {
                            dialog.dismiss();
                            Message msg = new Message();
                            Bundle b = new Bundle();
                            b.putString("str", context.getString(R.string.already));
                            msg.setData(b);
                            msg.what = 1;
                            handler.sendMessage(msg);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }.start();
        } else {
            // The progress dialog was already shown above, so it is closed before the toast.
            dialog.dismiss();
            Toast.makeText(context, context.getString(R.string.no_network), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Saves the current time in yyyy-MM-dd HH:mm:ss form through DeviceUtils.saveUpdateTime, then
     * shows the update layout. Cancel only closes it; confirm opens this package's market page and
     * then closes. It touches views, so callers run it on the main thread, as checkUpdate does by
     * posting it.
     */
    public static void showUpdateDialog(final Context context) {
        final AlertDialog dialog;
        DeviceUtils.saveUpdateTime(context, new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss").format(new Date()));
        dialog = new AlertDialog.Builder(context).create();
        dialog.show();
        dialog.getWindow().setContentView(R.layout.update_version_dialog);
        dialog.getWindow().findViewById(R.id.dialog_select_cancle).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();

                    }
                });
        dialog.getWindow().findViewById(R.id.dialog_select_confirm).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PackageUtils.openMarketDetail(context, context.getPackageName());
                        dialog.dismiss();
                    }
                });
    }

    /**
     * The method is synchronized on the class, so concurrent calls build their popups one at a
     * time; each call creates a new popup. Every menu entry runs its action, dismisses the popup
     * if it is showing, and fades out and hides the anchor. The dismiss listener does the same, so
     * both paths leave the anchor GONE. The handler is used only by the update entry.
     */
    public static synchronized void showSettingsPopup(final Context context, final View anchor,
                                                      final Handler handler) {
        // The view is inflated without a parent, so the popup's width comes from the
        // setting_popup_width dimension and its height wraps the content.
        View conentView = LayoutInflater.from(context).inflate(R.layout.pop_window_setting, null);
        final PopupWindow popupwindow = new PopupWindow(
                conentView,
                (int) context.getResources().getDimension(R.dimen.setting_popup_width), ViewGroup.LayoutParams.WRAP_CONTENT);
        conentView.findViewById(R.id.popup_menu_white_list).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        context.startActivity(new Intent(context, WhiteListActivity.class));
                        if (popupwindow != null && popupwindow.isShowing()) {
                            popupwindow.dismiss();
                        }
                        if (anchor != null) {
                            anchor.startAnimation(AnimationUtils.loadAnimation(context, android.R.anim.fade_out));
                            anchor.setVisibility(View.GONE);
                        }
                    }
                });
        conentView.findViewById(R.id.popup_menu_share).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DeviceUtils.shareApp(context);
                        if (popupwindow != null && popupwindow.isShowing()) {
                            popupwindow.dismiss();
                        }
                        if (anchor != null) {
                            anchor.startAnimation(AnimationUtils.loadAnimation(context, android.R.anim.fade_out));
                            anchor.setVisibility(View.GONE);
                        }
                    }
                });
        conentView.findViewById(R.id.popup_menu_comment).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // new Handler() binds to the calling thread's looper, which is the UI
                        // thread inside a click. After 2100 ms it registers the home-key receiver,
                        // and only when the context is a MainActivityStart.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (context instanceof MainActivityStart) {
                                    ((MainActivityStart) context).registerHomeKeyReceiver();
                                }
                            }
                        }, 2100);
                        PackageUtils.openMarketDetail(context, context.getPackageName());
                        // Logs the fixed event name shown after the market page is opened.
                        AnalyticsUtils
                                .logEvent(context, "shoye_dingbu_5 star high praise");
                        // Stores "is_praise" as true once the rate action has been taken.
                        PrefsUtils.putValue(context, "is_praise", true);
                        if (popupwindow != null && popupwindow.isShowing()) {
                            popupwindow.dismiss();
                        }
                        if (anchor != null) {
                            anchor.startAnimation(AnimationUtils.loadAnimation(context, android.R.anim.fade_out));
                            anchor.setVisibility(View.GONE);
                        }
                    }
                });
        conentView.findViewById(R.id.popup_menu_feedback_us).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DeviceUtils.sendFeedback(context);
                        if (popupwindow != null && popupwindow.isShowing()) {
                            popupwindow.dismiss();
                        }
                        if (anchor != null) {
                            anchor.startAnimation(AnimationUtils.loadAnimation(context, android.R.anim.fade_out));
                            anchor.setVisibility(View.GONE);
                        }
                    }
                });
        conentView.findViewById(R.id.popup_menu_setting_us).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(
                                context,
                                SettingActivity.class);
                        context.startActivity(intent);
                        if (popupwindow != null && popupwindow.isShowing()) {
                            popupwindow.dismiss();
                        }
                        if (anchor != null) {
                            anchor.startAnimation(AnimationUtils.loadAnimation(context, android.R.anim.fade_out));
                            anchor.setVisibility(View.GONE);
                        }
                    }
                });
        conentView.findViewById(R.id.popup_menu_about_us).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent aboutIntent = new Intent(
                                context,
                                AboutUsActivity.class);
                        context.startActivity(aboutIntent);
                        if (popupwindow != null && popupwindow.isShowing()) {
                            popupwindow.dismiss();
                        }
                        if (anchor != null) {
                            anchor.startAnimation(AnimationUtils.loadAnimation(context, android.R.anim.fade_out));
                            anchor.setVisibility(View.GONE);
                        }
                    }
                });
        conentView.findViewById(R.id.popup_menu_update).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Type 1 selects the interactive check, which shows progress and reports
                        // the outcome through this handler.
                        CleanDialogs.checkUpdate(1, context, handler);
                        if (popupwindow != null && popupwindow.isShowing()) {
                            popupwindow.dismiss();
                        }
                        if (anchor != null) {
                            anchor.startAnimation(AnimationUtils.loadAnimation(context, android.R.anim.fade_out));
                            anchor.setVisibility(View.GONE);
                        }
                    }
                });
        popupwindow.setAnimationStyle(R.style.popwin_anim_style);
        // Focusable plus outside-touchable, together with a non-null background, lets a tap
        // outside or the back key close the popup, which fires the dismiss listener below.
        // ColorDrawable(0) is fully transparent.
        popupwindow.setFocusable(true);
        popupwindow.setOutsideTouchable(true);
        popupwindow.setBackgroundDrawable(new ColorDrawable(0));
        popupwindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                if (anchor != null) {
                    anchor.startAnimation(AnimationUtils.loadAnimation(context, android.R.anim.fade_out));
                    anchor.setVisibility(View.GONE);
                }
            }
        });
        popupwindow.update();

        // The popup is placed at the top-right of the anchor's window, shifted by the offset
        // dimensions. showAtLocation gets the window through the anchor, so anchor must be
        // non-null here.
        popupwindow.showAtLocation(anchor, Gravity.TOP | Gravity.RIGHT,
                (int) context.getResources().getDimension(R.dimen.setting_popup_xoff),
                (int) context.getResources().getDimension(R.dimen.setting_popup_yoff));
        // The anchor fades in while the popup is open; the dismiss paths above fade it out again.
        if (anchor != null) {
            anchor.setVisibility(View.VISIBLE);
            anchor.startAnimation(AnimationUtils.loadAnimation(context, android.R.anim.fade_in));
        }
    }

    /**
     * The text has a size line scaled to two decimals, then the ad's title as its location. The
     * caller's listener goes on the negative clean-up button.
     */
    public static void showAdDetailDialog(Context context, AdItem adItem, DialogInterface.OnClickListener listener) {
        String text = "";
        text += context.getString(R.string.gc_list_apk_details_size,
                SizeFormatter.formatBytesScaled(adItem.getSize(), 2)) + "\n";
        text += context.getString(
                R.string.gc_list_apk_details_location_name,
                adItem.getTitle()).toString();
        AlertDialogBuilder builder = new AlertDialogBuilder(context);
        builder.setTitle(adItem.getName())
                .setNegativeButton(context.getString(R.string.clean_up), listener);
        // Cancel sits in the positive slot with a null listener, so it only closes the dialog.
        builder.setPositiveButton(R.string.cancel, null);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_apk_detail, null);
        ((TextView) view.findViewById(R.id.content)).setText(SpannableUtils.highlightLabels(text));
        builder.setView(view).createAndShow(true, context);
    }

    /**
     * Same layout as the ad dialog, plus a version line that falls back to the unknown-version
     * string when the APK reports none. The title is the full APK path.
     */
    public static void showApkDetailDialog(Context context, ApkInfo apkInfo, DialogInterface.OnClickListener listener) {
        String text = "";
        String versionName = apkInfo.getVersionName();
        if (versionName == null) {
            versionName = context.getString(R.string.unknown_app_version);
        }
        text += context.getString(R.string.gc_list_apk_details_size, SizeFormatter.formatBytesScaled(apkInfo.getSize(), 2)) + "\n";
        text += context.getString(R.string.gc_list_apk_details_version, versionName) + "\n";
        // Location is the title up to its last separator, so "/sdcard/Download/a.apk" gives
        // "/sdcard/Download". This requires the title to contain at least one separator.
        text += context.getString(R.string.gc_list_apk_details_location_name, apkInfo.getTitle().substring(0, apkInfo.getTitle().lastIndexOf(File.separatorChar))).toString();
        AlertDialogBuilder builder = new AlertDialogBuilder(context);
        builder.setTitle(apkInfo.getPath())
                .setNegativeButton(context.getString(R.string.clean_up), listener);
        builder.setPositiveButton(R.string.cancel, null);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_apk_detail, null);
        ((TextView) view.findViewById(R.id.content)).setText(SpannableUtils.highlightLabels(text));
        builder.setView(view).createAndShow(true, context);
    }

    /**
     * The text lists the total size, the number of folders as a string, a location label, and then
     * every folder path.
     */
    public static void showEmptyFolderDialog(Context context, EmptyFolderJunk emptyFolderJunk, DialogInterface.OnClickListener listener) {
        String title = context.getString(R.string.empty_folder);
        String text = "";
        text += context.getString(R.string.gc_list_apk_details_size,
                        SizeFormatter.formatBytesScaled(emptyFolderJunk.getSize(), 2)) + "\n";
        text += context.getString(
                R.string.gc_list_emptyfolder_subdirs,
                String.valueOf(emptyFolderJunk.getPaths().size())) + "\n";
        text += context.getString(R.string.gc_list_empty_details_location_name);
        for (int i = 0; i < emptyFolderJunk.getPaths().size(); i++) {
            String path = emptyFolderJunk.getPaths().get(i);
            // Every path except the last is followed by a newline, so paths "/a" and "/b" end the
            // text as "/a\n/b". An empty list leaves only the labels and a count of 0.
            if (i != emptyFolderJunk.getPaths().size() - 1) {
                text += path + "\n";
            } else {
                text += path;
            }
        }
        AlertDialogBuilder builder = new AlertDialogBuilder(context);
        builder.setTitle(title).setNegativeButton(context.getString(R.string.clean_up), listener);
        builder.setPositiveButton(R.string.cancel, null);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_empty_detail, null);
        ((TextView) view.findViewById(R.id.content)).setText(SpannableUtils.highlightLabels(text));
        builder.setView(view).createAndShow(true, context);
    }

    /**
     * Reuses the app-cache layout. The dialog title and the HTML description both use the residual
     * path, the size line has blank lines around it, and the location is the residual title.
     */
    public static void showResidualDialog(Context context, ResidualJunk residualJunk, DialogInterface.OnClickListener onClickListener) {
        AlertDialogBuilder builder = new AlertDialogBuilder(context);
        builder.setTitle(residualJunk.getPath()).setNegativeButton(context.getString(R.string.clean_up), onClickListener);
        builder.setPositiveButton(R.string.cancel, null);
        View contentView = LayoutInflater.from(context).inflate(R.layout.dialog_app_cache_detail, null);
        TextView des = (TextView) contentView.findViewById(R.id.tv_des);
        // The description row is hidden for an empty path, but its text is still set below.
        if (TextUtils.isEmpty(residualJunk.getPath())) {
            contentView.findViewById(R.id.ll_des).setVisibility(View.GONE);
        } else {
            contentView.findViewById(R.id.ll_des).setVisibility(View.VISIBLE);
        }
        des.setText(Html.fromHtml(context.getString(R.string.gc_list_redisual_details_des, residualJunk.getPath())));
        // The leading newline puts a blank line above the size line.
        String text = "\n";
        text += context.getString(R.string.gc_list_sys_cache_details_size, SizeFormatter.formatBytesScaled(residualJunk.getSize(), 2)) + "\n\n";
        text += context.getString(
                R.string.gc_list_apk_details_location_name,
                residualJunk.getTitle()).toString();
        TextView sizeTv = ((TextView) contentView.findViewById(R.id.tv_size));
        sizeTv.setText(SpannableUtils.highlightLabels(text));
        builder.setView(contentView).createAndShow(true, context);
    }

    /**
     * Does nothing for a null result. Icon and title come from the first non-null field in the
     * order ad, APK, cache group, empty folders, process, residual. The bold button closes the
     * dialog and then forwards the click to listener.
     */
    public static void showAddIgnoreDialog(Context context, JunkResult junk, Object object, View.OnClickListener listener) {
        if (junk != null) {
            AlertDialogBuilder builder = new AlertDialogBuilder(context);
            View view = LayoutInflater.from(context).inflate(R.layout.dialog_add_ignore_list, null);
            builder.setView(view);
            /*将背景设置透明*/
            builder.setCustomPanelColor(Color.TRANSPARENT);
            ImageView iconImg = (ImageView) view.findViewById(R.id.dialog_icon_img);
            TextView titleTv = (TextView) view.findViewById(R.id.dialog_title_tv);
            TextView btnTv = (TextView) view.findViewById(R.id.add_ignore_list_tv);
            btnTv.getPaint().setFakeBoldText(true);
            SdCacheGroup sdCacheGroup = junk.getCacheGroup();
            EmptyFolderJunk emptyFolderJunk = junk.getEmptyFolders();
            ApkInfo apkInfo = junk.getApkInfo();
            AdItem adItem = junk.getAdItem();
            AppProcessItem appProcessItem = junk.getProcess();
            ResidualJunk residualJunk = junk.getResidualJunk();
            if (adItem != null) {
                iconImg.setImageResource(R.drawable.icon_bg_ad);
                titleTv.setText(adItem.getName());
            } else if (apkInfo != null) {
                //设置app图标
                if (apkInfo.isInstalled()) {
                    // Installed APKs load their icon by package name through ImageLoader.
                    ImageLoader.getInstance().load(iconImg, apkInfo.getPackageName(), ImageLoader.ImageSource.INSTALLED_APK);
                } else {
                    // An uninstalled APK with status 3 gets the fixed app icon; otherwise its icon
                    // is loaded from the title.
                    if (apkInfo.getStatus() == 3) {
                        iconImg.setImageResource(R.drawable.icon_bg_app);
                    } else {
                        ImageLoader.getInstance().load(iconImg, apkInfo.getTitle(), ImageLoader.ImageSource.UNINSTLLED_APK);
                    }
                }
                titleTv.setText(apkInfo.getPath());
            } else if (sdCacheGroup != null) {
                ImageLoader.getInstance().load(iconImg, sdCacheGroup.getPackageName(), ImageLoader.ImageSource.INSTALLED_APK);
                titleTv.setText(sdCacheGroup.getPath());
            } else if (emptyFolderJunk != null) {
                iconImg.setImageResource(R.drawable.icon_bg_folder);
                titleTv.setText(R.string.empty_folder);
            } else if (appProcessItem != null) {
                ImageLoader.getInstance().load(iconImg, appProcessItem.getPackageName(), ImageLoader.ImageSource.INSTALLED_APK);
                titleTv.setText(appProcessItem.getLabel());
            } else if (residualJunk != null) {
                iconImg.setImageResource(R.drawable.icon_bg_remnants);
                titleTv.setText(residualJunk.getPath());
            }
            // A specific cache entry appends its name after a space, so title "X" and itemName "Y"
            // become "X Y". instanceof is false for null, so the null check adds nothing.
            if (object != null && object instanceof SdCacheGroup.SdCacheItem) {
                titleTv.setText(titleTv.getText() + " " + ((SdCacheGroup.SdCacheItem) object).itemName);
            }
            // The button listener is attached only after create(), because DismissClickListener
            // needs the dialog instance it will close.
            final AlertDialog2 addIgnoreDialog = builder.create();
            addIgnoreDialog.show();
            btnTv.setOnClickListener(new DismissClickListener(addIgnoreDialog, listener));
        }
    }

    /**
     * 关闭对话框并转发按钮点击
     */
    static final class DismissClickListener implements View.OnClickListener {

        /**
         * The dialog that is closed before the click is forwarded.
         */
        final AlertDialog2 dialog;

        /**
         * The caller's click handler; it must be non-null, since onClick calls it without a check.
         */
        final View.OnClickListener listener;

        public DismissClickListener(AlertDialog2 dialog, View.OnClickListener listener) {
            this.dialog = dialog;
            this.listener = listener;
        }

        @Override
        public final void onClick(View v) {
            // Dismiss runs first, so the forwarded handler runs with the dialog already closing.
            dialog.dismiss();
            listener.onClick(v);
        }
    }

    /**
     * Null items are ignored. The description row appears only when the item has description text,
     * which is rendered as HTML. The size line and the cache path follow, separated by a blank
     * line.
     */
    public static void showAppCacheDialog(Context context, SdCacheGroup.SdCacheItem cacheItem, DialogInterface.OnClickListener listener) {
        if (cacheItem != null) {
            AlertDialogBuilder builder = new AlertDialogBuilder(context);
            builder.setTitle(cacheItem.itemName).setNegativeButton(context.getString(R.string.clean_up), listener);
            builder.setPositiveButton(R.string.cancel, null);
            View view = LayoutInflater.from(context).inflate(R.layout.dialog_app_cache_detail, null);
            TextView des = (TextView) view.findViewById(R.id.tv_des);
            if (TextUtils.isEmpty(cacheItem.description)) {
                view.findViewById(R.id.ll_des).setVisibility(View.GONE);
            } else {
                view.findViewById(R.id.ll_des).setVisibility(View.VISIBLE);
                des.setText(Html.fromHtml(cacheItem.description));
            }
            String text = "";
            text += context.getString(R.string.gc_list_sys_cache_details_size, SizeFormatter.formatBytesScaled(cacheItem.getSize(), 2)) + "\n\n";
            text += context.getString(
                    R.string.gc_list_apk_details_location_name,
                    cacheItem.cachePath).toString();
            ((TextView) view.findViewById(R.id.tv_size)).setText(SpannableUtils.highlightLabels(text));
            builder.setView(view).createAndShow(true, context);
        }
    }

    /**
     * Shows only a size line, with the item's path as the dialog title.
     */
    public static void showAppJunkDialog(Context context, AppJunkItem item, DialogInterface.OnClickListener listener) {
        String text = "";
        text += context.getString(R.string.gc_list_sys_cache_details_size, SizeFormatter.formatBytesScaled(item.getSize(), 2)).toString();
        AlertDialogBuilder builder = new AlertDialogBuilder(context);
        builder.setTitle(item.getPath()).setNegativeButton(context.getString(R.string.clean_up), listener);
        builder.setPositiveButton(R.string.cancel, null);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_apk_detail, null);
        ((TextView) view.findViewById(R.id.content)).setText(SpannableUtils.highlightLabels(text));
        builder.setView(view).createAndShow(true, context);
    }

    /**
     * Shows the whole thumbnail list as one entry. The size is JunkResult.sumSizes over the list,
     * and the location is the thumbnails folder under ThumbnailScanner.dcimPath, so "/sdcard/DCIM"
     * gives "/sdcard/DCIM/.thumbnails/".
     */
    public static void showThumbnailsDialog(Context context, List<ThumbnailItem> items, DialogInterface.OnClickListener listener) {
        String title = context.getString(R.string.gallery_thumbnails);
        String text = "";
        String loc = ThumbnailScanner.dcimPath + "/.thumbnails/";
        long size = JunkResult.sumSizes(items);
        text += context.getString(R.string.gc_list_apk_details_size, SizeFormatter.formatBytesScaled(size, 2)) + "\n";
        text += context.getString(R.string.gc_list_apk_details_location_name, loc).toString();
        AlertDialogBuilder builder = new AlertDialogBuilder(context);
        builder.setTitle(title).setNegativeButton(context.getString(R.string.clean_up), listener);
        builder.setPositiveButton(R.string.cancel, null);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_apk_detail, null);
        ((TextView) view.findViewById(R.id.content)).setText(SpannableUtils.highlightLabels(text));
        builder.setView(view).createAndShow(true, context);
    }

}
