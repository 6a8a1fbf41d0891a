/*
 * Holds one user's profile as a serializable value object. setValue fills the nickname, sex, hand
 * and device from a Tb_user record, while speed and power come only from their own setters.
 */
package com.zalsaria.moreactivity;

import com.zalsaria.dao.Tb_user;

import java.io.Serializable;

public class UserInfoData implements Serializable {

	/**
	 * Fixed serialization version; changing it breaks reading instances serialized earlier.
	 */
	private static final long serialVersionUID = 1L;

	private String username;  //nickname
	private String sex;
	private int maxspeed;     //best hitting speed
	private int maxpower;  	  //max power
	private String hand;     //favorite hand technique(hand) 	
	private String devID;     //devices
	
	/**
	 * maxspeed and maxpower are not copied here, so they stay 0 on a new object or keep their
	 * earlier values.
	 */
	public void setValue(Tb_user tb_user) {
		username=tb_user.getusername();
		sex=tb_user.getsex();
		hand = tb_user.gethand();
		devID = tb_user.getdevice();
	}
	
	public String getDevID() {
		return devID;
	}
	public void setDevID(String devID) {
		this.devID = devID;
	}	
	public void setName(String _username){
		username=_username;
	}
	
	public void setSpeed(int _MaxSpeed){
		maxspeed=_MaxSpeed;
	}
	
	public void setPower(int _Power){
		maxpower=_Power;
	}
	
	public void setSex(String _sex){
		sex=_sex;
	}
	
	public void setHand(String _hand){
		hand=_hand;
	}

	public String getName(){
		return username;
	
	}
	
	public int  getSpeed(){
		return maxspeed;
	
	}
	
	public int getPower(){
		return maxpower;
	}
	
	public String getSex(){
		return sex;
	}
	
	public String getHand(){
		return hand;
	}
}
