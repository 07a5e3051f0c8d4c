/*
 * Maps hashed path keys, as built by HashUtils.encodePath, back to real directories under external
 * storage by scanning one level at a time. resolvePath splits a key on '+' and resolves it part by
 * part. Each part is looked up in the cache that scanDirectory fills for the directory resolved so
 * far. Both maps only grow for the object's lifetime, so a directory created after its parent was
 * scanned is never found.
 */
package com.mivevik.cleaner.util;

import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class PathResolver {

	private Map<String, Boolean> visitedDirs = null;
	private Map<String, String> dirCache = null;
	private String rootPath = Environment.getExternalStorageDirectory().toString();
	private int rootPathLength = rootPath.length();

	synchronized private Map<String, String> scanDirectory(String relativeDir) {
		// init
		if (dirCache == null)
			dirCache = new HashMap<String, String>();

		if (visitedDirs == null)
			visitedDirs = new HashMap<String, Boolean>();

		// check visited dirs
		if (visitedDirs.get(relativeDir) != null) {
			return dirCache;
		}

		// mark visited
		visitedDirs.put(relativeDir, true);

		// add root dir to cache
		dirCache.put(HashUtils.encodePath(relativeDir), relativeDir);

		// scan and cache direct sub dirs
		String absoluteDir = rootPath + relativeDir;
		File searchDir = new File(absoluteDir);
		File[] fs = searchDir.listFiles();
		// listFiles returns null for a missing or unreadable directory, leaving only the
		// directory's own entry cached.
		if (fs == null)
			return dirCache;

		for (int i = 0; i < fs.length; i++) {
			if (fs[i].isDirectory()) {
				String dirAbsoluteName = fs[i].getAbsolutePath();
				String dirName = dirAbsoluteName.substring(rootPathLength, dirAbsoluteName.length());
				dirCache.put(HashUtils.encodePath(dirName), dirName);
			}
		}

		return dirCache;
	}

	public synchronized String resolvePath(String key) {
		if (key == null || key.trim().length() == 0) {
			return null;
		}

		String[] keys = key.split("\\+");
		int keyLength = keys.length;
		int index = keyLength - 1;

		String dir = "/";
		for (int i = 0; i <= index; i++) {
			if (TextUtils.isEmpty(keys[i]))
				continue;

			String useKey = keys[i];
			// Later parts are prefixed with the encoded path resolved so far. Example: for
			// "H(a)+H(b)", step 0 scans "/" and maps H(a) to "/a"; step 1 looks up
			// encodePath("/a")+"+"+H(b) in the scan of "/a", giving "/a/b".
			if (i != 0)
				useKey = HashUtils.encodePath(dir) + "+" + keys[i];

			dir = scanDirectory(dir).get(useKey);

			// last part resolved
			if (!TextUtils.isEmpty(dir)) {
				if (i == index)
					return dir;
			}
			// part not found
			else {
				// A part missing from the cache makes the HashMap lookup return null, which ends
				// resolution with a null result.
				if (TextUtils.isEmpty(dir))
					return dir;
			}

		}
		return dir;
	}
}
