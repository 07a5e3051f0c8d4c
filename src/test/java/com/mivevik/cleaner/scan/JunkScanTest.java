package com.mivevik.cleaner.scan;

import android.support.v4.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JunkScanTest {
    @Test
    public void scanListsEachKindOfJunk() throws Exception {
        ScanScreen.install("com.facebook.katana", 50000);
        ScanScreen.place("Android/data/com.facebook.katana/cache/img.bin", 20000);
        ScanScreen.place("Download/old.apk", 3000);
        ScanScreen.place("DCIM/.thumbnails/t1.jpg", 4000);
        ScanScreen.place(".adcache/ad.bin", 6000);
        ScanScreen.place("Telegram/file.bin", 7000);
        new java.io.File(android.os.Environment.getExternalStorageDirectory(), "EmptyOne").mkdirs();
        FragmentActivity activity = ScanScreen.open();
        for (String row : ScanScreen.rows(activity)) System.out.println("ROW " + row);
        Object frag = activity.getSupportFragmentManager().findFragmentById(com.smarttap.allcleaner.R.id.root);
        for (java.util.Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) { System.out.println("THREAD " + e.getKey()); for (StackTraceElement el : e.getValue()) System.out.println("   " + el); }
        for (String f : new String[]{"scanManager","cleanState","progressValue","scanFinished","totalSize"}) System.out.println("F " + f + "=" + org.robolectric.util.ReflectionHelpers.getField(frag, f));
        System.out.println("W " + ((android.view.View) org.robolectric.util.ReflectionHelpers.getField(frag, "rootView2")).getWidth());
        System.out.println("MASK " + com.mivevik.cleaner.junk.manager.CleanerManager.getInstance().taskMask);
        java.util.List<com.mivevik.cleaner.clean.JunkResult> items = org.robolectric.util.ReflectionHelpers.getField(frag, "groupItems");
        for (com.mivevik.cleaner.clean.JunkResult r : items) System.out.println("ITEM cat=" + r.getCategory() + " type=" + r.getType() + " rem=" + r.isRemovable() + " size=" + r.getTotalSize() + "/" + r.getSortSize());
    }
}
