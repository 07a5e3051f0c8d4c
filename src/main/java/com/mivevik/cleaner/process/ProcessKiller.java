/*
 * Stops a package described by an AppProcessItem in two stages. First each recorded service
 * component is stopped through the application context. Then the package is ended by one of three
 * routes, chosen from the item's restart flag and the SDK level. The ActivityManager is fetched
 * once and cached in a static field.
 */
package com.mivevik.cleaner.process;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.mivevik.cleaner.SecurityApplication;

import java.util.Iterator;

public class ProcessKiller {
    private static ActivityManager activityManager = null;
    private static PackageManager packageManager = null;

    private ProcessKiller() {
    }

    private synchronized static ActivityManager getActivityManager() {
    	if (activityManager == null) {
    		activityManager = (ActivityManager) SecurityApplication.getInstance().
    				getSystemService(Context.ACTIVITY_SERVICE);
    	}
    	
    	return activityManager;
    }

    /**
     * Logs and swallows the SecurityException that restartPackage can throw, so forceStopApp still
     * runs afterwards.
     */
    private static void restartPackageSafely(ActivityManager am, String package_) {
        try {
            am.restartPackage(package_);
        }
        catch (SecurityException ex) {
            ex.printStackTrace();
        }
    }

    public static void killProcesses(Context context, AppProcessItem item) {
    	int ver = android.os.Build.VERSION.SDK_INT;
    	ActivityManager am = getActivityManager();
    	if (item.getComponents() != null) {
    		Iterator<ComponentName> it = item.getComponents().iterator();
    		while (it.hasNext()) {
				ComponentName componentName = it.next();
				Intent i = new Intent();
				i.setComponent(componentName);
	    		// A failure stopping one service is logged, and the loop goes on to the next
	    		// component.
	    		try {
                    SecurityApplication.getInstance().stopService(i);
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
			}
    	}

    	// A restartable item is only restarted, and the method returns without calling
    	// forceStopApp. From SDK 9 on, background processes are killed and then the util class of
    	// the same name force-stops the package. Below SDK 9, restartPackage is used before the
    	// same force stop.
    	if (item.isRestartable()) {
    		am.restartPackage(item.getPackageName());
       	 	return;
    	}
    	else if (ver > 8) {
    		am.killBackgroundProcesses(item.getPackageName());
    		com.mivevik.cleaner.util.ProcessKiller.forceStopApp(context, item.getPackageName());
    	}
    	else {
    		restartPackageSafely(getActivityManager(), item.getPackageName());
    		com.mivevik.cleaner.util.ProcessKiller.forceStopApp(context, item.getPackageName());
    	}

    }
}
