/*
 * The parts of a multipart/form-data upload: text fields and files, each under a form name, kept
 * in the order they were put. MultipartRequest writes them into the request body.
 */
package com.meldarex.util;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

public class MultipartRequestParams {

	private final Map<String, String> urlParams = new LinkedHashMap<String, String>();
	private final Map<String, File> fileParams = new LinkedHashMap<String, File>();

	/**
	 * A text field; a null key or value is left out.
	 */
	public void put(String key, String value) {
		if (key != null && value != null) {
			urlParams.put(key, value);
		}
	}

	/**
	 * A file part, sent under its own file name; a null key or file is left out.
	 */
	public void put(String key, File file) {
		if (key != null && file != null) {
			fileParams.put(key, file);
		}
	}

	Map<String, String> getUrlParams() {
		return urlParams;
	}

	Map<String, File> getFileParams() {
		return fileParams;
	}
}
