/*
 * Lazily creates one shared loader whose constructor reads the white_list.filter asset as UTF-8
 * text into the public IniConfig. The file is therefore parsed once, on the first getInstance
 * call. An IOException is printed and leaves the config empty or partly filled.
 */
package com.mivevik.cleaner.process;

import android.content.res.AssetManager;

import com.mivevik.cleaner.SecurityApplication;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class WhiteListLoader {
	private static WhiteListLoader instance;
	public IniConfig config = new IniConfig();

	private WhiteListLoader() {
		loadConfig();
	}
	
	/**
	 * Synchronized so that concurrent first calls still build and parse only one instance.
	 */
	public static synchronized WhiteListLoader getInstance() {
		if (instance == null) {
			instance = new WhiteListLoader();
		}
		
		return instance;
	}
	
	private void loadConfig() {
		InputStream input = null;
		InputStreamReader inputreader = null;
 		AssetManager assetManager = null;
	 	
		try {
	 		assetManager = SecurityApplication.getInstance().getAssets();
			input = assetManager.open("white_list.filter");
			inputreader = new InputStreamReader(input, "utf-8");
			config.load(inputreader);
		} 
		catch (IOException e) {
			e.printStackTrace();
		}
		finally {
			if (inputreader != null) {
				try {
					inputreader.close();
				} 
				catch (Exception e) {
				}
				if (input != null) {
					try {
						input.close();
					}
					catch (Exception e) {
					}
				}
			}
		}
	}
}
