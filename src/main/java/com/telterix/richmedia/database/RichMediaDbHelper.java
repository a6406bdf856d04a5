/*
 * Defines the schema of richmedia.db for the DAO classes and brings older files up to the current
 * layout. onCreate builds all nine tables on a new install. onUpgrade handles files at version 1
 * or 2 by adding the tables and columns those versions lack. SQLiteOpenHelper calls these methods
 * itself on the first open of the file after an install or a version change, so the DAOs only
 * create a helper and open the database. Every data column is declared as varchar, so ids, counts
 * and times are all stored and read as strings.
 */
package com.telterix.richmedia.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.telterix.richmedia.constants.AppKeys;

public class RichMediaDbHelper extends SQLiteOpenHelper {
    /**
     * Raising this makes the next open call onUpgrade with the file's stored version as
     * oldVersion. onUpgrade has branches only for oldVersion 1 and 2.
     */
    private static int databaseVersion = 3;
    /**
     * The file name under the app's database directory, shared by every helper instance, so all
     * the DAOs work on the same tables.
     */
    private static String databaseName = "richmedia.db";

    public RichMediaDbHelper(Context context) {
        // A null CursorFactory means the default cursor class is used.
        super(context, databaseName, null, databaseVersion);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        // SQLite does not enforce the lengths in varchar(n), so longer strings are stored whole.
        // Of the nine statements, only my_magazine uses IF NOT EXISTS; the others fail if their
        // table already exists.
        db.execSQL("create table brands("
                + "_id integer PRIMARY KEY AUTOINCREMENT,"
                + "publication_id varchar(30),"
                + "name varchar(30),"
                + "timeinfo varchar(30),"
                + "cover_url varchar(100)"
                + ")");

        // recommend 魔力搭配数据表
        db.execSQL("create table recommend("
                + "_id integer PRIMARY KEY AUTOINCREMENT,"
                + "booksource_id varchar(30),"
                + "cover_url varchar(100),"
                + "source_url varchar(100),"
                + "beginnum varchar(30),"
                + "endnum varchar(30),"
                + "publicationName varchar(30),"
                + "name varchar(100),"
                + "pagePic varchar(100),"
                + "webflag varchar(30),"
                + "weburl varchar(100)"
                + ")");

        // my_subscribe 我的订阅数据表
        db.execSQL("create table my_subscribe("
                + "_id integer PRIMARY KEY AUTOINCREMENT,"
                + "publication_id varchar(30),"
                + "endtime varchar(30),"
                + "createtime varchar(30),"
                + "starttime varchar(30),"
                + "name varchar(30)"
                + ")");

        // userservice 用户服务数据表
        db.execSQL("create table userservice(" +
                "_id integer primary key autoincrement," +
                "user_device_id varchar(20) ," +
                "AppID varchar(20)," +
                "AppVersion varchar(100)," +
                "actionType varchar(100),"
                + "actionTime varchar(100),"
                + "refer varchar(100) ,"
                + "time_stay varchar(100)"
                + ")");

        // mage数据表
        db.execSQL("create table IF NOT EXISTS my_magazine("
                + "_id integer PRIMARY KEY AUTOINCREMENT,"
                + "bookSource_id varchar(30),"
                + "cover_url varchar(100),"
                + "timeinfo varchar(30),"
                + "name varchar(30),"
                + "sourceURL varchar(100)"
                + ")");

        // 首页第一页的分类
        db.execSQL("create table home_class("
                + "_id integer PRIMARY KEY AUTOINCREMENT,"
                + "id varchar(30),"
                + "name varchar(30),"
                + "pri varchar(30),"
                + "status varchar(30),"
                + "num varchar(30)"
                + ")");

        // 首页第一页分类中的品牌数据
        db.execSQL("create table home_brands("
                + "_id integer PRIMARY KEY AUTOINCREMENT,"
                + "publication_id varchar(30),"
                + "name varchar(30),"
                + "timeinfo varchar(30),"
                + "cover_url varchar(100),"
                + "class_name varchar(30),"
                + "position varchar(30),"
                + "icon_url varchar(100),"
                + "brands_num varchar(30)"
                + ")");

        // 首页第一页的滚动数据
        db.execSQL("create table home_carousel("
                + "_id integer PRIMARY KEY AUTOINCREMENT,"
                + "booksource_id varchar(30),"
                + "cover_url varchar(100),"
                + "source_url varchar(100),"
                + "beginnum varchar(30),"
                + "endnum varchar(30),"
                + "publicationName varchar(30),"
                + "name varchar(100),"
                + "pagePic varchar(100),"
                + "webflag varchar(30),"
                + "weburl varchar(100)"
                + ")");

        // 首页第一页分类中的品牌数据的更新量
        db.execSQL("create table brands_update_num("
                + "_id integer PRIMARY KEY AUTOINCREMENT,"
                + "publication_id varchar(30),"
                + "old_num varchar(30),"
                + "new_num varchar(30)"
                + ")");
        // Logged only after all nine tables were created; an earlier failing statement throws
        // before this line.
        Log.i(AppKeys.developerMsgKey, "new create db(RichMediaDBHelper.onCreate)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.i(AppKeys.developerMsgKey, "db version update[ oldVersion=" + oldVersion + "newVersion=" + newVersion + "](RichMediaDBHelper.onUpgrade)");
        // The branches are exclusive and each one goes straight to the version-3 layout. For
        // example, a version-1 file gets home_class, home_brands, home_carousel and
        // brands_update_num created, already including webflag, weburl, icon_url and brands_num,
        // and then gets the two new recommend columns. Any other oldVersion changes nothing.
        if (oldVersion == 1) {
            db.execSQL("create table home_class("
                    + "_id integer PRIMARY KEY AUTOINCREMENT,"
                    + "id varchar(30),"
                    + "name varchar(30),"
                    + "pri varchar(30),"
                    + "status varchar(30),"
                    + "num varchar(30)"
                    + ")");

            // 首页第一页分类中的品牌数据
            db.execSQL("create table home_brands("
                    + "_id integer PRIMARY KEY AUTOINCREMENT,"
                    + "publication_id varchar(30),"
                    + "name varchar(30),"
                    + "timeinfo varchar(30),"
                    + "cover_url varchar(100),"
                    + "class_name varchar(30),"
                    + "position varchar(30),"
                    + "icon_url varchar(100),"
                    + "brands_num varchar(30)"
                    + ")");

            // 首页第一页的滚动数据
            db.execSQL("create table home_carousel("
                    + "_id integer PRIMARY KEY AUTOINCREMENT,"
                    + "booksource_id varchar(30),"
                    + "cover_url varchar(100),"
                    + "source_url varchar(100),"
                    + "beginnum varchar(30),"
                    + "endnum varchar(30),"
                    + "publicationName varchar(30),"
                    + "name varchar(100),"
                    + "pagePic varchar(100),"
                    + "webflag varchar(30),"
                    + "weburl varchar(100)"
                    + ")");

            // 首页第一页分类中的品牌数据的更新量
            db.execSQL("create table brands_update_num("
                    + "_id integer PRIMARY KEY AUTOINCREMENT,"
                    + "publication_id varchar(30),"
                    + "old_num varchar(30),"
                    + "new_num varchar(30)"
                    + ")");

            // ALTER TABLE ADD puts the column at the end, and existing rows read NULL for it.
            db.execSQL("alter table recommend add webflag varchar(30)");
            db.execSQL("alter table recommend add weburl varchar(100)");
        } else if (oldVersion == 2) {
            // 首页第一页分类中的品牌数据的更新量
            db.execSQL("create table brands_update_num("
                    + "_id integer PRIMARY KEY AUTOINCREMENT,"
                    + "publication_id varchar(30),"
                    + "old_num varchar(30),"
                    + "new_num varchar(30)"
                    + ")");

            // A version-2 file already has home_class, home_brands and home_carousel, so this
            // branch creates only brands_update_num and adds the later columns to existing tables.
            db.execSQL("alter table home_carousel add webflag varchar(30)");
            db.execSQL("alter table home_carousel add weburl varchar(100)");
            db.execSQL("alter table recommend add webflag varchar(30)");
            db.execSQL("alter table recommend add weburl varchar(100)");
            db.execSQL("alter table home_brands add icon_url varchar(100)");
            db.execSQL("alter table home_brands add brands_num varchar(30)");
        }
    }
}
