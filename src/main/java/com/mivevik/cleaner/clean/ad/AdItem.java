/*
 * A JunkItem fixed to the ad-folder type, whose getAdName simply returns the name.
 */
package com.mivevik.cleaner.clean.ad;

import com.mivevik.cleaner.clean.JunkItem;

/**
 * A folder left on storage by an advertising SDK. The title is the folder, the name the SDK's
 * name; the path keys its tick.
 */
public class AdItem extends JunkItem {

	public AdItem() {
		super();
		setType(JunkType.JUNK_TYPE_ADV_FOLDER);
	}

	public String getAdName() {
		return getName();
	}
}
