/*
 * Caches the home screen in three tables and rebuilds a HomeModel from them. saveHome writes each
 * carousel item to home_carousel, and each category's brands to home_brands keyed by the category
 * name and the brand's index. It then writes each category to home_class with the number of its
 * brands. getHome reverses this by reading the carousel rows and then, for each category row,
 * looking up positions 0 to count-1 in home_brands by name and position. saveHome only inserts, so
 * clearHome is what empties all three tables before a fresh save.
 */
package com.telterix.richmedia.database;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.telterix.richmedia.model.BrandsModel;
import com.telterix.richmedia.model.HomeListModel;
import com.telterix.richmedia.model.HomeModel;
import com.telterix.richmedia.model.RecommendModel;

import java.util.ArrayList;

public class HomeDao {
	private Context context;
	private static HomeDao instance;
	private RichMediaDbHelper dbHelper;

	public HomeDao(Context context) {
		this.context = context;
	}

	/**
	 * Creates the shared instance on the first call; later calls ignore their context and keep the
	 * first one.
	 */
	public static HomeDao getInstance(Context context) {
		if (instance == null) {
			instance = new HomeDao(context);
		}

		return instance;
	}

	/**
	 * A null model writes nothing. The inserts run one by one inside a single try with no
	 * transaction, so an error part way through leaves the rows already inserted in place.
	 */
	public void saveHome(HomeModel homeModel) {
		if (homeModel == null) {
			return;
		}
		dbHelper = new RichMediaDbHelper(context);
		SQLiteDatabase database = null;
		try {
			database = dbHelper.getWritableDatabase();
			ArrayList<RecommendModel> recommendList = homeModel
					.getRecommendList();

			ArrayList<HomeListModel> homeMagazineList = homeModel
					.getPublicationTypeList();

			// Carousel rows carry no position column, so getHome gets them back in the order
			// SQLite returns them.
			if (recommendList != null && !recommendList.isEmpty()) {
				for (int i = 0; i < recommendList.size(); i++) {
					RecommendModel recommendModel = recommendList.get(i);

					String beginNum = recommendModel.getBeginNum();
					String bookSourceId = recommendModel.getBookSourceId();
					String coverUrl = recommendModel.getCoverUrl();
					String endNum = recommendModel.getEndNum();
					String sourceUrl = recommendModel.getSourceUrl();

					String publicationName = recommendModel
							.getPublicationName();
					String name = recommendModel.getName();
					String pagePic = recommendModel.getPagePic();
					String webFlag = recommendModel.getWebFlag();
					String webURL = recommendModel.getWebUrl();

					database.execSQL(
							"insert into home_carousel(booksource_id,cover_url,source_url,beginnum,endnum,publicationName,name,pagePic,webflag,weburl)values (?,?,?,?,?,?,?,?,?,?)",
							new Object[] { bookSourceId, coverUrl, sourceUrl,
									beginNum, endNum, publicationName, name,
									pagePic, webFlag, webURL });

				}
			}

			if (homeMagazineList != null && !homeMagazineList.isEmpty()) {
				for (int i = 0; i < homeMagazineList.size(); i++) {
					HomeListModel homeListModel = homeMagazineList.get(i);

					String id = homeListModel.getId();
					String name = homeListModel.getName();
					String priority = homeListModel.getPriority();
					String status = homeListModel.getStatus();

					// num stays "0" when a category has no brands, and getHome then builds an
					// empty publications list for it.
					String num = "0";
					ArrayList brandsModels = homeListModel.getPublications();
					if (brandsModels != null && !brandsModels.isEmpty()) {
						num = String.valueOf(homeListModel.getPublications()
								.size());

						// The loop index j is stored as position; getHome uses it with the
						// category name to put each brand back in its slot.
						for (int j = 0; j < brandsModels.size(); j++) {
							BrandsModel brandsModel = (BrandsModel) brandsModels.get(j);

							String coverUrl = brandsModel.getCoverUrl();
							String brandsName = brandsModel.getName();
							String publication_id = brandsModel
									.getPublicationId();
							String timeinfo = brandsModel.getTimeinfo();
							String icon_url = brandsModel.getIconUrl();
							String brands_num = brandsModel.getBrandsNum();
							database.execSQL(
									"insert into home_brands(publication_id,name,timeinfo,cover_url,class_name,position,icon_url,brands_num)values (?,?,?,?,?,?,?,?)",
									new Object[] { publication_id, brandsName,
											timeinfo, coverUrl, name,
											String.valueOf(j), icon_url,
											brands_num });

						}
					}

					// The category row carries num, which tells getHome how many positions to look
					// up in home_brands.
					database.execSQL(
							"insert into home_class(id,name,pri,status,num)values (?,?,?,?,?)",
							new Object[] { id, name, priority, status, num });

				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (database != null) {
				database.close();
			}
		}
	}

	/**
	 * Empties the three home tables in turn and returns false only on SQLException; tables already
	 * emptied before the failing delete stay empty.
	 */
	public boolean clearHome() {
		dbHelper = new RichMediaDbHelper(context);
		SQLiteDatabase database = dbHelper.getWritableDatabase();

		try {
			database.delete("home_class", null, null);
			database.delete("home_carousel", null, null);
			database.delete("home_brands", null, null);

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
	 * Returns null only when a SQLException is thrown inside the try; an empty cache gives a model
	 * with two empty lists.
	 */
	public HomeModel getHome() {
		dbHelper = new RichMediaDbHelper(context);
		SQLiteDatabase database = dbHelper.getWritableDatabase();
		HomeModel model = new HomeModel();
		try {
			ArrayList<RecommendModel> recommendList = new ArrayList<RecommendModel>();
			String carsoel_sql = "select * from home_carousel";
			Cursor cursor = database.rawQuery(carsoel_sql, null);
			if (cursor != null) {
				while (cursor.moveToNext()) {
					RecommendModel recommendModel = new RecommendModel();

					String beginNum = cursor.getString(cursor
							.getColumnIndex("beginnum"));
					String bookSourceId = cursor.getString(cursor
							.getColumnIndex("booksource_id"));
					String coverUrl = cursor.getString(cursor
							.getColumnIndex("cover_url"));
					String endNum = cursor.getString(cursor
							.getColumnIndex("endnum"));
					String sourceUrl = cursor.getString(cursor
							.getColumnIndex("source_url"));

					String publicationName = cursor.getString(cursor
							.getColumnIndex("publicationName"));
					String name = cursor.getString(cursor.getColumnIndex("name"));
					String pagePic = cursor.getString(cursor
							.getColumnIndex("pagePic"));
					String webFlag = cursor.getString(cursor
							.getColumnIndex("webflag"));
					String webURL = cursor.getString(cursor
							.getColumnIndex("weburl"));

					recommendModel.setBeginNum(beginNum);
					recommendModel.setBookSourceId(bookSourceId);
					recommendModel.setCoverUrl(coverUrl);
					recommendModel.setEndNum(endNum);
					recommendModel.setSourceUrl(sourceUrl);
					recommendModel.setSourceUrl(sourceUrl);
					recommendModel.setPublicationName(publicationName);
					recommendModel.setName(name);
					recommendModel.setPagePic(pagePic);
					recommendModel.setWebFlag(webFlag);
					recommendModel.setWebUrl(webURL);

					recommendList.add(recommendModel);
				}
				cursor.close();
			}

			model.setRecommendList(recommendList);

			ArrayList<HomeListModel> publicationTypeList = new ArrayList<HomeListModel>();
			String class_sql = "select * from home_class";
			Cursor cursor2 = database.rawQuery(class_sql, null);
			if (cursor2 != null) {
				while (cursor2.moveToNext()) {
					HomeListModel listModel = new HomeListModel();
					// Each column is trimmed, and the trimmed name is then used as class_name when
					// querying home_brands.
					String id = cursor2.getString(cursor2.getColumnIndex("id"))
							.trim();
					String name = cursor2.getString(cursor2.getColumnIndex("name"))
							.trim();
					String priority = cursor2.getString(
							cursor2.getColumnIndex("pri")).trim();
					String status = cursor2.getString(
							cursor2.getColumnIndex("status")).trim();
					String num = cursor2.getString(cursor2.getColumnIndex("num"))
							.trim();

					listModel.setId(id);
					listModel.setName(name);
					listModel.setPriority(priority);
					listModel.setStatus(status);

					ArrayList<BrandsModel> publications = new ArrayList<BrandsModel>();
					// Example: num "3" makes three separate queries, for positions 0, 1 and 2 of
					// this category.
					for (int i = 0; i < Integer.parseInt(num); i++) {
						// A new model is made for each position. If no row matches, an unset
						// BrandsModel is still added, so the list length always equals num; if
						// several rows match, the last one's values win.
						BrandsModel brandsModel = new BrandsModel();
						Cursor cursor3 = database
								.rawQuery(
										"select * from home_brands where class_name = ? and position = ?",
										new String[] { name, String.valueOf(i) });
						while (cursor3.moveToNext()) {
							String coverUrl = cursor3.getString(cursor3
									.getColumnIndex("cover_url"));
							String brandsName = cursor3.getString(cursor3
									.getColumnIndex("name"));
							String publication_id = cursor3.getString(cursor3
									.getColumnIndex("publication_id"));
							String timeinfo = cursor3.getString(cursor3
									.getColumnIndex("timeinfo"));
							
							String iconUrl = cursor3.getString(cursor3.getColumnIndex("icon_url"));
							String brandsNum = cursor3.getString(cursor3.getColumnIndex("brands_num"));

							brandsModel.setCoverUrl(coverUrl);
							brandsModel.setName(brandsName);
							brandsModel.setPublicationId(publication_id);
							brandsModel.setTimeinfo(timeinfo);
							brandsModel.setIconUrl(iconUrl);
							brandsModel.setBrandsNum(brandsNum);
						}
						cursor3.close();

						publications.add(brandsModel);
					}

					listModel.setPublications(publications);

					publicationTypeList.add(listModel);
				}
				cursor2.close();
			}

			// Both lists are set even when empty, so callers get non-null lists unless the method
			// returned null.
			model.setPublicationTypeList(publicationTypeList);

		} catch (SQLException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (database != null) {
				database.close();
			}
		}

		return model;
	}

}
