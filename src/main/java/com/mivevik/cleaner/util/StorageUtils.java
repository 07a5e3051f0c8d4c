/*
 * Reads total and free bytes for removable external storage and for the data partition. Each size
 * is the StatFs block count times the block size, returned in an SDCardInfo. getSdCardInfo returns
 * null when external storage is not removable, not mounted, or StatFs rejects its path.
 */
package com.mivevik.cleaner.util;

import android.os.Environment;
import android.os.StatFs;

import com.mivevik.cleaner.model.SDCardInfo;

import java.io.File;

public class StorageUtils {
	public static SDCardInfo getSdCardInfo() {
		boolean sdCardExist =
				Environment.isExternalStorageRemovable() &&
				Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);


		if (sdCardExist) {
			File sdcardDir = Environment.getExternalStorageDirectory();
			try {
				StatFs sf = new StatFs(sdcardDir.getPath());
				// The int block count is widened to long before multiplying, so 16777216 blocks of
				// 4096 bytes give 64 GiB without int overflow.
				long totalBlocks = sf.getBlockCount();
				long blockSize = sf.getBlockSize();
				long availableBlocks = sf.getAvailableBlocks();
				SDCardInfo info = new SDCardInfo();
				info.total = totalBlocks * blockSize;

				// Available blocks are those usable by ordinary apps, which can be fewer than all
				// free blocks.
				info.free = availableBlocks * blockSize;

				return info;
			} catch (IllegalArgumentException e) {
			}

		}
		return null;
	}

    public static SDCardInfo getInternalStorageInfo(){
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSize();
        long totalBlocks = stat.getBlockCount();
        long availableBlocks = stat.getAvailableBlocks();
        SDCardInfo info=new SDCardInfo();
        info.total=totalBlocks*blockSize;
        info.free=availableBlocks*blockSize;
        return info;
    }
}
