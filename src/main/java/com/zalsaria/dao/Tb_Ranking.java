/*
 * Holds one tb_ranking row in memory as mutable fields with plain getters and setters. The only
 * constructor sets all 13 fields, so the default values written on the fields are always
 * overwritten. The field named counts maps to the table column user_counts.
 */
package com.zalsaria.dao;

public class Tb_Ranking {
	private String user_email = null;
	private String user_name = null;
	private int counts = 0;      // 历史最大 次数
	private int max_speed = 0;
	private int max_strength = 0;
	private int grade = 0;
	private int kaluli = 0;
	private String talk = null;
	/**
	 * setImage and getImage store and return this same array reference, so changing the array
	 * afterwards changes this object.
	 */
	private byte[] image = null;
	private int ranked = 0;
	
	private float extend1 = (float) 0.0;// 扩展字段1：目前数据类型为float
	private float extend2 = (float) 0.0;// 扩展字段2：目前数据类型为float
	private float extend3 = (float) 0.0;// 扩展字段3：目前数据类型为float
	
	/**
	 * Parameters follow the tb_ranking column order, with counts in the user_counts slot and
	 * ranked placed before the three extend values.
	 */
	public Tb_Ranking(String user_email, String user_name,
						int counts, int max_speed, int max_strength,
						int grade, int kaluli, String talk, byte[] image,
						int ranked, float extend1, float extend2,
						float extend3) {
		super();
		this.user_email = user_email;
		this.user_name = user_name;
		this.counts = counts;
		this.max_speed = max_speed;
		this.max_strength = max_strength;
		this.grade = grade;
		this.kaluli = kaluli;
		this.talk = talk;
		this.image = image;
		this.extend1 = extend1;
		this.extend2 = extend2;
		this.extend3 = extend3;
		this.ranked = ranked;
	}

	public String getUser_email() {
		return user_email;
	}

	public void setUser_email(String user_email) {
		this.user_email = user_email;
	}
	
	public int getCounts() {
		return counts;
	}

	public void setCounts(int counts) {
		this.counts = counts;
	}

	public String getUser_name() {
		return user_name;
	}

	public void setUser_name(String user_name) {
		this.user_name = user_name;
	}

	public int getMax_speed() {
		return max_speed;
	}

	public void setMax_speed(int max_speed) {
		this.max_speed = max_speed;
	}

	public int getMax_strength() {
		return max_strength;
	}

	public void setMax_strength(int max_strength) {
		this.max_strength = max_strength;
	}

	public int getGrade() {
		return grade;
	}

	public void setGrade(int grade) {
		this.grade = grade;
	}

	public int getKaluli() {
		return kaluli;
	}

	public void setKaluli(int kaluli) {
		this.kaluli = kaluli;
	}

	public String getTalk() {
		return talk;
	}

	public void setTalk(String talk) {
		this.talk = talk;
	}

	public byte[] getImage() {
		return image;
	}

	public void setImage(byte[] image) {
		this.image = image;
	}

	public float getExtend1() {
		return extend1;
	}

	public void setExtend1(float extend1) {
		this.extend1 = extend1;
	}

	public float getExtend2() {
		return extend2;
	}

	public void setExtend2(float extend2) {
		this.extend2 = extend2;
	}

	public float getExtend3() {
		return extend3;
	}

	public void setExtend3(float extend3) {
		this.extend3 = extend3;
	}

	public int getRanked() {
		return ranked;
	}

	public void setRanked(int ranked) {
		this.ranked = ranked;
	}	
}
