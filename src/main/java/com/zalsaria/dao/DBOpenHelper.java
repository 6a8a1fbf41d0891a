/*
 * Creates and versions the local SQLite database that the DAO classes in this package use. Each
 * DAO builds its own helper and asks it for a writable database. The first open runs onCreate,
 * which builds four tables. On an upgrade all four tables are dropped and rebuilt, so every stored
 * row is lost.
 */
package com.zalsaria.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBOpenHelper extends SQLiteOpenHelper{
	private static final String DBNAME = "HolyPI.db"; 
	/**
	 * Raising this number makes existing installs run onUpgrade on their next open, which empties
	 * every table.
	 */
	private static final int VERSION = 6;
	
	public DBOpenHelper(Context context) {
		super(context, DBNAME, null, VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		
		//tb_index
		db.execSQL("create table tb_index (_id integer primary key,time varchar(10),is_data integer,is_delete integer,shot_type integer,num_round integer," +
				"startAddr integer,speed integer,power integer,length integer,tap_moment integer,play_times integer,sum_powers integer,angle_of_pitch integer," +
				"angle_of_face integer,fore_back_hand integer,aaa integer,bbb integer,ccc integer,longtime long,user varchar(20),upload integer)");
		
		//tb_user
		db.execSQL("create table tb_user (_id integer," +
				"password varchar(20),level integer,username varchar(20),sex varchar(10)," +
				"hand varchar(10),intico integer,loadtime long,device varchar(100),email varchar(40) primary key,other varchar(100),image BLOB)");
		
		//tb_games
		db.execSQL("create table tb_games(_id integer,start_time long," +
				"end_time long primary key,max_speed integer,max_strength integer,grade integer," +
				"kaluli integer,email varchar(40),upload integer)");
		
		
		
		//tb_Ranks
		db.execSQL("create table tb_ranking(user_email varchar(40) primary key,user_name varchar(20),user_counts integer," +
				"max_speed integer,max_strength integer,grade integer,kaluli integer,talk varchar(20),image BLOB," +
				"ranked integer,extend1 real,extend2 real,extend3 real)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// None of the tables declare foreign keys, so the drop order does not matter. onCreate
		// then rebuilds them empty.
		db.execSQL("drop table if exists tb_ranking");
		db.execSQL("drop table if exists tb_games");
		db.execSQL("drop table if exists tb_index");
		db.execSQL("drop table if exists tb_user");
		onCreate(db);
	}

}
