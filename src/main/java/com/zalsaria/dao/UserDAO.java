/*
 * Stores and reads Tb_user records in the tb_user SQLite table. The constructor opens a writable
 * database through the helper at once, and replace, clear and find all run on that one connection.
 * close must come last because it shuts both the database and the helper.
 */
package com.zalsaria.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class UserDAO 
{

	private SQLiteDatabase db;
	private DBOpenHelper helper;
	public UserDAO(Context context) 
	{
		helper = new DBOpenHelper(context);
		db = helper.getWritableDatabase();
	}

	public void replace( Tb_user tb_user ) 
	{
		// SQLite's replace deletes any row that clashes on a unique key such as _id and then
		// inserts this one, so saving the same id twice overwrites it. The twelve values bind to
		// the placeholders in the listed column order, with the image array bound as a blob.
		db.execSQL("replace into tb_user (_id,password,level,username,sex,hand,intico,loadtime,device,email,other,image) values (?,?,?,?,?,?,?,?,?,?,?,?) ",
				new Object[]{
				tb_user.getid(),
				tb_user.password,
				tb_user.level,
				tb_user.getusername(),
				tb_user.getsex(),
				tb_user.gethand(),
				tb_user.getintico(),
				tb_user.getloadtime(),
				tb_user.getdevice(),
				tb_user.getemail(),
				tb_user.getother(),
				tb_user.getimage(),
				});
	}
	

	public void clear()
	{
		// Deletes every row but keeps the table.
		db.execSQL("delete from tb_user ");
	}

	public void close() 
	{
		db.close();
		helper.close();
	}

	public Tb_user find( String email) 
	{
		// Email is bound as a parameter; if several rows share it, only the first returned is
		// used.
		Cursor cursor = db.rawQuery( "select _id,password,level,username,sex,hand,intico,loadtime,device,email,other,image from tb_user where email = ?",
				new String[]{
				email
				});
		// On a new cursor moveToNext moves to the first row and is false when nothing matched,
		// which leads to the null return; the cursor is closed on both paths.
		if(cursor.moveToNext()) 
		{
			Tb_user user = new Tb_user(
					cursor.getInt(cursor.getColumnIndex("_id")),
					cursor.getString(cursor.getColumnIndex("password")),
					cursor.getInt(cursor.getColumnIndex("level")),
					cursor.getString(cursor.getColumnIndex("username")),
					cursor.getString(cursor.getColumnIndex("sex")),
					cursor.getString(cursor.getColumnIndex("hand")),
					cursor.getInt(cursor.getColumnIndex("intico")),
					cursor.getLong(cursor.getColumnIndex("loadtime")),
					cursor.getString(cursor.getColumnIndex("device")),
					cursor.getString(cursor.getColumnIndex("email")),
					cursor.getString(cursor.getColumnIndex("other")),
					cursor.getBlob(cursor.getColumnIndex("image")));
			if( cursor != null )
			{
				cursor.close();
			}
			return user;
		}
		if( cursor != null )
		{
			cursor.close();
		}
		return null;
	}
	
}
