/*
 * Stores and queries per-shot rows in tb_index, and clears tb_index and tb_games together. Like
 * the other DAOs, it opens its own DBOpenHelper and keeps one writable handle until close. Rows
 * move in and out as Tb_index objects covering all 22 columns. The aaa column is written from
 * getScore() and read back into the same constructor slot.
 */
package com.zalsaria.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zalsaria.holypi.Tb_index;

import java.util.ArrayList;
import java.util.List;

public class InaccountDAO {
	private DBOpenHelper helper;
	private SQLiteDatabase db;

	public InaccountDAO(Context context) {
		helper = new DBOpenHelper(context);
		db = helper.getWritableDatabase();
	}

	/**
	 * Array positions must line up with the 22 listed columns; aaa takes getScore(). If the _id
	 * already exists, execSQL throws, because _id is the primary key.
	 */
	public void add(Tb_index tb_index) {
		db.execSQL("insert into tb_index (_id,time,is_data,is_delete,"
				+ "shot_type,num_round,startAddr,speed,power,length,"
				+ "tap_moment,play_times,sum_powers,angle_of_pitch,angle_of_face,"
				+ "fore_back_hand,aaa,bbb,ccc,longtime,user,upload) values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
				new Object[] { 
								tb_index.getid(),tb_index.gettime(),tb_index.getis_data(),
								tb_index.getis_delete(),tb_index.getshot_type(),tb_index.getnum_round(),
								tb_index.getstartAddr(),tb_index.getspeed(),tb_index.getpower(),
								tb_index.getlength(),tb_index.gettap_moment(),tb_index.getplay_times(),
								tb_index.getsum_powers(),tb_index.getangle_of_pitch(),tb_index.getangle_of_face(),
								tb_index.getFore_back_hand(),tb_index.getScore(),tb_index.getbbb(),
								tb_index.getccc(),tb_index.getlongtime(),tb_index.getuser(),tb_index.getUpload()});
	}
	
	//获取从startTime到endTime的数据，按 longtime 范围查询
	public List<Tb_index> getGameData(long startTime, long endTime){
		List<Tb_index> tb_index = new ArrayList<Tb_index>();
		// Both bounds are inclusive, so startTime 1000 and endTime 2000 match longtime 1000 and
		// 2000. The bound strings are compared numerically, because the longtime column has
		// numeric affinity.
		Cursor cursor = db.rawQuery("select * from tb_index where longtime >= ? and longtime <= ?", new String[] { String.valueOf(startTime),String.valueOf(endTime)});
		
		while (cursor.moveToNext()) {
			// Columns are read by name, so the select * order does not matter. The 17th
			// constructor argument receives aaa.
			tb_index.add(new Tb_index(cursor.getInt(cursor.getColumnIndex("_id")),
										cursor.getString(cursor.getColumnIndex("time")),
										cursor.getInt(cursor.getColumnIndex("is_data")),
										cursor.getInt(cursor.getColumnIndex("is_delete")),
										cursor.getInt(cursor.getColumnIndex("shot_type")),
										cursor.getInt(cursor.getColumnIndex("num_round")),
										cursor.getInt(cursor.getColumnIndex("startAddr")),
										cursor.getInt(cursor.getColumnIndex("speed")),
										cursor.getInt(cursor.getColumnIndex("power")),
										cursor.getInt(cursor.getColumnIndex("length")), 
										cursor.getInt(cursor.getColumnIndex("tap_moment")),
										cursor.getInt(cursor.getColumnIndex("play_times")), 
										cursor.getInt(cursor.getColumnIndex("sum_powers")),
										cursor.getInt(cursor.getColumnIndex("angle_of_pitch")),
										cursor.getInt(cursor.getColumnIndex("angle_of_face")),
										cursor.getInt(cursor.getColumnIndex("fore_back_hand")),
										cursor.getInt(cursor.getColumnIndex("aaa")),
										cursor.getInt(cursor.getColumnIndex("bbb")),
										cursor.getInt(cursor.getColumnIndex("ccc")),
										cursor.getLong(cursor.getColumnIndex("longtime")),
										cursor.getString(cursor.getColumnIndex("user")),
										cursor.getInt(cursor.getColumnIndex("upload")))); 
	
		}
		
		if (cursor != null) {
			cursor.close();
		}
		return tb_index;
	}

	/**
	 * Same column mapping as add. If the _id already exists, that row is deleted and this one is
	 * inserted in its place.
	 */
	public void replace(Tb_index tb_index) {
		db.execSQL("replace into tb_index (_id,time,is_data,is_delete,"
				+ "shot_type,num_round,startAddr,speed,power,length,"
				+ "tap_moment,play_times,sum_powers,angle_of_pitch,angle_of_face,"
				+ "fore_back_hand,aaa,bbb,ccc,longtime,user,upload) values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
				new Object[] { 
								tb_index.getid(),tb_index.gettime(),tb_index.getis_data(),
								tb_index.getis_delete(),tb_index.getshot_type(),tb_index.getnum_round(),
								tb_index.getstartAddr(),tb_index.getspeed(),tb_index.getpower(),
								tb_index.getlength(),tb_index.gettap_moment(),tb_index.getplay_times(),
								tb_index.getsum_powers(),tb_index.getangle_of_pitch(),tb_index.getangle_of_face(),
								tb_index.getFore_back_hand(),tb_index.getScore(),tb_index.getbbb(),
								tb_index.getccc(),tb_index.getlongtime(),tb_index.getuser(),tb_index.getUpload()});
	}

	/**
	 * Returns the row with this _id, or null when there is none. At most one row can match,
	 * because _id is the primary key.
	 */
	public Tb_index find(int id) {
		Cursor cursor = db.rawQuery("select * from tb_index where _id = ?", new String[] { String.valueOf(id)});
		Tb_index tb_index;
		
		// On a fresh cursor, moveToNext moves to the first row, so this reads only that row.
		if (cursor.moveToNext()) {
			tb_index = new Tb_index(cursor.getInt(cursor.getColumnIndex("_id")),
										cursor.getString(cursor.getColumnIndex("time")),
										cursor.getInt(cursor.getColumnIndex("is_data")),
										cursor.getInt(cursor.getColumnIndex("is_delete")),
										cursor.getInt(cursor.getColumnIndex("shot_type")),
										cursor.getInt(cursor.getColumnIndex("num_round")),
										cursor.getInt(cursor.getColumnIndex("startAddr")),
										cursor.getInt(cursor.getColumnIndex("speed")),
										cursor.getInt(cursor.getColumnIndex("power")),
										cursor.getInt(cursor.getColumnIndex("length")), 
										cursor.getInt(cursor.getColumnIndex("tap_moment")),
										cursor.getInt(cursor.getColumnIndex("play_times")), 
										cursor.getInt(cursor.getColumnIndex("sum_powers")),
										cursor.getInt(cursor.getColumnIndex("angle_of_pitch")),
										cursor.getInt(cursor.getColumnIndex("angle_of_face")),
										cursor.getInt(cursor.getColumnIndex("fore_back_hand")),
										cursor.getInt(cursor.getColumnIndex("aaa")),
										cursor.getInt(cursor.getColumnIndex("bbb")),
										cursor.getInt(cursor.getColumnIndex("ccc")),
										cursor.getLong(cursor.getColumnIndex("longtime")),
										cursor.getString(cursor.getColumnIndex("user")),
										cursor.getInt(cursor.getColumnIndex("upload"))); 			
		}		
		else
			tb_index = null;
		
		if (cursor != null) {
			cursor.close();
		}
		return tb_index;
	}

	// 删除ID为ids的所有记录
	public void detele(Integer... ids) {
		// A call with no ids does nothing, so the statement is never built with an empty "in ()".
		if (ids.length > 0) {
			StringBuffer sb = new StringBuffer();
			// Adds one placeholder per id: three ids give "?,?,?,", and the trailing comma is
			// removed just after.
			for (int i = 0; i < ids.length; i++) {
				sb.append('?').append(',');
			}
			sb.deleteCharAt(sb.length() - 1);
			db = helper.getWritableDatabase();
			// The Integer array is passed as the bind arguments, so each id fills one placeholder
			// in order.
			db.execSQL("delete from tb_index where _id in (" + sb + ")", ids);
		}
	}
	//删除tb_index ,tb_games的表全部内容
	public void deteleAll() {

		// Runs as two separate statements with no transaction; if the second fails, tb_index has
		// already been emptied.
		db.execSQL("delete from tb_index ");
		db.execSQL("delete from tb_games ");
	}
	
	// 关闭数据库
	public void close() {
		db.close();
		helper.close();
	}

	// 查询共有多少记录
	public long getCount() {
		// An aggregate query yields exactly one row even on an empty table, so an empty tb_index
		// returns 0 through the cursor.
		Cursor cursor = db.rawQuery("select count(_id) from tb_index", null);
		if (cursor.moveToNext()) {
			long count = cursor.getLong(0); // 获得结果集中第一条记录中指定列的数据
			if (cursor != null) {
				cursor.close();
			}
			return count;
		}
		return 0;

	}

	public int getMaxId() {
		Cursor cursor = null;
		int res = 0;
		try {
			// max over an empty table still yields one row, whose value is NULL. res starts at 0
			// in case the cursor has no row.
			cursor = db.rawQuery("select max(_id) from tb_index", null);
			if (cursor.moveToLast()) {
				res = cursor.getInt(0); // 获得结果集特定列的数据
				if (cursor != null) {
					cursor.close();
				}
			}
			return res;
		} finally {
			// The finally block closes the cursor on every exit after it was opened, including
			// when reading it throws.
			if (cursor != null) {
				cursor.close();
			}
		}

	}
}
