/*
 * Junk entry for one thumbnail file, marked with the thumbnail junk type when constructed.
 */
package com.mivevik.cleaner.scan.thumbnail;

import com.mivevik.cleaner.clean.JunkItem;

import java.util.ArrayList;
import java.util.List;

public class ThumbnailItem extends JunkItem {
	private List<String> paths = new ArrayList<String>();

	public ThumbnailItem() {
		setType(JunkItem.JunkType.JUNK_TYPE_THUMBNAILS);
	}
}
