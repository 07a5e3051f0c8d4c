/*
 * Holds a fixed catalogue of 30 apps as three index-aligned arrays of display names, short
 * descriptions and package names. It also keeps one shared, reference-counted instance:
 * getInstance creates it on first use and counts each caller, and release decrements the count
 * and, at zero, drops the static reference so the next getInstance builds a fresh one.
 */
package com.mivevik.cleaner.view;

import java.util.ArrayList;
import java.util.List;

public class AppCatalog {
	private static AppCatalog instance;
	/**
	 * Entry i in appNames, appDescriptions and appPackages describes the same app, so the three
	 * arrays must keep the same order and length.
	 */
	public static final String[] appNames = {

	"Flipboard", "Coursera", "Moves", "Any.do To-do List & Task List",
			"Gogobot Travel Guide", "VSCO Cam\u00ae",
			"9GAG - Funny pics and videos", "Feedly: Blogs, RSS News Reader",
			"Spotify Music", "IFTTT", "Sunrise Calendar", "Slingshot",
			"Udacity - Learn Programming", "TED",
			"Duolingo: Learn Languages Free", "Noom Weight Loss Coach",
			"Fancy", "Quora", "Cal - Calendar Google/Exchange",
			"Vivino Wine Scanner", "TripAdvisor Hotels Flights",
			"Cookbook - Beautiful Recipes", "Timely Alarm Clock",
			"IMDb Movies & TV", "Pocket", "Vine", "TunnyBrowser",
			"Nike+ Running", "Timable", "Retrica" };

	public static final String[] appDescriptions = {
			"Personal magazine to catch up news",
			"Free online course of top universities",
			"Track your move automatically", "Your mobile to-do list",
			"The Best Travel Apps", "The Standard of Mobile Photography",
			"Best collection of videoes pictures",
			"Aggregate all your favorite websites",
			"Listen to the right music, wherever you are",
			"Put the internet to work for you",
			"Free calendar makes your life easier", "Share your moment",
			"Advance your knowledge in programming",
			"The best app to present talks", "Language learning app",
			"Personalized coach app to loose weight",
			"Online store to buy amazing goods", "The best answer to any question",
			"Google calendar to make you more productive", 
			"The best wine app", "Comprehensive travel app. Awesome",
			"Cookbook provides simple recipes", "The most beautiful and accurate alarm clock",
			"The largest TV&Movie collection",
			"Save web contents, view anytime ","The best way to see and share life in motion",
			"No.1 Android browser. Strongly recommend",
			"Running App tracks your runs",
			"Cover all festivals and events in Hong Kong",
			"Camera with numerous filters"
			};
	
	public static final String[] appPackages = {

		"flipboard.app","org.coursera.android","com.protogeo.moves",
		"com.anydo","com.gogobot.gogodroid","com.vsco.cam",
		"com.ninegag.android.app","com.devhd.feedly","com.spotify.music",
		"com.ifttt.ifttt","am.sunrise.android.calendar","com.facebook.slingshot",
		"com.udacity.android","com.ted.android","com.duolingo",
		"com.wsl.noom","com.thefancy.app","com.quora.android",
		"com.anydo.cal","vivino.web.app","com.tripadvisor.tripadvisor",
		"com.samruston.cookbook","ch.bitspin.timely","com.imdb.mobile",
		"com.ideashower.readitlater.pro","co.vine.android","mobi.mgeek.TunnyBrowser",
		"com.nike.plusgps","com.timable.app","com.venticake.retrica"
	
	};
	
	
	private List<Integer> selectedIds = new ArrayList<Integer>();
	/**
	 * Guards refCount only; the instance itself is created in getInstance outside this lock.
	 */
	private Object lock = new Object();
	private int refCount = 0;

	/**
	 * Example: two calls leave the count at 2; the first release brings it to 1 and the second to
	 * 0, which clears the static reference.
	 */
	public static AppCatalog getInstance() {
		if (instance == null) {
			instance = new AppCatalog();
			instance.init();
		}
		// Each call takes a reference that release() gives back.
		synchronized (instance.lock) {
			instance.refCount++;
		}

		return instance;
	}

	private void init() {
	}

	/**
	 * Clears only the static field; callers still holding the object can keep using it.
	 */
	private void clearInstance()
	{
		instance = null;
	}
	
	public void release() {
		// Each release should pair with an earlier getInstance on the same object, since the
		// instance is cleared only when the count reaches exactly zero.
		synchronized (lock) {
			refCount--;
			if (refCount == 0) {
				clearInstance();
			}
		}
	}
}
