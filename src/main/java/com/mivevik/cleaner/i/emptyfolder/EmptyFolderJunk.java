/*
 * Holds the empty folders found by one scan as a single junk item of the empty-folder type. Paths
 * are kept unique, and the total size sums File.length of each path as it stands on disk when
 * called.
 */
package com.mivevik.cleaner.i.emptyfolder;

import com.mivevik.cleaner.clean.JunkItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class EmptyFolderJunk extends JunkItem {
    private List<String> paths = new ArrayList<String>();
    
    public EmptyFolderJunk() {
        super();
        setType(JunkType.JUNK_TYPE_EMPTY_FOLDERS);
    }

    public synchronized void addPath(String path) {
        if (!paths.contains(path)) {
            paths.add(path);
        }
    }
    
    public List<String> getPaths() {
        return paths;
    }

    public long getTotalSize() {
        long totalSize = 0L;
        for (String path: getPaths()) {
            totalSize += new File(path).length();
        }
        return totalSize;
    }
}
