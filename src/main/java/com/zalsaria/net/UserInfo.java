/*
 * Plain bean with ten private fields, each with an unchecked getter and setter, so any value,
 * including null, passes through as given.
 */
package com.zalsaria.net;

/**
 * A user as the server knows it; id is the e-mail. sex: 1 man, 2 woman; hand: 1 left, 2 right.
 */
public class UserInfo {

	private String id;
	private String password;
	private String name;
	/**
	 * The int fields start at 0, which matches none of the sex or hand codes until they are set.
	 */
	private int sex;
	private int hand;
	/**
	 * Birthday is free text; no format is enforced here.
	 */
	private String birthday;
	/**
	 * Renaming these fields or their accessors changes the property names seen by any name-based
	 * mapping, such as JSON.
	 */
	private int heigth;
	private int weigth;
	private String phone;
	private String portrait;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public int getHand() {
		return hand;
	}

	public void setHand(int hand) {
		this.hand = hand;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public int getHeigth() {
		return heigth;
	}

	public void setHeigth(int heigth) {
		this.heigth = heigth;
	}

	public int getWeigth() {
		return weigth;
	}

	public void setWeigth(int weigth) {
		this.weigth = weigth;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getPortrait() {
		return portrait;
	}

	public void setPortrait(String portrait) {
		this.portrait = portrait;
	}

}
