/*
 * A pay option built in code: its title and price text.
 */
package com.meldarex.model;

public class Alipay {

	private String title;
	private String money;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getMoney() {
		return money;
	}

	public void setMoney(String money) {
		this.money = money;
	}
}
