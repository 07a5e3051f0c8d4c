/*
 * Lists the running app processes and reports them to the listener: event 402 at the start, 401
 * for each process and 400 at the end. On API 21 and lower each process also gets its memory use
 * as its size. The end event carries the full list, or the part collected so far when the task
 * finishes mid-loop. It carries null when the task was already finished or no list was returned.
 */
package com.mivevik.cleaner.i.process;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;

import com.mivevik.cleaner.SecurityApplication;
import com.mivevik.cleaner.clean.CleanTask;
import com.mivevik.cleaner.clean.JunkFilter;
import com.mivevik.cleaner.process.AppProcessItem;
import com.mivevik.cleaner.process.MemoryUtil;
import com.mivevik.cleaner.process.RunningAppScanner;

import java.util.ArrayList;
import java.util.List;

/********************************************************************************************
 * 功能说明: 扫描手机使用的内存
 ********************************************************************************************/
public class ProcessJunkScanner extends JunkFilter.BaseJunkFilter {
	private CleanTask canceller = null;

	@Override
	public boolean execute(CleanTask canceller) {
		this.canceller = canceller;
		if (listener != null) {
			listener.onScanItem(402, null); // 开始扫描
		}

		// A task already finished skips collection, and only the start and end events are sent.
		if (this.canceller == null || !this.canceller.isFinished()) {
			collectRunningProcesses(); // 获取手机中正在运行的进程集合
		} else {
			if (listener != null) {
				listener.onScanItem(400, null); // 通知扫描结束
			}
		}

		return false;
	}

	/**
	 * 获取手机中正在运行的进程集合
	 */
	private void collectRunningProcesses() {
		RunningAppScanner.resetWhitelist(SecurityApplication.getInstance()); // 初始化白名单
		List<AppProcessItem> runApps = RunningAppScanner.getRunningApps(SecurityApplication.getInstance()); // 获取手机中运行的进程集合
		List<AppProcessItem> appConponents = new ArrayList<AppProcessItem>(); // 运行的进程集合

		if (this.canceller != null && this.canceller.isFinished()) {
			if (listener != null) {
				listener.onScanItem(400, null); // 通知扫描结束
			}
			return;
		}

		if (runApps != null) {
			AppProcessItem runApp = null;
			ActivityManager activityManager = (ActivityManager) SecurityApplication.getInstance()
					.getSystemService(Context.ACTIVITY_SERVICE); // 获取ActivityManager

			for (int i = 0; i < runApps.size(); i++) {
				runApp = runApps.get(i);
				// Build.VERSION.SDK is the API level as a string, so this branch covers API 21 and
				// lower.
				if (Integer.parseInt(Build.VERSION.SDK) <= 21)
					runApp.setSize(MemoryUtil.getTotalMemory(activityManager, runApp)); // 获取系统内存占用信息
				appConponents.add(runApp); // 添加进程信息(整理过的)
				if (listener != null) {
					listener.onScanItem(401, runApp); // 找到进程
				}
				if (this.canceller != null && this.canceller.isFinished()) {
					if (listener != null) {
						// The partial list already includes the process reported just before this
						// check.
						listener.onScanItem(400, appConponents);
					}
					return;
				}
			}
		}

		if (listener != null) {
			listener.onScanItem(400, runApps);
		}
	}
}
