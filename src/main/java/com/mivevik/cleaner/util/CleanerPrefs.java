/*
 * Persists the cleaner's flags, a quick-clean timestamp and a whitelist through the application
 * context. Every public getter and setter delegates to the generic put/get helpers at the bottom.
 * Each key is stored in its own SharedPreferences file named after the key itself, so no two
 * settings share a file. The whitelist is kept as one string joined with "|" and split back on
 * read.
 */
package com.mivevik.cleaner.util;

import android.content.Context;
import android.text.TextUtils;

import com.mivevik.cleaner.SecurityApplication;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CleanerPrefs {

	/**
	 * Read once when the class is initialised, so SecurityApplication.getInstance must already
	 * return the running application before any member here is first touched.
	 */
	private static Context appContext = SecurityApplication.getInstance();

	/**
	 * 获取是否已初始化数据库的标志
	 */
    public static boolean hasInitDb() {
        return getBoolean("has_init_db", false);
    }

    public static void setHasInitDb(boolean enable) {
        putBoolean("has_init_db", enable);
    }

    public static void setUseless(boolean enable) {
        putBoolean("useless", enable);
    }

    public static boolean isUseless(){
        // Defaults to true when never set, like the residual flag, while the database and scan
        // flags default to false.
        return getBoolean("useless",true);
    }


    /**
     * 设置扫描残留
     */
    public static void setResidual(boolean enable){
        putBoolean("residual", enable);
    }

    /**
     * 是否扫描残留
     */
    public static boolean isResidual(){
        return getBoolean("residual",true);
    }


    /**
     * 数据库是否需要更新
     */
    public static void setNeedUpdateDbIndex(boolean enable) {
        putBoolean("need_update_db_index", enable);
    }
    public static boolean needUpdateDbIndex() {
        return getBoolean("need_update_db_index", false);
    }

    /**
     * 设置是否已扫描
     */
    public static void setIsScan(boolean enable) {
        putBoolean("IsScan", enable);
    }
    /**
     * 是否已扫描
     */
    public static boolean isScanDone() {
        return getBoolean("IsScan", false);
    }


    /**
     * 设置快速清理时间
     */
    public static void  setRunningAppCleanTime(long time){
        putLong("running_app_clean_time", time);
    }
    /**
     * 获取快速清理时间
     */
    public static long getRunningAppCleanTime(){
        return getLong("running_app_clean_time",0l);
    }

    /**
     * Splits on "|", escaped because split takes a regex, and drops repeats while keeping first
     * order: "a|b|a" gives [a, b]. Empty middle parts survive, so "a||b" gives [a, "", b]. An
     * unset value gives an empty list.
     */
    public static ArrayList<String> getWhiteList() {
        String str = getString("white_list_version", "");
        ArrayList<String> list = new ArrayList<String>();
        if (!TextUtils.isEmpty(str)) {
            List<String> temp = Arrays.asList(str.split("\\|"));
            for(String r: temp) {
                if(!list.contains(r)) {
                    list.add(r);
                }
            }
        }
        return list;
    }

    /**
     * The context argument is unused; storage goes through appContext. Joins entries with "|" and
     * no leading separator, so [a, b] becomes "a|b" and an empty list stores "". An entry
     * containing "|" would come back as two entries.
     */
    public static void saveWhiteList(Context context, ArrayList<String> whiteList) {
        StringBuffer sb = new StringBuffer("");
        for(int i = 0; i < whiteList.size(); i++) {
            String r = whiteList.get(i);
            if(i == 0) {
                sb.append(r);
            }else{
                sb.append("|").append(r);
            }

        }
        setWhiteListVersion(sb.toString());

    }

    /**
     * Writes to the same "white_list_version" key that getWhiteList reads, so any string saved
     * here is read back as the whitelist.
     */
    public static void setWhiteListVersion(String path) {
        String key = "white_list_version";
        putString(key, path);
    }

    public static void putLong(String key,  long longValue) {
        // commit writes synchronously and blocks the caller until the disk write finishes, unlike
        // apply.
        appContext.getSharedPreferences(key, Context.MODE_PRIVATE).edit().putLong(key, longValue).commit();
    }
    public static void putString(String key,  String stValue) {
        appContext.getSharedPreferences(key, Context.MODE_PRIVATE).edit().putString(key, stValue).commit();
    }

    public static void putBoolean(String key,  boolean boolValue) {
        appContext.getSharedPreferences(key, Context.MODE_PRIVATE).edit().putBoolean(key, boolValue).commit();
    }


    public static long getLong(String key,  long defaultValue) {
        return appContext.getSharedPreferences(key, Context.MODE_PRIVATE)
                .getLong(key, defaultValue);
    }

    public static String getString(String key,  String defaultValue) {
        return appContext.getSharedPreferences(key, Context.MODE_PRIVATE).getString(key, defaultValue);
    }

    public static boolean getBoolean(String key, boolean defaultValue) {
        return appContext.getSharedPreferences(key, Context.MODE_PRIVATE).getBoolean(key, defaultValue);
    }
}
