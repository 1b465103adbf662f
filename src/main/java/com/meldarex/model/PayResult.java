/*
 * Reads the result string a pay call returns, made of key={value} pairs separated by ';', such
 * as resultStatus={9000};memo={...};result={...}, and keeps the resultStatus value ("9000" paid).
 */
package com.meldarex.model;

import android.text.TextUtils;

public class PayResult {

	private String resultStatus;

	public PayResult(String rawResult) {
		// A null or empty string leaves resultStatus null.
		if (TextUtils.isEmpty(rawResult)) {
			return;
		}
		for (String resultParam : rawResult.split(";")) {
			if (resultParam.startsWith("resultStatus")) {
				resultStatus = getValue(resultParam, "resultStatus");
			}
		}
	}

	/**
	 * Takes the text between "key={" and the last "}" of one pair.
	 */
	private String getValue(String content, String key) {
		String prefix = key + "={";
		int end = content.lastIndexOf("}");
		if (!content.startsWith(prefix) || end < prefix.length()) {
			return null;
		}
		return content.substring(prefix.length(), end);
	}

	public String getResultStatus() {
		return resultStatus;
	}
}
