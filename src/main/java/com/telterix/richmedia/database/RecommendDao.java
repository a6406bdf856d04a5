/*
 * Maps rows of the recommend table to and from RecommendModel, one column to the property of the
 * same name, for ten data columns. Like the other DAOs, each method makes a new helper, opens the
 * database for one statement and closes it before returning. Rows are keyed by booksource_id:
 * findByBookSourceId reads by it and update rewrites every row that has it. insert and update fill
 * the same ten columns, so a model read here can be written back unchanged. Failures are printed
 * or turned into false, and callers never get an exception from the query itself.
 */
package com.telterix.richmedia.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.telterix.richmedia.constants.AppKeys;
import com.telterix.richmedia.model.RecommendModel;

import java.util.ArrayList;

public class RecommendDao {
    /**
     * Overwritten with a new helper in every method; holds nothing later calls depend on.
     */
    private RichMediaDbHelper dbHelper;
    private Context context;
    /**
     * Set by the first getInstance call; later calls return it and ignore their context.
     */
    private static RecommendDao instance;

    public RecommendDao(Context context) {
        this.context = context;
    }

    public static RecommendDao getInstance(Context context) {
        if (instance == null) {
            instance = new RecommendDao(context);
        }
        return instance;
    }

    /**
     *  根据期号ID查询出期刊相关信息
     * @return RecommendModel 期刊数据对象
     */
    public RecommendModel findByBookSourceId(String bookSource_id) {

        // Returned with every field unset when no row matches; callers cannot tell that apart from
        // a row whose columns are all NULL.
        RecommendModel mageDetailBean = new RecommendModel();
        dbHelper = new RichMediaDbHelper(context);
        SQLiteDatabase database = dbHelper.getWritableDatabase();
        Cursor cursor = null;
        String[] selectionArgs = {bookSource_id};
        try {
            // The column here is booksource_id, spelled differently from bookSource_id in
            // my_magazine.
            cursor = database.rawQuery("select * from recommend where booksource_id = ?", selectionArgs);
            if (cursor != null) {
                // All matching rows write into the same model, so the last row read wins.
                while (cursor.moveToNext()) {
                    String beginnum = cursor.getString(cursor.getColumnIndex("beginnum"));
                    String id = cursor.getString(cursor.getColumnIndex("booksource_id"));
                    String cover_url = cursor.getString(cursor.getColumnIndex("cover_url"));
                    String endnum = cursor.getString(cursor.getColumnIndex("endnum"));
                    String source_url = cursor.getString(cursor.getColumnIndex("source_url"));
                    String publicationName = cursor.getString(cursor.getColumnIndex("publicationName"));
                    String name = cursor.getString(cursor.getColumnIndex("name"));
                    String pagePic = cursor.getString(cursor.getColumnIndex("pagePic"));
                    // webflag and weburl exist on a version-1 or version-2 file only after
                    // RichMediaDbHelper.onUpgrade has added them.
                    String webflag = cursor.getString(cursor.getColumnIndex("webflag"));
                    String weburl = cursor.getString(cursor.getColumnIndex("weburl"));
                    mageDetailBean.setBeginNum(beginnum);
                    mageDetailBean.setBookSourceId(id);
                    mageDetailBean.setCoverUrl(cover_url);
                    mageDetailBean.setEndNum(endnum);
                    mageDetailBean.setSourceUrl(source_url);
                    mageDetailBean.setPublicationName(publicationName);
                    mageDetailBean.setName(name);
                    mageDetailBean.setPagePic(pagePic);
                    mageDetailBean.setWebFlag(webflag);
                    mageDetailBean.setWebUrl(weburl);
                }
            }
        } catch (Exception e) {
            // Catches any failure, leaving the model partly filled.
            e.printStackTrace();
        } finally {
            if (database != null) {
                database.close();
            }
            if (cursor != null) {
                cursor.close();
            }
        }

        return mageDetailBean;
    }

    /**
     * 获取数据库中所有的期刊数据
     *
     * @return ArrayList 期刊对象集合
     */
    public ArrayList getAll() {
        // Raw list of RecommendModel, one per row; empty when the table is empty or the query
        // fails.
        ArrayList magazineList = new ArrayList<>();
        Cursor cursor = null;
        dbHelper = new RichMediaDbHelper(context);
        SQLiteDatabase database = dbHelper.getWritableDatabase();
        // getVersion reads the file's stored version, which is already RichMediaDbHelper's version
        // here because opening ran any pending upgrade.
        Log.i(AppKeys.developerMsgKey, "db current version is :" + database.getVersion() + "(RecommendDao.getAllRecommendBean)");
        try {
            cursor = database
                    .rawQuery("SELECT * FROM recommend",
                            null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    // A new model for each row keeps the list items distinct.
                    RecommendModel mageDetailBean = new RecommendModel();
                    String beginnum = cursor.getString(cursor.getColumnIndex("beginnum"));
                    String id = cursor.getString(cursor.getColumnIndex("booksource_id"));
                    String cover_url = cursor.getString(cursor.getColumnIndex("cover_url"));
                    String endnum = cursor.getString(cursor.getColumnIndex("endnum"));
                    String source_url = cursor.getString(cursor.getColumnIndex("source_url"));
                    String publicationName = cursor.getString(cursor.getColumnIndex("publicationName"));
                    String name = cursor.getString(cursor.getColumnIndex("name"));
                    String pagePic = cursor.getString(cursor.getColumnIndex("pagePic"));
                    String webflag = cursor.getString(cursor.getColumnIndex("webflag"));
                    String weburl = cursor.getString(cursor.getColumnIndex("weburl"));
                    mageDetailBean.setBeginNum(beginnum);
                    mageDetailBean.setBookSourceId(id);
                    mageDetailBean.setCoverUrl(cover_url);
                    mageDetailBean.setEndNum(endnum);
                    mageDetailBean.setSourceUrl(source_url);
                    mageDetailBean.setPublicationName(publicationName);
                    mageDetailBean.setName(name);
                    mageDetailBean.setPagePic(pagePic);
                    mageDetailBean.setWebFlag(webflag);
                    mageDetailBean.setWebUrl(weburl);
                    magazineList.add(mageDetailBean);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (database != null) {
                database.close();
            }
        }

        return magazineList;
    }

    /**
     * 插入一条记录
     *
     * @param mageDetailBean 期刊对象
     */
    public void insert(RecommendModel mageDetailBean) {
        // A null model is ignored before any database is opened.
        if (mageDetailBean == null) {
            return;
        }

        dbHelper = new RichMediaDbHelper(context);
        // Opened outside the try, so a failure to open reaches the caller instead of being
        // printed.
        SQLiteDatabase database = dbHelper.getWritableDatabase();

        String beginnum = mageDetailBean.getBeginNum();
        String id = mageDetailBean.getBookSourceId();
        String cover_url = mageDetailBean.getCoverUrl();
        String endnum = mageDetailBean.getEndNum();
        String source_url = mageDetailBean.getSourceUrl();
        String publicationName = mageDetailBean.getPublicationName();
        String name = mageDetailBean.getName();
        String pagePic = mageDetailBean.getPagePic();
        String webflag = mageDetailBean.getWebFlag();
        String weburl = mageDetailBean.getWebUrl();

        try {
            // The bind array follows the column order in the SQL text, not the getter order above.
            // For example, source_url is third and beginnum fourth, so a new column must be added
            // at the same place in both lists.
            database.execSQL(
                    "insert into recommend(booksource_id,cover_url,source_url,beginnum,endnum,publicationName,name,pagePic,webflag,weburl)values (?,?,?,?,?,?,?,?,?,?)",
                    new Object[]{id, cover_url, source_url, beginnum, endnum, publicationName, name, pagePic, webflag, weburl});
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            if (database != null) {
                database.close();
            }
        }
    }

    /**
     * 删除所有数据
     *
     * @return boolean 是否删除成功
     */
    public boolean deleteAll() {
        // True unless delete throws, even when there were no rows.
        boolean isSuccess = true;

        dbHelper = new RichMediaDbHelper(context);
        SQLiteDatabase database = dbHelper.getWritableDatabase();
        try {
            // A null where clause clears the whole table.
            database.delete("recommend", null, null);
        } catch (SQLException e) {
            isSuccess = false;
            e.printStackTrace();
        } finally {
            if (database != null) {
                database.close();
            }
        }

        return isSuccess;
    }

    /**
     * 根据条件修改数据
     *
     * @return boolean 是否修改成功。
     */
    public boolean update(RecommendModel mageDetailBean) {
        // A null argument makes the first getter throw inside the try, so the method returns false
        // instead of throwing.
        boolean isSuccess = true;
        dbHelper = new RichMediaDbHelper(context);
        SQLiteDatabase database = dbHelper.getWritableDatabase();
        try {
            ContentValues values = new ContentValues();
            values.put("beginnum", mageDetailBean.getBeginNum());
            values.put("booksource_id", mageDetailBean.getBookSourceId());
            values.put("cover_url", mageDetailBean.getCoverUrl());
            values.put("endnum", mageDetailBean.getEndNum());
            values.put("source_url", mageDetailBean.getSourceUrl());
            values.put("publicationName", mageDetailBean.getPublicationName());
            values.put("name", mageDetailBean.getName());
            values.put("pagePic", mageDetailBean.getPagePic());
            values.put("webflag", mageDetailBean.getWebFlag());
            values.put("weburl", mageDetailBean.getWebUrl());
            // Every row with this booksource_id gets all ten values, booksource_id itself
            // included. The affected-row count is ignored, so true is also returned when no row
            // matched.
            database.update("recommend", values, "booksource_id = ?", new String[]{mageDetailBean.getBookSourceId()});
        } catch (Exception e) {
            // The exception is not printed; false is the only sign of failure.
            isSuccess = false;
        } finally {
            if (database != null) {
                database.close();
            }
        }
        return isSuccess;
    }

}
