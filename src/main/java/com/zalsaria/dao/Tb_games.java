/*
 * Carries one tb_games row between GamesDAO and its callers as a mutable, Serializable object. The
 * no-argument constructor leaves email as "" and every number at 0. The full constructor sets all
 * nine fields.
 */
package com.zalsaria.dao;

import java.io.Serializable;

public class Tb_games implements Serializable{

	private static final long serialVersionUID = 1L;
	private int id = 0;
	/**
	 * With the no-argument constructor, email stays "", so GamesDAO.insert stores an empty string
	 * rather than NULL.
	 */
	private String email = "";
	private long start_time;
	/**
	 * end_time is the tb_games primary key, so two objects with equal end_time map to one row
	 * under GamesDAO.replace.
	 */
	private long end_time;
	private int max_speed;
	private int max_strength;
	private int grade;
	private int kaluli;
	private int upload;
	
	public Tb_games(){}
	
	/**
	 * Email comes after kaluli in the parameter list, which is the order GamesDAO.find passes the
	 * columns.
	 */
	public Tb_games(int id, long start_time, long end_time,
			int max_speed, int max_strength, int grade, int kaluli,
			String email, int upload) {
		super();
		this.id = id;
		this.start_time = start_time;
		this.end_time = end_time;
		this.max_speed = max_speed;
		this.max_strength = max_strength;
		this.grade = grade;
		this.kaluli = kaluli;
		this.email = email;
		this.upload = upload;
	}

	public void setId(int id){
		this.id = id;
	}
	
	public void setStartTime(long start_time){
		this.start_time = start_time;
	}
	
	public void setEndTime(long end_time){
		this.end_time = end_time;
	}
	
	public void setMaxSpeed(int max_speed){
		this.max_speed = max_speed;
	}

	public void setMaxStrength(int max_strength) {
		this.max_strength = max_strength;
	}
	
	public void setGrade(int grade){
		this.grade = grade;
	}
	
	public void setKaluli(int kaluli){
		this.kaluli = kaluli;
	}
	
	public void setEmail(String email){
		this.email = email;
	}
	
	public int getId(){
		return id;
	}
	
	public long getStartTime(){
		return this.start_time;
	}
	
	public long getEndTime(){
		return end_time;
	}
	
	public int getMaxSpeed(){
		return max_speed;
	}
	
	public int getMaxStrength(){
		return max_strength;
	}
	
	public int getGrade(){
		return this.grade;
	}
	
	public int getKaluli(){
		return this.kaluli;
	}
	
	public String getEmail(){
		return this.email;
	}

	public int getUpload() {
		return upload;
	}

	public void setUpload(int upload) {
		this.upload = upload;
	}
		
}
