/*
 * Junk item for leftover app data: the constructor fixes the residual type, and the scanner fills
 * in the package names and the package pattern read from the residual database.
 */
package com.mivevik.cleaner.clean.model;

import com.mivevik.cleaner.clean.JunkItem;

public class ResidualJunk extends JunkItem {
	private String[] packageNames;
	private String pkgRegistry;

	public ResidualJunk() {
        super();
        setType(JunkType.JUNK_TYPE_RESIDUAL);
	}

	public void setPackageNames(String[] pkgList) {
		packageNames = pkgList;
	}

	public void setPkgRegistry(String pkgReg) {
		pkgRegistry = pkgReg;
	}

	public String[] getPackageNames() {
		return packageNames;
	}
}
