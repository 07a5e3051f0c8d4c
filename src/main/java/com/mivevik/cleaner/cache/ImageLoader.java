/*
 * Keeps one shared loader. load records which key each ImageView last asked for, serves cached
 * icons at once, and otherwise shows the default icon and reads the real one on a single
 * background thread. The result is cached, then posted to the main thread and applied only if the
 * view still wants that key. release empties both the cache and the map of waiting views.
 */
package com.mivevik.cleaner.cache;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import com.mivevik.cleaner.SecurityApplication;

import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads app icons into list and dialog ImageViews on a background thread. A recycled view shows
 * only the icon of the key it was last asked for.
 */
public class ImageLoader {

	public enum ImageSource {
		// key is a package name
		INSTALLED_APK,
		// key is the path of an APK file
		UNINSTLLED_APK
	}

	private static ImageLoader instance;

	/**
	 * LruCache counts entries here, since sizeOf is not overridden, so it holds up to 100 icons.
	 */
	private LruCache<String, Drawable> icons = new LruCache<String, Drawable>(100);
	/**
	 * Weak keys let views that are no longer referenced drop out of the map. Access is guarded by
	 * the map itself, because the UI thread and the posted results both use it.
	 */
	private Map<ImageView, String> pending = new WeakHashMap<ImageView, String>();
	private ExecutorService executor = Executors.newSingleThreadExecutor();
	private Handler handler = new Handler(Looper.getMainLooper());

	public static synchronized ImageLoader getInstance() {
		if (instance == null) {
			instance = new ImageLoader();
		}
		return instance;
	}

	public void load(final ImageView view, final String key, final ImageSource source) {
		if (view == null || key == null) {
			return;
		}
		Drawable icon = icons.get(key);
		synchronized (pending) {
			// Recorded even on a cache hit, so an older load still running for another key does
			// not later overwrite this icon.
			pending.put(view, key);
		}
		if (icon != null) {
			view.setImageDrawable(icon);
			return;
		}
		// The placeholder covers the icon a recycled view showed for its previous key.
		view.setImageResource(android.R.drawable.sym_def_app_icon);
		executor.execute(new Runnable() {
			@Override
			public void run() {
				// The single-thread executor reads icons one at a time, in the order requested.
				final Drawable drawable = readIcon(key, source);
				// Nothing is cached on failure, so the next load of the key tries again and the
				// view keeps the default icon.
				if (drawable == null) {
					return;
				}
				// Cached before the view check, so the icon is kept even if the view has moved on
				// to another key.
				icons.put(key, drawable);
				handler.post(new Runnable() {
					@Override
					public void run() {
						synchronized (pending) {
							// Example: a row asked for package A and is then reused for B. A's
							// result arrives, pending holds B, and the row is left alone.
							if (key.equals(pending.get(view))) {
								view.setImageDrawable(drawable);
							}
						}
					}
				});
			}
		});
	}

	private Drawable readIcon(String key, ImageSource source) {
		PackageManager pm = SecurityApplication.getInstance().getPackageManager();
		try {
			ApplicationInfo appInfo;
			if (source == ImageSource.INSTALLED_APK) {
				// An uninstalled package makes this throw, and the catch below turns that into
				// null.
				appInfo = pm.getApplicationInfo(key, 0);
			} else {
				PackageInfo info = pm.getPackageArchiveInfo(key, 0);
				if (info == null || info.applicationInfo == null) {
					return null;
				}
				// The archive's resources are read from its own path.
				appInfo = info.applicationInfo;
				appInfo.sourceDir = key;
				appInfo.publicSourceDir = key;
			}
			return appInfo.loadIcon(pm);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Drops the cached icons and forgets the views still waiting for one.
	 */
	public void release() {
		// A load still running can put its icon into the cache afterwards, but it will not reach a
		// view, because its pending entry is gone.
		icons.evictAll();
		synchronized (pending) {
			pending.clear();
		}
	}
}
