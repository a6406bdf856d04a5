/*
 * Keeps user behaviour events in the userservice table, splitting each BehaviorRecord and its
 * nested ExtraInfo into one flat row. The record's author, summary, date and url go to
 * user_device_id, AppID, AppVersion and refer. Its info's name, author and language go to
 * actionType, actionTime and time_stay. getAll rebuilds both objects per row, so records read back
 * always have info set. Unlike the other DAOs this class has no shared instance. Each method opens
 * and closes its own connection through a new RichMediaDbHelper.
 */
package com.telterix.richmedia.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.telterix.richmedia.model.BehaviorRecord;
import com.telterix.richmedia.model.ExtraInfo;

import java.util.ArrayList;

public class UserServiceDao {
    private RichMediaDbHelper dbHelper;
    private Context context;

    /**
     * Leaves context null, and every method hands context to RichMediaDbHelper, so a usable
     * instance needs the other constructor.
     */
    public UserServiceDao() {
    }

    public UserServiceDao(Context context) {
        this.context = context;
    }

    /**
     * 获取数据库中所有的用户服务数据
     *
     * @return ArrayList  用户服务实体对象集合
     */
    public ArrayList getAll() {
        // Raw list of BehaviorRecord, one per row; empty when the table is empty or the query
        // fails.
        ArrayList al_UserServiceList = new ArrayList<>();
        Cursor cursor = null;
        dbHelper = new RichMediaDbHelper(context);
        SQLiteDatabase database = dbHelper.getWritableDatabase();
        try {
            cursor = database
                    .rawQuery("SELECT * FROM userservice",
                            null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    // A new record for each row keeps list items distinct.
                    BehaviorRecord configModel = new BehaviorRecord();
                    String user_device_id = cursor.getString(cursor.getColumnIndex("user_device_id"));
                    String appId = cursor.getString(cursor.getColumnIndex("AppID"));
                    String appVersion = cursor.getString(cursor.getColumnIndex("AppVersion"));
                    String refer = cursor.getString(cursor.getColumnIndex("refer"));
                    configModel.setAuthor(user_device_id);
                    configModel.setSummary(appId);
                    configModel.setDate(appVersion);
                    configModel.setUrl(refer);
                    // Each row gets its own ExtraInfo, attached below, so no two records share
                    // one.
                    ExtraInfo extraInfo = new ExtraInfo();

                    String actionType = cursor.getString(cursor.getColumnIndex("actionType"));
                    String actionTime = cursor.getString(cursor.getColumnIndex("actionTime"));
                    String time_stay = cursor.getString(cursor.getColumnIndex("time_stay"));
                    extraInfo.setName(actionType);
                    extraInfo.setAuthor(actionTime);
                    extraInfo.setLanguage(time_stay);

                    configModel.setInfo(extraInfo);
                    al_UserServiceList.add(configModel);
                }
            }
        } catch (Exception e) {
            // Failures are printed, and the rows read before the failure are still returned.
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (database != null) {
                database.close();
            }
        }

        return al_UserServiceList;
    }

    /**
     * 插入数据到用户服务数据表
     *
     * @param configModel 用户服务数据实体对象
     */
    public void insert(BehaviorRecord configModel) {
        if (configModel == null) {
            return;
        }

        dbHelper = new RichMediaDbHelper(context);
        // Opened outside the try, so an open failure reaches the caller.
        SQLiteDatabase database = dbHelper.getWritableDatabase();
        // getInfo() is called outside the try, so a BehaviorRecord with a null info throws to the
        // caller before anything is written.
        String user_device_id = configModel.getAuthor();
        String appId = configModel.getSummary();
        String appVersion = configModel.getDate();
        String actionType = configModel.getInfo().getName();
        String actionTime = configModel.getInfo().getAuthor();
        String refer = configModel.getUrl();
        String time_stay = configModel.getInfo().getLanguage();
        try {
            // The seven bind values follow the column order in the SQL text; keep the two lists in
            // step when changing either.
            database.execSQL(
                    "insert into userservice(user_device_id, AppID, AppVersion,actionType,actionTime,refer,time_stay)values (?,?,?,?,?,?,?)",
                    new Object[]{user_device_id, appId, appVersion, actionType, actionTime, refer, time_stay});
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (database != null) {
                database.close();
            }
        }
    }

    /**
     * 删除用户服务数据表中所有的数据
     */
    public void deleteAll() {

        // Returns nothing, so callers cannot tell whether rows were removed.
        dbHelper = new RichMediaDbHelper(context);
        SQLiteDatabase database = dbHelper.getWritableDatabase();
        try {
            // Deletes every row; failures are only printed.
            database.execSQL("delete from userservice");
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (database != null) {
                database.close();
            }
        }
    }

}
