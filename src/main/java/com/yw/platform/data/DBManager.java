/*
 * Wraps one writable connection to the newslist database, used to store and read news items. add
 * inserts a batch inside a single transaction, updateisclick marks rows by id, deletetable clears
 * every row, and query or queryTheCursor read the rows back. The database is opened in the
 * constructor, so closeDB should be the last call made on an instance.
 */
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
			for (YWNews news : newslists) {
				// The null first value lets the AUTOINCREMENT key column assign itself. The five
				// remaining values follow the table's column order: id, title, contents,
				// createtime, isclick.
				db.execSQL("INSERT INTO newslist VALUES(null, ?, ?, ?, ?, ?)",
						new Object[] { news.id, news.title,
								news.contents, news.createtime,
								news.isclick}); // 带参数数组的执行方式
			}
			db.setTransactionSuccessful(); // 设置事务标志为成功，当结束事务时就会提交事务
		} finally {
			db.endTransaction(); // 结束事务
		}
	}

	/**
	 * update Newslist isclick
	 * 
	 * @param news
	 *            Newslist
	 */
	public void updateisclick(YWNews news) {
		ContentValues cv = new ContentValues();
		cv.put("isclick", "true");
		String whereClause = "id = ?";
		// Matches on the news id string, and id is not a unique column. Every row sharing that id
		// is marked, and an id with no row changes nothing.
		String whereArgs[] = { news.id };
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
		ArrayList<YWNews> newslists = new ArrayList<YWNews>();

		Cursor c = db.query("newslist", null, null, null, null, null, null, null);
		while (c.moveToNext()) {
			YWNews news = new YWNews();
			news.id = c.getString(c.getColumnIndex("id"));
			news.title = c.getString(c.getColumnIndex("title"));
			news.contents = c.getString(c.getColumnIndex("contents"));
			news.createtime = c.getString(c.getColumnIndex("createtime"));
			news.isclick = c.getString(c.getColumnIndex("isclick"));

			newslists.add(news);
		}
		c.close();

		return newslists;
	}

	/**
	 * query all newlist, return cursor
	 * 
	 * @return Cursor
	 */
	public Cursor queryTheCursor() {
		return db.rawQuery("SELECT * FROM newslist", null);
	}

	/**
	 * close database
	 */
	public void closeDB() {
		db.close();
	}
}
