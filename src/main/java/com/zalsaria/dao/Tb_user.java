/*
 * Holds one row of the tb_user table as public fields with matching getters and setters, and does
 * no checking of its own. UserDAO.replace writes the fields in the table's column order.
 * UserDAO.find builds an instance through the twelve-argument constructor in that same order.
 * setValue copies a few profile fields in from a UserInfoData.
 */
package com.zalsaria.dao;

import com.zalsaria.moreactivity.UserInfoData;

public class Tb_user {
	
	public int _id;      
	//id
	public String password;      
	//password
	public int level;      
	//level
	public String username;      
	//username
	public String sex;      
	//sex
	public String hand;  
	//hand
	public int intico;   
	//intico
	public long loadtime; 
	//lastloadtime
	public String device; 
	//deviceid
	public String email;
	public String other;
	/**
	 * Raw bytes kept in the image column as a blob; null until set.
	 */
	public byte[] image;  
	//image
	public Tb_user(){ 
		// Every string field starts empty except sex and hand, which default to the strings for
		// male and right hand, so a fresh record holds no null text; only image starts null.
		_id = 0 ;
		password = "";
		level = 0;
		username = "";
		sex = "男";
		hand = "右手";
		intico = 0;
		loadtime = 0;
		device = "";
		email = "";
		other = "";
		image = null;
	}
	
	
	/**
	 * Arguments follow the column order of the query in UserDAO.find, so adding a column means
	 * changing both together.
	 */
	public Tb_user( int id,            
			String password,         
		    int level,         
		    String inusername,        
		    String insex,        
		    String inhand,    
		    int inintico,     
		    long inloadtime,   
		    String indevice,   
		    String inemail,
		    String inother,
		    byte[] inimage ) {
		this._id = id;
		this.password = password;
		this.level = level;
		this.username = inusername;
		this.sex = insex;
		this.hand = inhand;
		this.intico = inintico;
		this.loadtime = inloadtime;
		this.device = indevice;
		this.email = inemail;
		this.other = inother;
		this.image = inimage;
	}
	
	public void setValue(UserInfoData user_info){
		// Only name, sex, hand and device id are overwritten; id, password, level, intico,
		// loadtime, email, other and image keep their values.
		username = user_info.getName();
		sex = user_info.getSex();
		hand = user_info.getHand();
		device = user_info.getDevID();
	}

	public int getid() {
		return this._id; 
	}

	public void setid(int id) {
		this._id = id;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}
	
	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}
	
	public String getusername() {
		return username;
	}

	public void setusername(String inusername) {
		this.username = inusername;
	}

	public String getsex() {
		return sex;
	}

	public void setsex(String insex) {
		this.sex = insex;
	}

	public String gethand() {
		return hand;
	}

	public void sethand(String inhand) {
		this.hand = inhand;
	}

	public int getintico() {
		return intico;
	}

	public void setintico(int inintico) {
		this.intico = inintico;
	}

	public long getloadtime() {
		return loadtime;
	}

	public void setloadtime(long inloadtime) {
		this.loadtime = inloadtime;
	}

	public String getdevice() {
		return device;
	}

	public void setdevice(String indevice) {
		this.device = indevice;
	}
	
	public String getemail() {
		return email;
	}

	public void setemail(String email) {
		this.email = email;
	}
	
	
	public String getother() {
		return other;
	}

	public void setother(String other) {
		this.other = other;
	}
	
	public byte[] getimage() {
		// Returns the stored array itself, so changes made through it also change this record.
		return image;
	}

	public void setimage(byte[] inimage) {
		this.image = inimage;
	}


}
