/*
 * Exposes a ContentProvider under a fixed authority; its onCreate builds a SQLiteOpenHelper for a
 * local database of chat, cached JSON lists, school, province and department data, accounts and
 * activity labels and nodes. SQLiteOpenHelper opens the file only on the first getReadableDatabase
 * or getWritableDatabase call, which then runs the nested helper's onCreate or onUpgrade.
 */
package org.elroren.tcards.app.db;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.BaseColumns;
import android.util.Log;

/**
 * 数据内容提供者
 */
public class BaseProvider extends ContentProvider {


    public static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    public static final String AUTHORITY = "org.elroren.tcards.app.provider.authority";

    /**
     * BaseColumns supplies _ID, so DEFAULT_SORT_ORDER sorts by that key in ascending order; the
     * two MIME strings follow the Android dir/item type pattern.
     */
    public interface BaseConstants extends BaseColumns {
        String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.yaxim.school";
        String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.yaxim.school";
        String DEFAULT_SORT_ORDER = _ID + " ASC";
    }

    /**
     * Set in onCreate, so it stays null until the system has called onCreate on this provider.
     */
    public SQLiteOpenHelper mOpenHelper;

    public static final int MESSAGES = 1;
    public static final int MESSAGE_ID = 2;

    @Override
    public int delete(Uri url, String where, String[] whereArgs) {

        return 0;
    }

    @Override
    public String getType(Uri url) {
        return null;
    }

    @Override
    public Uri insert(Uri url, ContentValues values) {
        return null;
    }

    @Override
    public boolean onCreate() {
        // Building the helper does not open the database, so onCreate, which runs on the main
        // thread, returns true without disk work.
        mOpenHelper = new ChatDatabaseHelper(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri url, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {

        return null;
    }

    @Override
    public int update(Uri url, ContentValues values, String where,
                      String[] whereArgs) {

        return 0;
    }

    /**
     * Logs at info level, with AUTHORITY as the log tag.
     */
    public static void infoLog(String data) {
        Log.i(AUTHORITY, data);
    }

    private static class ChatDatabaseHelper extends SQLiteOpenHelper {

        private static final String DATABASE_NAME = "schoolHouse.db";
        /**
         * Raising this makes SQLiteOpenHelper call onUpgrade on existing databases, which drops
         * and recreates every table and loses its rows.
         */
        private static final int DATABASE_VERSION = 1;

        public ChatDatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // Each Chat row stores a message with its from/to pair, read flag, media size and
            // duration, and location text; AUTOINCREMENT keeps SQLite from reusing deleted _id
            // values.
            db.execSQL("CREATE TABLE Chat"
                    + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + "date INTEGER," + "from_me INTEGER," + "jid TEXT,"
                    + "message TEXT," + "read INTEGER,"
                    + "type INTEGER,duration INTEGER," +
                    "imagewidth INTEGER,imageheight INTEGER," +
                    "message_from TEXT,message_to TEXT,itemType INTEGER,class_id TEXT,nickname TEXT,longitude TEXT,latitude TEXT,pid TEXT,userFlag TEXT" + ");");

            // ChatHistory keeps date, item type, text, the from/to pair, and the head and nickName
            // display fields.
            db.execSQL("CREATE TABLE ChatHistory"
                    + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + "date INTEGER," + "itemType INTEGER," + "message TEXT,"
                    + "message_from TEXT," + "message_to TEXT,head TEXT,nickName TEXT" + ");");
            db.execSQL("CREATE TABLE HomePageList"
                    + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + "userId INTEGER," + "jsoncontent TEXT" + ");");
            db.execSQL("CREATE TABLE ActivitiesList"
                    + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + "id INTEGER," + "nickname TEXT," + "title TEXT,"
                    + "address TEXT," + "label TEXT,"
                    + "jsoncontent TEXT"
                    + ");");
            // School, Province and Department keep the server id beside the local _id; departments
            // and cities are TEXT, so nested lists must be serialized to a string before insert.
            db.execSQL("CREATE TABLE School"
                    + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + "id INTEGER," + "type INTEGER,"
                    + "departments TEXT," + "logo TEXT,"
                    + "name TEXT" + ");");
            db.execSQL("CREATE TABLE Province"
                    + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + "id INTEGER," + "cities TEXT,"
                    + "name TEXT" + ");");
            db.execSQL("CREATE TABLE Department"
                    + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + "id INTEGER," + "schoolId INTEGER,"
                    + "name TEXT" + ");");
            db.execSQL("CREATE TABLE HotRecommend"
                    + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + "jsoncontent TEXT"
                    + ");");
            db.execSQL("CREATE TABLE Account"
                    + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + "accountname TEXT"
                    + ");");
            db.execSQL("CREATE TABLE ActivitiesLabel"
                    + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + "id INTEGER,flag INTEGER," + "labelName TEXT"
                    + ");");
            // ActivitiesNode keeps id and no integers with time, description and a jsonContent
            // payload.
            db.execSQL("CREATE TABLE ActivitiesNode"
                    + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + "id INTEGER,no INTEGER," + "time TEXT," + "jsonContent TEXT," + "description TEXT"
                    + ");");

        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Each of the eleven tables created in onCreate has a matching DROP here; IF EXISTS
            // keeps the upgrade from failing when a table is absent.
            db.execSQL("DROP TABLE IF EXISTS Chat");
            db.execSQL("DROP TABLE IF EXISTS ChatHistory");
            db.execSQL("DROP TABLE IF EXISTS HomePageList");
            db.execSQL("DROP TABLE IF EXISTS ActivitiesList");
            db.execSQL("DROP TABLE IF EXISTS HotRecommend");
            db.execSQL("DROP TABLE IF EXISTS ActivitiesLabel");
            db.execSQL("DROP TABLE IF EXISTS ActivitiesNode");
            db.execSQL("DROP TABLE IF EXISTS Account");
            db.execSQL("DROP TABLE IF EXISTS School");
            db.execSQL("DROP TABLE IF EXISTS Province");
            db.execSQL("DROP TABLE IF EXISTS Department");
            // Recreating after the drops leaves a fresh, empty schema at the new version; no rows
            // are migrated.
            onCreate(db);
        }

    }
}
