/*
 * Reads and writes game summary rows in tb_games, passing values as positional SQL arguments. The
 * constructor opens one writable database that the object keeps until close is called. Rows come
 * back as Tb_games objects built from the named columns.
 */
package com.zalsaria.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class GamesDAO {
	
	private DBOpenHelper helper;
	private SQLiteDatabase db;
	
	public GamesDAO(Context context) {
		helper = new DBOpenHelper(context);
		db = helper.getWritableDatabase();
	}
	
	/**
	 * Values must follow the column list order. If a row already has this end_time, execSQL
	 * throws, because end_time is the primary key.
	 */
	public void insert(Tb_games tb_games){
		db.execSQL("insert into tb_games(_id,start_time,end_time," +
				"max_speed,max_strength,grade,kaluli,email,upload) values (?,?,?,?,?,?,?,?,?) ", 
				new Object[]{tb_games.getId(),tb_games.getStartTime(),
				tb_games.getEndTime(),tb_games.getMaxSpeed(),tb_games.getMaxStrength(),
				tb_games.getGrade(),tb_games.getKaluli(),tb_games.getEmail(),tb_games.getUpload()});
	}
	
	/**
	 * When a row shares this end_time, "replace into" deletes it and inserts this one, so this
	 * works as an insert-or-overwrite.
	 */
	public void replace(Tb_games tb_games){
		db.execSQL("replace into tb_games(_id,start_time,end_time," +
				"max_speed,max_strength,grade,kaluli,email,upload) values (?,?,?,?,?,?,?,?,?) ", 
				new Object[]{tb_games.getId(),tb_games.getStartTime(),
				tb_games.getEndTime(),tb_games.getMaxSpeed(),tb_games.getMaxStrength(),
				tb_games.getGrade(),tb_games.getKaluli(),tb_games.getEmail(),
				tb_games.getUpload()});
	}
	
	/**
	 * A row is removed only when both start_time and end_time equal the object's values.
	 */
	public void delete(Tb_games tb_games){
		db.execSQL("delete from tb_games where start_time = ? and end_time = ? ",
				new Object[]{tb_games.getStartTime(),tb_games.getEndTime()});
	}
	
	public void close(){
		db.close();
		helper.close();
	}
	
	
	/**
	 * Returns every game stored for the email, or an empty list when none match. There is no ORDER
	 * BY, so the order is whatever SQLite yields.
	 */
	public List<Tb_games> find(String user_email){
		
		Cursor cursor = db.rawQuery("select _id,start_time,end_time,max_speed," +
				"max_strength,grade,kaluli,email,upload from tb_games where email = ?", new String[]{user_email});
		List<Tb_games> tb_games = new ArrayList<Tb_games>();
		
		while(cursor.moveToNext()){
			// Columns are found by name, so the select list order is free. The constructor takes
			// email before upload.
			tb_games.add(new Tb_games(cursor.getInt(cursor.getColumnIndex("_id")),
					cursor.getLong(cursor.getColumnIndex("start_time")),cursor.getLong(cursor.getColumnIndex("end_time")),
					cursor.getInt(cursor.getColumnIndex("max_speed")),cursor.getInt(cursor.getColumnIndex("max_strength")),
					cursor.getInt(cursor.getColumnIndex("grade")),cursor.getInt(cursor.getColumnIndex("kaluli")),
					cursor.getString(cursor.getColumnIndex("email")),cursor.getInt(cursor.getColumnIndex("upload"))
					));
		}
		if (cursor != null) {
			cursor.close();
		}
		return tb_games;
	}
	
	
}
