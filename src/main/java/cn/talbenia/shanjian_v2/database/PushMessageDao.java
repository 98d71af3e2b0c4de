/*
 * Reads and writes the push-message table: a total count, an insert that tags each message with
 * AppConfig's default read state, newest-first paging with each row's read flag, and a delete by
 * id list. The constructor opens a writable database from the shared DatabaseHelper. addMessage,
 * getPage and deleteMessages each close that handle when done while count leaves it open, so count
 * must come before any of them and a fresh DAO is needed after one of them.
 */
package cn.talbenia.shanjian_v2.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import cn.talbenia.shanjian_v2.bean.PushMessage;
import cn.talbenia.shanjian_v2.util.AppConfig;

import java.util.ArrayList;

public class PushMessageDao {

    private SQLiteDatabase dbLite;
    private DatabaseHelper dbHelper;

    /**
     * 管理数据库
     */
    public PushMessageDao(Context context) {
        dbHelper = DatabaseHelper.getInstance(context);
        dbLite = dbHelper.getWritableDatabase(); // 创建数据库
    }

    /**
     * @return 消息总数量
     */
    public int count() {
        Cursor cursor = dbLite.rawQuery("select count(*) as count from tab_PushMessage", null);
        int count = 0;
        // count(*) yields one row, so the loop assigns once; 0 stays only if no row comes back.
        while (cursor.moveToNext()) {
            count = cursor.getInt(cursor.getColumnIndex("count"));
        }
        cursor.close();
        return count;
    }

    /**
     *
     * @param message 消息内容
     * @return 添加成功返回0
     */
    public int addMessage(PushMessage message) {
        ContentValues values = new ContentValues();
        values.put("strTitle", message.title);
        values.put("strUrl", message.url);
        values.put("dtDateTime", message.dateTime);
        // Every new message starts with the same configured read flag; nothing here changes it
        // afterwards.
        values.put("nIsRead", AppConfig.defaultReadState);
        dbLite.insert("tab_PushMessage", null, values);
        // The first page is read here and the returned list is not used; getPage also closes the
        // database.
        getPage(1);
        dbLite.close();
        // Always 0, whether or not the insert succeeded.
        return 0;
    }

    /**
     *
     * @param pageNo 消息分页获取
     * @return 新的列表
     */
    public ArrayList getPage(int pageNo) {
        ArrayList myList = new ArrayList();
        // Same paging as favorites: page 1 with a pageSize of 10 gives "limit 0, 10", the ten
        // highest nIDs.
        Cursor cursor = dbLite.rawQuery("select * from tab_PushMessage order by nID desc limit "
                + AppConfig.pageSize * (pageNo - 1) + ", " + AppConfig.pageSize, null);
        while (cursor.moveToNext()) {
            PushMessage message = new PushMessage();
            message.id = cursor.getInt(cursor.getColumnIndex("nID"));
            message.title = cursor.getString(cursor.getColumnIndex("strTitle"));
            message.url = cursor.getString(cursor.getColumnIndex("strUrl"));
            message.dateTime = cursor.getString(cursor.getColumnIndex("dtDateTime"));
            message.isRead = cursor.getInt(cursor.getColumnIndex("nIsRead"));

            if (message != null) {
                myList.add(message);
            }
        }
        cursor.close();
        Log.i("---myList---->",myList.size()+"");
        dbLite.close();
        return myList;
    }

    /**
     * 删除消息
     */
    public void deleteMessages(String ids) {
        // ids is inserted as raw SQL, expected as a comma-separated id list such as "4,9".
        dbLite.execSQL("delete from tab_PushMessage where nID in(" + ids + ")");
        dbLite.close();
    }

}
