package com.mivevik.cleaner.process;

import java.io.BufferedReader;
import java.io.Reader;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

public class IniConfig {
    private static class IniSection {
		public Collection<String> keys;
		public Map<String, String> values;
		
		public IniSection() {
			keys = new LinkedList<String>();
			values = new HashMap<String, String>();
		}
	}

	private Collection<String> sectionNames;
	private Map<String, IniSection> sections;
		
	public IniConfig() {
		sectionNames = new LinkedList<String>();
		sections = new HashMap<String, IniSection>();
	}

	/**
	 * Returns all the keys in a specified section.
	 * 
	 */
   public final Collection<String> getSectionValues(String section) {
   	// Gives null for an unknown section; otherwise the live internal key list is returned, in file
   	// order.
   	Collection<String> keys = null;
   	IniSection s = sections.get(section);
   	if (s != null) {
   		keys = s.keys;
   	}
   	
		return keys;
   }
	
   public void clear() {
   	sectionNames.clear();
   	sections.clear();
   }
    
    /**
     * Loads configuration content from a Reader, parses information and caches it internally.
     * 
     * @param r character-input stream
     * @return true if content is loaded successfully
     */
    public boolean load(Reader r) {
    	try {
    		// Earlier contents are dropped even if this load then fails.
    		clear();
 
    		BufferedReader in = new BufferedReader(r);

    		IniSection currentSection = null;
    		String line = null;
    		// Reading stops at end of input, at the first empty line, or at a line holding a
    		// single whitespace character; later lines are ignored.
    		while ((line = in.readLine()) != null && line.length() != 0) {
    			if (line.matches("\\s")) {// space-line char
    				break;
    			}
    			
    			switch (line.charAt(0)) {
    			case '#':
    			case ';':
    				continue;
    			case '[':
    				// A header needs at least one character between the brackets. A repeated name
    				// goes back to the section already made for it.
    				if (line.length() > 2 && line.charAt(line.length() - 1) == ']') {
    					String sectionName = line.substring(1, line.length() - 1);
    					if (!sections.containsKey(sectionName)) {
    						currentSection = new IniSection();
    						sectionNames.add(sectionName);
    						sections.put(sectionName, currentSection);
    					} else {
    						currentSection = sections.get(sectionName);
    					}
    				}
    				
    				break;
    			default:
    				// A key line before any section, or one without '=', makes load return false
    				// and keeps what was parsed so far.
    				if (currentSection == null) {
    					throw new Exception("not found section name");
    				}
    				// Splits at the first '=' and does not trim the key or value. A repeated key
    				// is listed again, and its latest value is kept.
    				int pos = line.indexOf('=');
    				if (pos != -1) {
    					String key = line.substring(0, pos);
    					String value = line.substring(pos + 1, line.length());
    					currentSection.keys.add(key);
    					currentSection.values.put(key, value);
    				}
    				else {
    					throw new Exception("invalid key-value format");
    				}
    				
    				break;
    			}
    		}
    	} 
    	catch (Exception e) {
			return false;
		}

	    return true;
	}
}
