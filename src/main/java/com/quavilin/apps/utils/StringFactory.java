/*
 * Splits text on commas into a list of trimmed pieces; empty pieces between commas stay, while
 * trailing empty ones are dropped by split.
 */
package com.quavilin.apps.utils;

import java.util.ArrayList;
import java.util.List;

public class StringFactory {
	
	public List<String> String2Array(String temp){
		List<String> tempArrayList = new ArrayList<String>();
		String[] token = temp.split(",");
		
		for (int i = 0; i < token.length; i++) {
			tempArrayList.add(token[i].trim());
		}

		return tempArrayList;
	}
}
