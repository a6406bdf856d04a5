/*
 * Keeps each publication's issue list in its own table, named magazine_detail_ followed by the
 * publication id, and maps its rows to BookInfo objects. getMagazineDetails and saveMagazineDetail
 * both create the table if it is absent, so either can run first; deleteMagazineDetails only
 * empties a table. BookInfo setters are paired with columns of different names, such as
 * booksource_id with nameEn and cover_url with pageCount. The read and write methods must keep the
 * same pairing. Each call opens and closes its own database.
 */
package com.telterix.richmedia.database;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.telterix.richmedia.model.BookInfo;

import java.util.ArrayList;

public class MagazineDetailDao {
	
	private Context context;
	private static MagazineDetailDao instance;
	private RichMediaDbHelper dbHelper;
	
	public MagazineDetailDao(Context context){
		this.context = context;
	}
	
	/**
	 * Creates the shared instance on the first call; later calls ignore their context and keep the
	 * first one.
	 */
	public static MagazineDetailDao getInstance(Context context){
		if(instance == null){
			instance = new MagazineDetailDao(context);
		}
		
		return instance;
	}

	// Table names cannot be bound as arguments, so the id is quoted as an SQL identifier.
	private static String tableName(String publication_id) {
		// Example: id 12 gives the quoted name "magazine_detail_12". An embedded double quote is
		// doubled, and a null id becomes magazine_detail_null through String.valueOf.
		return "\"magazine_detail_" + String.valueOf(publication_id).replace("\"", "\"\"") + "\"";
	}

	public ArrayList getMagazineDetails(String publication_id) {
		ArrayList magazineDetails = new ArrayList();
		dbHelper = new RichMediaDbHelper(context);
		SQLiteDatabase database = dbHelper.getWritableDatabase();
		Cursor cursor = null;
		// This create statement runs outside the try, so if it fails the exception reaches the
		// caller instead of yielding an empty list.
		String sql1 = "create table IF NOT EXISTS " + tableName(publication_id) +"(_id integer PRIMARY KEY AUTOINCREMENT,booksource_id varchar(30),name varchar(30),timeinfo varchar(30),filespace varchar(30),perno varchar(30),cover_url varchar(100),introduction varchar(100),source_url varchar(100),publication_id varchar(30),special_price varchar(30),beginnum varchar(30),endnum varchar(30))";
		database.execSQL(sql1);
		String sql = "SELECT * FROM " + tableName(publication_id);
		try {
			cursor = database.rawQuery(sql, null);
			if(cursor != null){
				while(cursor.moveToNext()){
					BookInfo bookInfo = new BookInfo();
					// These column-to-field pairs mirror the getters saveMagazineDetail reads, for
					// example filespace into coverUrl and source_url into price.
					bookInfo.setNameEn(cursor.getString(cursor.getColumnIndex("booksource_id")));
					bookInfo.setAuthor(cursor.getString(cursor.getColumnIndex("name")));
					bookInfo.setNameCn(cursor.getString(cursor.getColumnIndex("timeinfo")));
					
					bookInfo.setCoverUrl(cursor.getString(cursor.getColumnIndex("filespace")));
					bookInfo.setPubDate(cursor.getString(cursor.getColumnIndex("perno")));
					bookInfo.setPageCount(cursor.getString(cursor.getColumnIndex("cover_url")));
					bookInfo.setIsbn(cursor.getString(cursor.getColumnIndex("introduction")));
					
					bookInfo.setPrice(cursor.getString(cursor.getColumnIndex("source_url")));
					bookInfo.setCode(cursor.getString(cursor.getColumnIndex("publication_id")));
					bookInfo.setDetail(cursor.getString(cursor.getColumnIndex("special_price")));
					bookInfo.setCategory(cursor.getString(cursor.getColumnIndex("beginnum")));
					bookInfo.setPublisher(cursor.getString(cursor.getColumnIndex("endnum")));
					
					magazineDetails.add(bookInfo);
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		} finally {
			if(cursor != null){
				cursor.close();
			}
			if(database != null){
				database.close();
			}
		}

		return magazineDetails;
		
	}

	/**
	 * A null bookInfo returns true and writes nothing. Otherwise the table is created if needed
	 * and one row is appended, and false comes back only on SQLException.
	 */
	public boolean saveMagazineDetail(BookInfo bookInfo,String publication_id) {
		if(bookInfo == null){
			return true;
		}
		dbHelper = new RichMediaDbHelper(context);
		SQLiteDatabase database = dbHelper.getWritableDatabase();
		String bookSourceId = bookInfo.getNameEn();
		String cover_url = bookInfo.getPageCount();
		String fileSpace = bookInfo.getCoverUrl(); 
		String introduction = bookInfo.getIsbn(); 
		String name = bookInfo.getAuthor();
		String perno = bookInfo.getPubDate(); 
		String sourceUrl = bookInfo.getPrice(); 
		String timeinfo = bookInfo.getNameCn();
		
		// The publication_id column gets the book's own code, not the publication_id argument; the
		// argument only picks the table.
		String publicationId = bookInfo.getCode();
		String specialPrice = bookInfo.getDetail(); 
		String beginnum = bookInfo.getCategory();
		String endNum = bookInfo.getPublisher();
		// This schema must stay identical to the one in getMagazineDetails, because whichever
		// method runs first creates the table.
		String sql = "create table IF NOT EXISTS " + tableName(publication_id) +"(_id integer PRIMARY KEY AUTOINCREMENT,booksource_id varchar(30),name varchar(30),timeinfo varchar(30),filespace varchar(30),perno varchar(30),cover_url varchar(100),introduction varchar(100),source_url varchar(100),publication_id varchar(30),special_price varchar(30),beginnum varchar(30),endnum varchar(30))";
		try {
			database.execSQL(sql);
			database.execSQL(
					"insert into " + tableName(publication_id) + "(booksource_id,name,timeinfo,filespace,perno,cover_url,introduction,source_url,publication_id,special_price,beginnum,endnum)values (?,?,?,?,?,?,?,?,?,?,?,?)",
					new Object[] { bookSourceId, name, timeinfo,fileSpace,perno,cover_url,introduction,sourceUrl,publicationId,specialPrice,beginnum,endNum });
		}catch(SQLException e){
			e.printStackTrace();
			return false;
		}finally{
			if(database != null){
				database.close();
			}
		}
		
		return true;
	}

	/**
	 * Deletes every row but keeps the table. If the table was never created, delete throws
	 * SQLException and the method returns false.
	 */
	public boolean deleteMagazineDetails(String publication_id) {
		dbHelper = new RichMediaDbHelper(context);
		SQLiteDatabase database = dbHelper.getWritableDatabase();	
		try {
			database.delete(tableName(publication_id), null, null);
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
