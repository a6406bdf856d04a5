/*
 * Stores and reads magazine cover entries in the my_magazine table, one PublicationDetail per row.
 * Every method builds a new RichMediaDbHelper from the saved context, opens the database, runs one
 * statement and closes the database before returning, so no connection lives between calls. Reads
 * and insert use one fixed column mapping: bookSource_id to thumbnail, cover_url to status,
 * timeinfo to badge, name to id and sourceURL to tag. A detail read here can therefore be inserted
 * again unchanged, except that the cover URL comes back trimmed. Errors are printed and dropped,
 * so callers see an empty result, no row written, or false.
 */
package com.telterix.richmedia.database;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.telterix.richmedia.model.PublicationDetail;

import java.util.ArrayList;

public class MagazineDao {
    /**
     * Replaced by a new helper at the start of every method; no method relies on its value from an
     * earlier call.
     */
    private RichMediaDbHelper dbHelper;
    private Context context;
    /**
     * Created lazily by getInstance from the first context passed in. Later calls return the same
     * object and ignore their argument. The public constructor can still make separate instances.
     */
    private static MagazineDao instance;

    public MagazineDao(Context context) {
        this.context = context;
    }

    public static MagazineDao getInstance(Context context) {
        if (instance == null) {
            instance = new MagazineDao(context);
        }
        return instance;
    }

    /**
     * 根据BookSource_id查询出杂志封面
     *
     * @return PublicationDetail对象包含杂志封面的信息
     */
    public PublicationDetail findByBookSourceId(String bookSource_id) {
        // Returned even when no row matches, so a missing id gives a detail with every field unset
        // rather than null.
        PublicationDetail publicationDetail = new PublicationDetail();
        dbHelper = new RichMediaDbHelper(context);
        // Opening through SQLiteOpenHelper may first run RichMediaDbHelper.onCreate or onUpgrade
        // if the file is new or at an older version.
        SQLiteDatabase database = dbHelper.getWritableDatabase();
        Cursor cursor = null;
        String[] selectionArgs = {bookSource_id};
        try {
            cursor = database.rawQuery("select * from my_magazine where bookSource_id = ?", selectionArgs);
            if (cursor != null) {
                // Every row writes into the same object, so if two rows share the id, the last row
                // read decides the result.
                while (cursor.moveToNext()) {
                    String id = cursor.getString(cursor.getColumnIndex("bookSource_id"));
                    String thumbnailUrl = cursor.getString(cursor.getColumnIndex("cover_url"));
                    String status = cursor.getString(cursor.getColumnIndex("timeinfo"));
                    String title = cursor.getString(cursor.getColumnIndex("name"));
                    String tag = cursor.getString(cursor.getColumnIndex("sourceURL"));
                    publicationDetail.setThumbnail(id);
                    // Only the cover URL is trimmed; the null check keeps a NULL column from
                    // throwing here.
                    publicationDetail.setStatus(thumbnailUrl == null ? null : thumbnailUrl.trim());
                    publicationDetail.setBadge(status);
                    publicationDetail.setId(title);
                    publicationDetail.setTag(tag);
                }
            }
        } catch (Exception e) {
            // Any exception is caught, including a failed column lookup, and the detail keeps
            // whatever fields were set before it.
            e.printStackTrace();
        } finally {
            if (database != null) {
                database.close();
            }
            if (cursor != null) {
                cursor.close();
            }
        }
        return publicationDetail;
    }

    /**
     * 获取数据库中所有的杂志封面信息
     *
     * @return ArrayList
     */
    public ArrayList getAll() {
        // Raw list of PublicationDetail, one per row in the order SQLite returns them; it stays
        // empty for an empty table or when the query fails.
        ArrayList my_mage_beanlist = new ArrayList<>();
        Cursor cursor = null;
        dbHelper = new RichMediaDbHelper(context);
        SQLiteDatabase database = dbHelper.getWritableDatabase();
        try {
            cursor = database
                    .rawQuery("SELECT * FROM my_magazine",
                            null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    // A new object for each row keeps the list items distinct, unlike the single
                    // object reused in findByBookSourceId.
                    PublicationDetail detail = new PublicationDetail();
                    String id = cursor.getString(cursor.getColumnIndex("bookSource_id"));
                    String thumbnailUrl = cursor.getString(cursor.getColumnIndex("cover_url"));
                    String status = cursor.getString(cursor.getColumnIndex("timeinfo"));
                    String title = cursor.getString(cursor.getColumnIndex("name"));
                    String tag = cursor.getString(cursor.getColumnIndex("sourceURL"));
                    detail.setThumbnail(id);
                    detail.setStatus(thumbnailUrl == null ? null : thumbnailUrl.trim());
                    detail.setBadge(status);
                    detail.setId(title);
                    detail.setTag(tag);
                    my_mage_beanlist.add(detail);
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

        return my_mage_beanlist;
    }

    /**
     * 插入一条记录
     *
     * @param detail 包含杂志封面信息的对象
     */
    public void insert(PublicationDetail detail) {

        // A null detail is ignored before any database is opened.
        if (detail == null) {
            return;
        }

        SQLiteDatabase database = null;
        dbHelper = new RichMediaDbHelper(context);
        String bookSource_id = detail.getThumbnail();
        String cover_url = detail.getStatus();
        String timeinfo = detail.getBadge();
        String name = detail.getId();
        String sourceURL = detail.getTag();
        try {
            // This is opened inside the try, so an open failure (SQLiteException is an
            // SQLException) is caught and database stays null.
            database = dbHelper.getWritableDatabase();
            // There is no uniqueness check, so inserting the same bookSource_id twice creates two
            // rows.
            database.execSQL(
                    "insert into my_magazine(bookSource_id, cover_url, timeinfo, name,sourceURL)values (?,?,?,?,?)",
                    new Object[]{bookSource_id, cover_url, timeinfo, name, sourceURL});
        } catch (SQLException e) {
            e.printStackTrace();
        }

        // Runs after the try, so it is also reached after a caught SQLException; the null check
        // covers a failed open.
        if (database != null) {
            database.close();
        }
    }

    /**
     * 删除所有记录
     *
     * @return boolean 是否删除成功
     */
    public boolean deleteAll() {
        // Stays true unless delete throws; clearing an empty table also reports success.
        boolean isSuccess = true;
        dbHelper = new RichMediaDbHelper(context);
        SQLiteDatabase database = dbHelper.getWritableDatabase();
        try {
            // A null where clause removes every row; the deleted-row count is not used.
            database.delete("my_magazine", null, null);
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
     * 根据BookSource_id删除已经删除的杂志封面数据
     *
     * @param bookSource_id 指定的杂志封面ID
     */
    public boolean deleteByBookSourceId(String bookSource_id) {
        // True even when no row matched, because the deleted-row count is not checked.
        boolean isSuccess = true;
        dbHelper = new RichMediaDbHelper(context);
        SQLiteDatabase database = dbHelper.getWritableDatabase();
        try {
            database.delete(
                    "my_magazine",
                    "bookSource_id=?",
                    new String[]{String.valueOf(bookSource_id)});

            // Reached only when delete did not throw.
            Log.e("根据 publication_id删除我的杂志--------------", "--------------" + "");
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

}
