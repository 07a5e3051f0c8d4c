/*
 * Streams one bundled asset into a file through an 8 KB buffer until read returns -1. The result
 * is always true, and every failure arrives as an IOException instead.
 */
package com.mivevik.cleaner.util;

import com.mivevik.cleaner.SecurityApplication;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class AssetCopier {
	/**
	 * Copies an asset of the application to destPath, replacing any file there. A missing asset
	 * or a failed write throws.
	 */
	public static boolean copyAsset(String assetName, String destPath) throws IOException {
		InputStream in = SecurityApplication.getInstance().getAssets().open(assetName);
		try {
			// The output is opened inside the outer try, so the asset stream is closed even when
			// the file cannot be created. The nested finally blocks close the output before the
			// input.
			OutputStream out = new FileOutputStream(destPath);
			try {
				byte[] buffer = new byte[8192];
				int count;
				while ((count = in.read(buffer)) != -1) {
					out.write(buffer, 0, count);
				}
			} finally {
				out.close();
			}
		} finally {
			in.close();
		}
		return true;
	}
}
