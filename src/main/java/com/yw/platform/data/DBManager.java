package com.yw.platform.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.yw.platform.control.YWNews;

import java.util.ArrayList;
import java.util.List;

public class DBManager {
	private DBHelper helper;
	private SQLiteDatabase db;

	public DBManager(Context context) {
		helper = new DBHelper(context);
		db = helper.getWritableDatabase();
	}

	/**
	 * add Newslist
	 * 
	 * @param newslists
	 */
	public void add(List<YWNews> newslists) {
		// 采用事务处理，确保数据完整性
		db.beginTransaction(); // 开始事务
		try {
			for (YWNews newslist : newslists) {
				db.execSQL("INSERT INTO newslist VALUES(null, ?, ?, ?, ?, ?)",
						new Object[] { newslist.id, newslist.title,
								newslist.contents, newslist.createtime,
								newslist.isclick}); // 带参数数组的执行方式
			}
			db.setTransactionSuccessful(); // 设置事务标志为成功，当结束事务时就会提交事务
		} finally {
			db.endTransaction(); // 结束事务
		}
	}

	/**
	 * update Newslist isclick
	 * 
	 * @param newslists
	 *            Newslist
	 */
	public void updateisclick(YWNews newslists) {
		ContentValues cv = new ContentValues();
		cv.put("isclick", "true");
		String whereClause = "id = ?";
		String whereArgs[] = { newslists.id };
		db.update("newslist", cv, whereClause, whereArgs);

	}

	/**
	 * delete old newslist
	 */
	public void deletetable() {

		db.delete("newslist", null, null);
	}

	/**
	 * query all Newslist, return list
	 * 
	 * @return List<Newslist>
	 */
	public List<YWNews> query() {
		ArrayList<YWNews> newslistss = new ArrayList<YWNews>();

		Cursor c = db.query("newslist", null, null, null, null, null, null, null);
		while (c.moveToNext()) {
			YWNews newslists = new YWNews();
			newslists.id = c.getString(c.getColumnIndex("id"));
			newslists.title = c.getString(c.getColumnIndex("title"));
			newslists.contents = c.getString(c.getColumnIndex("contents"));
			newslists.createtime = c.getString(c.getColumnIndex("createtime"));
			newslists.isclick = c.getString(c.getColumnIndex("isclick"));

			newslistss.add(newslists);
		}
		c.close();

		return newslistss;
	}

	/**
	 * query all newlist, return cursor
	 * 
	 * @return Cursor
	 */
	public Cursor queryTheCursor() {
		Cursor c = db.rawQuery("SELECT * FROM newslist", null);
		return c;
	}

	/**
	 * close database
	 */
	public void closeDB() {
		db.close();
	}
}
