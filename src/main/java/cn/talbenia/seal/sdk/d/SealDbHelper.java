/*
 * Stores logo images as blobs in a local SQLite table and reads back the newest one. insertLogo
 * writes the bytes reversed, and getLatestLogo reverses them again on reading, so callers see the
 * original order; both go through reverseBytes. Every row written by insertLogo gets the marker
 * value l in column l, which deleteLogo matches in order to remove those rows. onCreate builds the
 * table on first open, and onUpgrade drops and rebuilds it, discarding saved logos.
 */
package cn.talbenia.seal.sdk.d;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Seal Sqlite数据库操作
 */
public class SealDbHelper extends SQLiteOpenHelper {

	/**
	 * Constant: DATABASENAME,
	 * DATABASEVERSION
	 */
	private static final String DATABASENAME = "seal_db", LOGOTABLE = "seallogo";
	private final static int DATABASEVERSION = 1;

	/**
	 * 构造方法
	 * @param context
	 */
	public SealDbHelper(Context context) {
		super(context, DATABASENAME, null, DATABASEVERSION);
	}

	/**
	 * 字节数组翻转
	 * @param bits
	 * @return byte[]
	 */
	private byte[] reverseBytes(byte[] bits) {
		// Boxes each byte into a list, reverses the list and unboxes it into a new array. For
		// example, {1,2,3} becomes {3,2,1}, and applying the method twice restores the input; bits
		// must not be null.
		List bitsList = new ArrayList();
		for (byte b : bits) {
			bitsList.add(b);
		}
		Collections.reverse(bitsList);

		byte[] result = new byte[bits.length];
		for (int i = 0; i < bitsList.size(); i++) {
			result[i] = (Byte) bitsList.get(i);
		}
		return result;
	}

	/**
	 * 存储印章信息到本地Sqlite
	 * @param data 印章二进制数据
	 * @return long 成功 返回值为id,失败 返回-1
	 */
	public long insertLogo(byte[] data) {
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues cv = new ContentValues();
		// 将数组反转后存储
		byte[] reverseData = reverseBytes(data);
		cv.put("data", reverseData);
		cv.put("l", "l");
		// Returns the new row id, or -1 when SQLiteDatabase.insert fails.
		return db.insert(LOGOTABLE, null, cv);

	}

	/**
	 * 查询本地印章数据库文件
	 * @return Cursor
	 */
	public Cursor queryLogos() {
		SQLiteDatabase db = this.getReadableDatabase();
		// Descending id puts the most recent insert first, because ids autoincrement. The caller
		// owns the returned cursor and must close it.
		Cursor result = db.query(LOGOTABLE, null, null, null, null, null,
				" id  desc");
		return result;
	}

	/**
	 * 获取最新印章文件
	 * @return byte[]
	 */
	public byte[] getLatestLogo() {
		byte[] result = null;
		Cursor cursor = queryLogos();
		// Returns null when the table is empty.
		if (cursor.getCount() > 0) {
			// Position 0 holds the highest id, which is the latest insert; reversing it undoes the
			// reversal applied by insertLogo.
			cursor.moveToPosition(0);
			result = reverseBytes(cursor.getBlob(cursor.getColumnIndex("data")));
		}
		// Closed on both paths, including when the table is empty.
		cursor.close();

		return result;
	}

	/**
	 * 删除
	 */
	public void deleteLogo() {
		SQLiteDatabase db = this.getWritableDatabase();
		// Matches every row whose column l equals "l", which insertLogo sets on each row it
		// writes.
		db.delete(LOGOTABLE, "l=?", new String[] { "l" });
	}

	/**
	 * 创建表
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		String SQL = "Create table " + LOGOTABLE
				+ "(id integer primary key autoincrement,data BLOB ,l TEXT );";
		db.execSQL(SQL);
	}

	/**
	 * 删除表并重建
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Runs when DATABASEVERSION is raised; the table is dropped and recreated empty, so stored
		// logos are lost.
		String SQL = " DROP TABLE IF EXISTS" + " " + LOGOTABLE;
		db.execSQL(SQL);
		onCreate(db);
	}

}
