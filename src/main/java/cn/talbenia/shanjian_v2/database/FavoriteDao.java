/*
 * Reads and writes the favorites table: a total count, an insert that skips existing URLs,
 * newest-first paging and a delete by id list. The constructor opens a writable database from the
 * shared DatabaseHelper. addFavorite, getPage and deleteFavorites each close that handle when done
 * while count leaves it open, so count must come before any of them and a fresh DAO is needed
 * after one of them.
 */
package cn.talbenia.shanjian_v2.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.talbenia.shanjian_v2.bean.FavoriteItem;
import cn.talbenia.shanjian_v2.util.AppConfig;

import java.util.ArrayList;

public class FavoriteDao {
	public static int NO_ID = -1;

	private SQLiteDatabase dbLite;
	private DatabaseHelper dbHelper;

	public FavoriteDao(Context context) {
		dbHelper = DatabaseHelper.getInstance(context);
		dbLite = dbHelper.getWritableDatabase(); // 创建数据库
	}

	/**
	 * @return 收藏夹总数量
	 */
	public int count() {
		Cursor cursor = dbLite.rawQuery("select count(*) as count from tab_Favorite", null);
		int count = 0;
		// count(*) returns exactly one row, so the loop runs once; 0 stays only if no row comes
		// back.
		while (cursor.moveToNext()) {
			count = cursor.getInt(cursor.getColumnIndex("count"));
		}
		cursor.close();
		return count;
	}

	/**
	 *
	 * @param favorite
	 *            收藏项
	 * @return 添加成功返回0，已存在返回-1
	 */
	public int addFavorite(FavoriteItem favorite) {

		// The URL is bound as a parameter and matched exactly; String.valueOf turns a null URL
		// into the text "null".
		Cursor cursor = dbLite.rawQuery("select count(strUrl) as count from tab_Favorite where strUrl=?",
				new String[] { String.valueOf(favorite.url) });
		// Returns -1 for an existing URL and 0 after an insert attempt; the insert's own row id or
		// failure is not checked.
		int rowId = -1;

		// 如果存在相同的
		boolean exists = cursor.moveToNext() && cursor.getInt(cursor.getColumnIndex("count")) > 0;
		cursor.close();
		if (exists) {
			dbLite.close();
		} else {
			ContentValues values = new ContentValues();
			values.put("strTitle", favorite.title);
			values.put("strUrl", favorite.url);
			values.put("dtDateTime", favorite.dateTime);
			dbLite.insert("tab_Favorite", null, values);
			dbLite.close();
			rowId = 0;
		}

		return rowId;
	}

	/**
	 * @param pageNo 页码
	 * @return 分页获取收藏夹
	 */
	public ArrayList getPage(int pageNo) {
		ArrayList myList = new ArrayList();
		// Page numbers start at 1: with a pageSize of 10, page 3 builds "limit 20, 10", rows 21 to
		// 30 by descending nID.
		Cursor cursor = dbLite.rawQuery("select * from tab_Favorite order by nID desc limit "
				+ AppConfig.pageSize * (pageNo - 1) + ", " + AppConfig.pageSize, null);
		while (cursor.moveToNext()) {
			FavoriteItem favorite = new FavoriteItem();
			favorite.id = cursor.getInt(cursor.getColumnIndex("nID"));
			favorite.title = cursor.getString(cursor.getColumnIndex("strTitle"));
			favorite.url = cursor.getString(cursor.getColumnIndex("strUrl"));
			favorite.dateTime = cursor.getString(cursor.getColumnIndex("dtDateTime"));
			if (favorite != null) {
				myList.add(favorite);
			}
		}
		cursor.close();
		dbLite.close();
		return myList;
	}

	/**
	 * 删除收藏
	 */
	public void deleteFavorites(String ids) {
		// ids is pasted into the SQL as written, a comma-separated id list such as "3,7" giving
		// "nID in(3,7)".
		dbLite.execSQL("delete from tab_Favorite where nID in(" + ids + ")");
		dbLite.close();
	}
}
