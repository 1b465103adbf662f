/*
 * A row built in code: a title, a time or amount text and a drawable resource id.
 */
package com.meldarex.model;

public class MessageUser {

	private String title;
	private String time;
	private int imag;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public int getImag() {
		return imag;
	}

	public void setImag(int imag) {
		this.imag = imag;
	}
}
