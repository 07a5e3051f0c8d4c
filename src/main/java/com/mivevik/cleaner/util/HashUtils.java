/*
 * Produces lowercase hex MD5 digests of salted strings and turns relative paths into hashed keys.
 * encodePath hashes each path segment twice and joins the results with '+'. PathResolver and
 * WhiteListIndex build their lookup keys from these methods.
 */
package com.mivevik.cleaner.util;

import android.text.TextUtils;

import java.security.MessageDigest;

public class HashUtils {

	/**
	 * Strips one leading slash, so "/a/b" and "a/b" both give md5-of-a + "+" + md5-of-b. An empty
	 * segment leaves nothing between its plus signs, so "a//b" gives h(a)++h(b). A trailing slash
	 * is dropped by split, and "/" alone returns "".
	 */
	public static String encodePath(String path) {
		if(path.startsWith("/"))
			path = path.substring(1);
		
		if(TextUtils.isEmpty(path))
			return "";
		
		String[] dirs = path.split("/");
		StringBuilder sb = new StringBuilder();
		for(int i=0; i<dirs.length; i++) {
			if(!TextUtils.isEmpty(dirs[i])) {
				dirs[i] = hashLowerCase(dirs[i]);
				sb.append(md5(('c' + dirs[i].toLowerCase() + "you")));
			}
			if(i != dirs.length-1)
				sb.append('+');
		}
		
		return sb.toString();
	}
	
	 public static String toHex(byte[] digest) { 
        if (null == digest) { 
            return null; 
        } 
        int length = digest.length; 
        char[] dict = "0123456789abcdef".toCharArray(); 
        StringBuilder sb = new StringBuilder(length * 2); 
        for (int i = 0; i < length; i++) { 
            // Masking with 0xf0 before the unsigned shift keeps the index in 0 to 15 even for
            // negative bytes. A byte of -1 gives "ff".
            byte midres = (byte) ((digest[i] & 0xf0) >>> 4); 
            sb.append(dict[midres]); 
            midres = (byte) (digest[i] & 0xf); 
            sb.append(dict[midres]); 
        } 
        return sb.toString(); 
    }

	public static String encodeKey(String key) {
		return (key == null) ? null : md5(("c" + key + "you"));
	}

	public static String md5(String toCheck) {
		String output = null;
		try {
			MessageDigest m = MessageDigest.getInstance("MD5");
			// getBytes uses the platform default charset. A null input throws inside the try and
			// makes the method return null.
			m.update(toCheck.getBytes());
			byte[] digest = m.digest();
			output = toHex(digest);
		} catch (Exception e) {}

		return output;
	}

	public static String hashLowerCase(String key) {
		return (key == null) ? null : md5(key.toLowerCase() + "ijinshan");
	}

	public static String hashSuffixed(String value) {
		return (value == null) ? null : md5(value + "ijinshan");
	}
}
