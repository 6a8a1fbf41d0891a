package com.zalsaria.net;

/**
 * The sign-up form: a UserInfo plus the company code the app sends with it.
 */
public class UserInfoEx extends UserInfo {

	/**
	 * 0 when never set.
	 */
	private int company;

	public int getCompany() {
		return company;
	}

	public void setCompany(int company) {
		this.company = company;
	}

}
