/*
 * Creates and holds the app's SQLite database file, schema version 1, with a favorites table and a
 * push-message table. Only one helper is created per process through getInstance, and both DAOs
 * open their database through it. onCreate adds each table only when a sqlite_master lookup shows
 * it absent.
 */
package cn.talbenia.shanjian_v2.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * 管理数据库--单例类
 **/

public class DatabaseHelper extends SQLiteOpenHelper {
	private static DatabaseHelper instance;
	private String tag = "DBTAG";

	private DatabaseHelper(Context context) {
		super(context, "shanjian.db", null, 1);
	}

	public static DatabaseHelper getInstance(Context context) {
		// The first caller's context builds the instance; contexts passed later are ignored.
		if (instance == null) {
			instance = new DatabaseHelper(context);
		}
		return instance;
	}

	public boolean tableExists(SQLiteDatabase db, String tableName) {
		boolean isTableExist = false;

		// A null name reports false without querying.
		if (tableName == null) {
			return false;
		}

		try {
			// The trimmed name is inserted into the SQL text and matched against sqlite_master
			// rows of type table; any exception, including a query failure, leaves the result
			// false.
			Cursor cursor = db.rawQuery("select count(*) as c from sqlite_master where type ='table' and name ='"
					+ tableName.trim() + "'", null);
			if (cursor.moveToNext()) {
				int count = cursor.getInt(0);
				if (count > 0) {
					isTableExist = true;
				}
			}
			cursor.close();
		} catch (Exception e) {
		}

		return isTableExist;

	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		if (!this.tableExists(db, "tab_Favorite")) {
			// strUrl is UNIQUE here, so the database itself also rejects a second favorite with
			// the same URL.
			db.execSQL("create table tab_Favorite(nID INTEGER PRIMARY KEY AUTOINCREMENT,"
					+ "strTitle varchar(100) NOT NULL,strUrl varchar(100) NOT NULL UNIQUE,"
					+ "dtDateTime varchar(30))");
			Log.i(tag, "创建表tab_Favorite成功");
		}
		if (!this.tableExists(db, "tab_PushMessage")) {
			Log.i(tag, "创建表tab_PushMessage成功");
			// Unlike favorites, strUrl has no UNIQUE rule, so repeated messages with one URL are
			// all kept.
			db.execSQL("create table tab_PushMessage(nID INTEGER PRIMARY KEY AUTOINCREMENT,"
					+ "strTitle varchar(100) NOT NULL,strUrl varchar(100) NOT NULL,"
					+ " dtDateTime varchar(30),nIsRead INTEGER)");
		}
	}

	/**
	 * No migration steps run when the version passed to the constructor rises.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
