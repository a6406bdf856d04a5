/*
 * Keeps subscription rows in the my_subscribe table and exchanges them as ItemInfo objects.
 * Columns map to fields as publication_id to desc, endtime to id, createtime to title, starttime
 * to url and name to imageUrl. Reads, insert and update all use this same mapping, so desc carries
 * the publication id used as the key. Each call makes a new helper, opens the database for one
 * statement and closes it. Errors are printed or turned into false, never thrown from the query.
 */
package com.telterix.richmedia.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.telterix.richmedia.model.ItemInfo;

import java.util.ArrayList;

public class SubscribeDao {
    /**
     * Replaced by a new helper in every method call.
     */
    private RichMediaDbHelper dbHelper;
    private Context context;
    /**
     * Lazily set by the first getInstance call; the context passed later is ignored.
     */
    private static SubscribeDao instance;

    public SubscribeDao(Context context) {
        this.context = context;
    }

    public static SubscribeDao getInstance(Context context) {
        if (instance == null) {
            instance = new SubscribeDao(context);
        }
        return instance;
    }

    /**
     * 根据publication_id查询出itemInfo
     *
     * @return itemInfo item实体对象
     */
    public ItemInfo findByPublicationId(String publication_id) {

        // An empty ItemInfo, not null, is returned when no subscription has this publication_id.
        ItemInfo itemInfo = new ItemInfo();
        // creating a new database helper
        dbHelper = new RichMediaDbHelper(context);
        // opening the database
        SQLiteDatabase database = dbHelper.getWritableDatabase();
        Cursor cursor = null;
        try {
            String[] selectionArgs = {publication_id};
            // The id is passed as a bind argument, so its text is never parsed as SQL.
            cursor = database.rawQuery("select * from my_subscribe where publication_id = ?", selectionArgs);
            if (cursor != null) {
                // All matching rows fill the same object, so with duplicates the last row read
                // wins.
                while (cursor.moveToNext()) {
                    String desc = cursor.getString(cursor.getColumnIndex("publication_id"));
                    String id = cursor.getString(cursor.getColumnIndex("endtime"));
                    String title = cursor.getString(cursor.getColumnIndex("createtime"));
                    String url = cursor.getString(cursor.getColumnIndex("starttime"));
                    String imageUrl = cursor.getString(cursor.getColumnIndex("name"));
                    itemInfo.setDesc(desc);
                    itemInfo.setId(id);
                    itemInfo.setTitle(title);
                    itemInfo.setUrl(url);
                    itemInfo.setImageUrl(imageUrl);
                }
            }
        } catch (Exception e) {
            // Any failure is caught, and the partly filled item is still returned.
            e.printStackTrace();
        } finally {
            if (database != null) {
                database.close();
            }
            if (cursor != null) {
                cursor.close();
            }
        }

        return itemInfo;
    }

    /**
     * 获取数据库中所有的数据
     *
     * @return ArrayList
     */
    public ArrayList getAll() {
        // Raw list of ItemInfo, one per row; empty for an empty table or a failed query.
        ArrayList my_Subscribe_Beanlist = new ArrayList<>();
        dbHelper = new RichMediaDbHelper(context);
        SQLiteDatabase database = dbHelper.getWritableDatabase();
        Cursor cursor = null;
        try {
            cursor = database
                    .rawQuery("SELECT * FROM my_subscribe",
                            null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    // A new ItemInfo for each row keeps the list items independent.
                    ItemInfo itemInfo = new ItemInfo();
                    String desc = cursor.getString(cursor.getColumnIndex("publication_id"));
                    String id = cursor.getString(cursor.getColumnIndex("endtime"));
                    String title = cursor.getString(cursor.getColumnIndex("createtime"));
                    String url = cursor.getString(cursor.getColumnIndex("starttime"));
                    String imageUrl = cursor.getString(cursor.getColumnIndex("name"));
                    itemInfo.setDesc(desc);
                    itemInfo.setId(id);
                    itemInfo.setTitle(title);
                    itemInfo.setUrl(url);
                    itemInfo.setImageUrl(imageUrl);
                    my_Subscribe_Beanlist.add(itemInfo);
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

        return my_Subscribe_Beanlist;
    }

    /**
     * 插入一条记录
     *
     * @param itemInfo item实体数据
     */
    public void insert(ItemInfo itemInfo) {
        // A null item is ignored before the database is opened.
        if (itemInfo == null) {
            return;
        }

        dbHelper = new RichMediaDbHelper(context);
        // Opened outside the try, so an open failure reaches the caller.
        SQLiteDatabase database = dbHelper.getWritableDatabase();
        String publication_id = itemInfo.getDesc();
        String endtime = itemInfo.getId();
        String createtime = itemInfo.getTitle();
        String starttime = itemInfo.getUrl();
        String name = itemInfo.getImageUrl();
        try {
            // Nothing stops a second row with the same publication_id; update later changes all
            // such rows together.
            database.execSQL(
                    "insert into my_subscribe(publication_id,endtime,createtime,starttime,name)values (?,?,?,?,?)",
                    new Object[]{publication_id, endtime, createtime, starttime, name});
        } catch (SQLException e) {
            e.printStackTrace();
        }

        // Placed after the try, so it also runs after a caught SQLException.
        if (database != null) {
            database.close();
        }
    }

    /**
     * 删除所有数据
     *
     * @return boolean 是否删除成功
     */
    public boolean deleteAll() {
        // Reports true unless delete throws, whatever the number of rows removed.
        boolean isSuccess = true;

        dbHelper = new RichMediaDbHelper(context);
        SQLiteDatabase database = dbHelper.getWritableDatabase();
        try {
            database.delete("my_subscribe", null, null);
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
    public boolean update(ItemInfo itemInfo) {
        // A null item throws on its first getter inside the try and yields false.
        boolean isSuccess = true;
        dbHelper = new RichMediaDbHelper(context);
        SQLiteDatabase database = dbHelper.getWritableDatabase();
        try {
            ContentValues values = new ContentValues();
            values.put("publication_id", itemInfo.getDesc());
            values.put("createtime", itemInfo.getTitle());
            values.put("starttime", itemInfo.getUrl());
            values.put("endtime", itemInfo.getId());
            values.put("name", itemInfo.getImageUrl());

            // The row count is not checked, so true is returned even when no row has this
            // publication_id.
            database.update("my_subscribe", values, "publication_id = ?", new String[]{itemInfo.getDesc()});
        } catch (Exception e) {
            // Failure shows only in the return value; nothing is printed.
            isSuccess = false;
        } finally {
            if (database != null) {
                database.close();
            }
        }
        return isSuccess;
    }
}
