/*
 * Caches ranking entries in tb_ranking. Incoming RankedData objects are converted to Tb_Ranking
 * with their numeric fields narrowed to int, then inserted one statement per row. find reads every
 * row back, and Clear empties the table. One writable handle from its own helper is held until
 * close.
 */
package com.zalsaria.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zalsaria.net.RankedData;

import java.util.ArrayList;
import java.util.List;

public class RankingDAO {
	
	private DBOpenHelper helper;
	private SQLiteDatabase db;
	
	public RankingDAO(Context context) {
		helper = new DBOpenHelper(context);
		db = helper.getWritableDatabase();
	}
	
	/**
	 * Always returns true once the statement runs. If user_email is already stored, execSQL throws
	 * instead, since it is the primary key.
	 */
	public boolean insert(RankedData rankdata){
		Tb_Ranking tb_rank = RankedDataToTbRanking(rankdata);
		
		db.execSQL("insert into tb_ranking(user_email,user_name,user_counts,max_speed,max_strength," +
											"grade,kaluli,talk,image,ranked,extend1,extend2,extend3) values (?,?,?,?,?,?,?,?,?,?,?,?,?) ", 
											new Object[]{tb_rank.getUser_email(),tb_rank.getUser_name(),
															tb_rank.getCounts(),tb_rank.getMax_speed(),
															tb_rank.getMax_strength(),tb_rank.getGrade(),
															tb_rank.getKaluli(),tb_rank.getTalk(),
															tb_rank.getImage(),tb_rank.getRanked(),
															tb_rank.getExtend1(),tb_rank.getExtend2(),
															tb_rank.getExtend3()
															});
		return true;
	}
	
	/**
	 * Inserts each entry with its own statement and no transaction. If the third of three entries
	 * repeats the first entry's email, the first two rows stay and an exception is thrown. Clear
	 * empties the table for a fresh load.
	 */
	public boolean insert(List<? extends RankedData> rankdatas){
		Tb_Ranking tb_rank;
		for(int i=0;i<rankdatas.size();i++){
			tb_rank = RankedDataToTbRanking(rankdatas.get(i));
			db.execSQL("insert into tb_ranking(user_email,user_name,user_counts,max_speed,max_strength," +
												"grade,kaluli,talk,image,ranked,extend1,extend2,extend3) values (?,?,?,?,?,?,?,?,?,?,?,?,?) ", 
												new Object[]{tb_rank.getUser_email(),tb_rank.getUser_name(),
																tb_rank.getCounts(),tb_rank.getMax_speed(),
																tb_rank.getMax_strength(),tb_rank.getGrade(),
																tb_rank.getKaluli(),tb_rank.getTalk(),
																tb_rank.getImage(),tb_rank.getRanked(),
																tb_rank.getExtend1(),tb_rank.getExtend2(),
																tb_rank.getExtend3()
																});
		}
		return true;
	}
	
	public void Clear(){
		db.execSQL("delete from tb_ranking");
	}
	
	public void close(){
		db.close();
		helper.close();
	}
	
	
	public List<Tb_Ranking> find(){
		
		// The empty argument array means the query has no parameters. All rows are returned, with
		// no ORDER BY.
		Cursor cursor = db.rawQuery("select * from tb_ranking", new String[]{});
		List<Tb_Ranking> tb_Ranks = new ArrayList<Tb_Ranking>();
		
		// The extend columns are read as float from their real columns, matching the Tb_Ranking
		// field types.
		while(cursor.moveToNext()){
			tb_Ranks.add(new Tb_Ranking(cursor.getString(cursor.getColumnIndex("user_email")), 
												cursor.getString(cursor.getColumnIndex("user_name")), 
												cursor.getInt(cursor.getColumnIndex("user_counts")),
												cursor.getInt(cursor.getColumnIndex("max_speed")), 
												cursor.getInt(cursor.getColumnIndex("max_strength")),
												cursor.getInt(cursor.getColumnIndex("grade")), 
												cursor.getInt(cursor.getColumnIndex("kaluli")),
												cursor.getString(cursor.getColumnIndex("talk")), 
												cursor.getBlob(cursor.getColumnIndex("image")),
												cursor.getInt(cursor.getColumnIndex("ranked")),
												cursor.getFloat(cursor.getColumnIndex("extend1")),
												cursor.getFloat(cursor.getColumnIndex("extend2")),
												cursor.getFloat(cursor.getColumnIndex("extend3"))												
												));
		}
		if (cursor != null) {
			cursor.close();
		}
		return tb_Ranks;
	}
	
	/**
	 * The (int) casts narrow each value; if a getter returns a floating-point number, the fraction
	 * is dropped toward zero, so 12.9 becomes 12. counts, talk, image and the extend values pass
	 * through unchanged.
	 */
	private Tb_Ranking RankedDataToTbRanking(RankedData rankdata){
		return new Tb_Ranking(rankdata.getUser_email(), rankdata.getUser_name(), rankdata.getCounts(),
																(int)rankdata.getMax_speed(), (int)rankdata.getMax_strength(),
																(int)rankdata.getGrade(), (int)rankdata.getKaluli(),
																rankdata.getTalk(), rankdata.getImage(),(int)rankdata.getRanked(),
																rankdata.getExtend1(), rankdata.getExtend2(),
																rankdata.getExtend3()
																);
	}

}
