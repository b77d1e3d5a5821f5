/*
 * Parses a url's query into an insertion-ordered map from names to all their values, and appends
 * such a map back onto a url. Values are neither decoded nor encoded, so they pass through exactly
 * as written.
 */
package com.ixmetia.wixme.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads and writes the query parameters of a url, values kept as they stand in it.
 */
public class ParamsHelper {

	/**
	 * Everything after the first '?' is split on '&', and empty pieces from "&&" are skipped.
	 * Example: "x?a=1&b&a=2" gives a=["1","2"] and b=[""], with a first because the LinkedHashMap
	 * keeps first-seen order. A url without '?' gives an empty map.
	 */
	public static Map<String, String[]> getParametersMap(String url) {
		Map<String, String[]> parameters = new LinkedHashMap<String, String[]>();
		int q = url.indexOf('?');
		if (q < 0)
			return parameters;
		for (String pair : url.substring(q + 1).split("&")) {
			if (pair.isEmpty())
				continue;
			int eq = pair.indexOf('=');
			String name = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			String[] values = parameters.get(name);
			// The old array is copied into a new ArrayList, because a list from Arrays.asList has
			// a fixed size and cannot take the add.
			List<String> list = new ArrayList<String>(values == null ? new ArrayList<String>() : Arrays.asList(values));
			list.add(value);
			parameters.put(name, list.toArray(new String[0]));
		}
		return parameters;
	}

	public static String addParameters(String url, Map<String, String[]> parameters) {
		StringBuilder sb = new StringBuilder(url);
		// The first separator is '?' only when the url has no query yet. Example: "p" with
		// a=["1","2"] becomes "p?a=1&a=2", and "p?x=0" becomes "p?x=0&a=1&a=2".
		char separator = url.indexOf('?') < 0 ? '?' : '&';
		for (Map.Entry<String, String[]> entry : parameters.entrySet()) {
			for (String value : entry.getValue()) {
				sb.append(separator).append(entry.getKey()).append('=').append(value);
				// After the first value every later one is joined with '&', across all names.
				separator = '&';
			}
		}
		return sb.toString();
	}
}
