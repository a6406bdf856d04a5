/*
 * Caches number pairs for each publication in brands_update_num and reads them back keyed by
 * publication id. Each call builds a new RichMediaDbHelper and opens and closes its own database.
 * Because saveUpdateNum only appends, repeated saves for one id leave several rows.
 * getAllUpdateNums keeps the last of those rows, since HashMap.put replaces the earlier value for
 * the same key. clearUpdateNums is the way to drop the old rows.
 */
package com.telterix.richmedia.database;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.telterix.richmedia.model.UpdateNum;

import java.util.HashMap;

/**
 * Each row stores publication_id, old_num and new_num, mapped onto UpdateNum publicationId, oldNum
 * and newNum.
 */
public class UpdateNumDao {
	private Context context;
	private static UpdateNumDao instance;
	private RichMediaDbHelper dbHelper;
	
	public UpdateNumDao(Context context){
		this.context = context;
	}
	
	/**
	 * Creates the shared instance on the first call; later calls ignore their context and keep the
	 * first one.
	 */
	public static UpdateNumDao getInstance(Context context){
		if(instance == null){
			instance = new UpdateNumDao(context);
		}
		
		return instance;
	}

	/**
	 * Returns a raw HashMap from publication_id to UpdateNum; it is empty when the table is empty
	 * or the query fails inside the try.
	 */
	public HashMap getAllUpdateNums(){
		HashMap updateNums = new HashMap();
		dbHelper = new RichMediaDbHelper(context);
		SQLiteDatabase database = dbHelper.getWritableDatabase();
		Cursor cursor = null;
		try {
			cursor = database.rawQuery("SELECT * FROM brands_update_num", null);
			if(cursor != null){
				while(cursor.moveToNext()){
					UpdateNum value = new UpdateNum();
					value.setPublicationId(cursor.getString(cursor.getColumnIndex("publication_id")));
					value.setOldNum(cursor.getString(cursor.getColumnIndex("old_num")));
					// new_num goes into newNum, matching the order saveUpdateNum writes back.
					value.setNewNum(cursor.getString(cursor.getColumnIndex("new_num")));
					
					// A null publication_id is stored under the HashMap's null key, which can hold
					// only one entry.
					updateNums.put(cursor.getString(cursor.getColumnIndex("publication_id")), value);
				}
			}
		} catch(Exception e){
			e.printStackTrace();
		} finally {
			if(cursor != null){
				cursor.close();
			}
			if(database != null){
				database.close();
			}
		}

		return updateNums;
	}

	/**
	 * Always inserts: publicationId, oldNum and newNum go to publication_id, old_num and new_num,
	 * with no duplicate check.
	 */
	public void saveUpdateNum(UpdateNum value) {
		// A null value is ignored, and failures during the insert are printed without reaching the
		// caller.
		if(value == null){
			return;
		}
		dbHelper = new RichMediaDbHelper(context);
		SQLiteDatabase database = null;
		try {
			database = dbHelper.getWritableDatabase();
			
			database.execSQL(
					"insert into brands_update_num(publication_id,old_num,new_num)values (?,?,?)",
					new Object[] { value.getPublicationId(),value.getOldNum(),value.getNewNum() });
			
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (database != null) {
				database.close();
			}
		}		
	}

	/**
	 * Removes every row so later saves start from an empty table, and returns false only when
	 * delete throws SQLException.
	 */
	public boolean clearUpdateNums(){
		dbHelper = new RichMediaDbHelper(context);
		SQLiteDatabase database = dbHelper.getWritableDatabase();
		
			try {
				database.delete("brands_update_num", null, null);
			} catch (SQLException e) {
				e.printStackTrace();

				return false;
			} finally {
				if (database != null) {
					database.close();
				}
			}

		return true;
	}


}
