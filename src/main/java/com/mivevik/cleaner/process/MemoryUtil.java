/*
 * Sums the proportional set size of a package's processes. It calls
 * ActivityManager.getProcessMemoryInfo and Debug.MemoryInfo.getTotalPss by reflection, caching
 * each Method object in a static field after the first lookup. Each helper logs and swallows its
 * own failures, returning 0 or null instead.
 */
package com.mivevik.cleaner.process;

import android.app.ActivityManager;
import android.os.Debug.MemoryInfo;

import java.lang.reflect.Method;

public class MemoryUtil {
    private static Method getTotalPssMethod = null;
    private static int getTotalPssOf(MemoryInfo mi) {
        int pss = 0;

        try {
            if (getTotalPssMethod == null) {
                getTotalPssMethod = mi.getClass().getMethod("getTotalPss");
            }
            pss = (Integer)getTotalPssMethod.invoke(mi, new Object[]{});
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        return pss;
    }

    private static Method getProcessMemoryInfoMethod = null;
    private static MemoryInfo[] getProcessMemoryInfos(ActivityManager am, int[] pids) {
        MemoryInfo[] mis = null;
        try {
            if (getProcessMemoryInfoMethod == null) {
                getProcessMemoryInfoMethod = ActivityManager.class.getMethod("getProcessMemoryInfo", new Class[]{int[].class});
            }
            mis = (MemoryInfo[])getProcessMemoryInfoMethod.invoke(am, new Object[]{pids});
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        return mis;
    }

    private static long lastValue = -1;
    /**
     * Expects the item to hold at least one pid, since getPids() stays null until addPid runs. PSS
     * comes in kilobytes, so two processes of 3000 and 1500 give 4500 × 1024 = 4608000 bytes. If
     * the info array comes back null, the first index throws, the catch leaves the sum at 0, and 0
     * is returned.
     */
    public static long getTotalMemory(ActivityManager am, AppProcessItem item) {
        long memory = 0;
        int[] pids = new int[item.getPids().size()];
        for (int i = 0; i < pids.length; i++) {
            pids[i] = item.getPids().get(i);
        }

        try {
            MemoryInfo[] infos = getProcessMemoryInfos(am, pids);
            for (int j = 0; j < pids.length; j++) {
                int pss = getTotalPssOf(infos[j]);

                memory += pss;
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        memory *= 1024;
        return memory;
    }
}
