/*
 * Stores brand rows (publication id, name, time info and cover URL) in the brands table and reads
 * them back as BrandsModel objects. Each method builds a fresh RichMediaDbHelper, opens a writable
 * database, runs one statement or query and closes the database in finally, so no connection is
 * held between calls. Errors raised inside the try blocks are printed and swallowed, and callers
 * get an empty model, a partial list or false instead of an exception.
 */
package com.telterix.richmedia.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.telterix.richmedia.model.BrandsModel;

import java.util.ArrayList;

public class BrandDao {
	private Context context;
	private static BrandDao instance;
	private RichMediaDbHelper dbHelper;

	public BrandDao(Context context) {
		this.context = context;
	}

	/**
	 * Creates the shared instance on the first call; later calls ignore their context and keep the
	 * first one.
	 */
	public static BrandDao getInstance(Context context) {
		if (instance == null) {
			instance = new BrandDao(context);
		}

		return instance;
	}

	/**
	 * Fills one model from the matching rows. If several rows share the id, the last row's values
	 * remain; if none match, the model comes back with its fields unset.
	 */
	public BrandsModel getBrand(String publication_id) {
		BrandsModel brandsModel = new BrandsModel();
		dbHelper = new RichMediaDbHelper(context);
		SQLiteDatabase database = dbHelper.getWritableDatabase();
		Cursor cursor = null;
		String sql = "select * from brands where publication_id = ?";
		try {
			cursor = database.rawQuery(sql, new String[] { publication_id });
			if (cursor != null) {
				while (cursor.moveToNext()) {
					brandsModel.setPublicationId(cursor.getString(cursor
							.getColumnIndex("publication_id")));
					brandsModel.setName(cursor.getString(cursor
							.getColumnIndex("name")));
					brandsModel.setTimeinfo(cursor.getString(cursor
							.getColumnIndex("timeinfo")));
					brandsModel.setCoverUrl(cursor.getString(cursor
							.getColumnIndex("cover_url")));
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if(database!=null){
				database.close();
			}
			if(cursor!=null){
				cursor.close();
			}
		}

		return brandsModel;
	}

	/**
	 * Returns a raw list holding one BrandsModel per row, in the order SQLite yields them; an
	 * empty table gives an empty list.
	 */
	public ArrayList getAllBrands() {
		ArrayList allBrandModels = new ArrayList();
		dbHelper = new RichMediaDbHelper(context);
		SQLiteDatabase database = dbHelper.getWritableDatabase();
		Cursor cursor = null;
		try {
			cursor = database.rawQuery("SELECT * FROM brands", null);
			if (cursor != null) {
				while (cursor.moveToNext()) {
					BrandsModel brandsModel = new BrandsModel();

					brandsModel.setPublicationId(cursor.getString(cursor
							.getColumnIndex("publication_id")));
					brandsModel.setName(cursor.getString(cursor
							.getColumnIndex("name")));
					brandsModel.setTimeinfo(cursor.getString(cursor
							.getColumnIndex("timeinfo")));
					brandsModel.setCoverUrl(cursor.getString(cursor
							.getColumnIndex("cover_url")));

					allBrandModels.add(brandsModel);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if(database!=null){
				database.close();
			}
		}

		return allBrandModels;
	}

	/**
	 * Appends a row on every call and looks up nothing first; updateBrand is the method that
	 * changes an existing publication_id.
	 */
	public void saveBrand(BrandsModel brandModel) {
		if (brandModel == null) {
			return;
		}
		dbHelper = new RichMediaDbHelper(context);
		SQLiteDatabase database = null;
		try {
			database = dbHelper.getWritableDatabase();

			String coverUrl = brandModel.getCoverUrl();
			String name = brandModel.getName();
			database.execSQL(
					"insert into brands(publication_id,name,timeinfo,cover_url)values (?,?,?,?)",
					new Object[] { brandModel.getPublicationId(), name,
							brandModel.getTimeinfo(), coverUrl });
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (database != null) {
				database.close();
			}
		}
	}

	/**
	 * Removes every row of brands and returns false only when delete throws SQLException.
	 */
	public boolean clearBrands() {
		dbHelper = new RichMediaDbHelper(context);
		SQLiteDatabase database = dbHelper.getWritableDatabase();
		
			try {
				database.delete("brands", null, null);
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

	/**
	 * Overwrites all four columns of the rows whose publication_id equals the model's. It returns
	 * true even when no row matched, because the count returned by update is not checked. A null
	 * model throws inside the try and is reported as false.
	 */
	public boolean updateBrand(BrandsModel brandsModel) {
		dbHelper = new RichMediaDbHelper(context);
		SQLiteDatabase database = null;
		try {
			database = dbHelper.getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put("publication_id", brandsModel.getPublicationId());
			values.put("name", brandsModel.getName());
			values.put("timeinfo", brandsModel.getTimeinfo());
			values.put("cover_url", brandsModel.getCoverUrl());
			database.update("brands", values, "publication_id = ?",
					new String[] { brandsModel.getPublicationId() });
		} catch (Exception e) {
			
			return false;
		} finally {
			if(database!=null){
				database.close();
			}
		}

		return true;
	}
}
