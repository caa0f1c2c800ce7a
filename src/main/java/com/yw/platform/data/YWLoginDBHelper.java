/*
 * Stores and reads saved login records (uid, name, password, time) in the shared login table
 * opened through YWDB. Lookups, updates and deletes match rows by uid rather than by the
 * autoincrement id. The list query returns the most recent time first. Every writer except insert
 * is synchronized on this instance, while the queries are not.
 */
package com.yw.platform.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.yw.platform.base.model.YWLoginInfo;
import com.yw.platform.log.Log;

import java.util.ArrayList;

public class YWLoginDBHelper {

	private SQLiteDatabase mDB;

	public static final String TABLE_NAME = "yw_sdk_login";
	public static final String ID = "id";
	public static final String UID = "uid";
	public static final String NAME = "name";
	public static final String PASSWORD = "pwd";
	public static final String TIME = "time";

	public YWLoginDBHelper(Context context) {
		mDB = YWDB.getInstance(context).getDataBase();
	}

	/** get recodes count of table */
	public synchronized long getCount() {
		long count = 0;
		Cursor cursor = null;
		try {
			cursor = mDB.rawQuery("select count(*) from " + TABLE_NAME, null);
			cursor.moveToFirst();
			// count(*) yields exactly one row, so moveToFirst lands on it. Any failure is logged
			// and reported as a count of 0.
			count = cursor.getLong(0);
			Log.i("YWDB", "all count:" + count);

		} catch (Exception e) {
			e.printStackTrace();
			count = 0;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return count;
	}

	/**
	 * query. 按时间 将所有用户信息 队列返回
	 * 
	 * @return ArrayList<YWLoginInfo>
	 */
	public ArrayList<YWLoginInfo> query() {
		ArrayList<YWLoginInfo> infolist = null;
		String sql = "select * from " + TABLE_NAME + " order by " + TIME
				+ " desc";
		Cursor cursor = mDB.rawQuery(sql, null);

		// An empty table returns null instead of an empty list, so callers must null-check the
		// result.
		if (cursor.getCount() != 0) {
			infolist = new ArrayList<YWLoginInfo>();
			cursor.moveToFirst();

			while (!cursor.isAfterLast()) {
				YWLoginInfo info = new YWLoginInfo();

				// Column positions follow the creation order in YWDB: 0 is id, 1 uid, 2 name, 3
				// pwd, 4 time.
				info.setUid(cursor.getLong(1));
				info.setName(cursor.getString(2));
				info.setPwd(cursor.getString(3));
				info.setTime(cursor.getLong(4));

				infolist.add(info);
				cursor.moveToNext();
			}
		}
		cursor.close();
		return infolist;
	}

	/**
	 * 
	 * insert info
	 * 
	 * @param info
	 *            YWLoginInfo
	 * @return 返回插入结果 <0 表示插入不合法
	 **/
	public long insert(final YWLoginInfo info) {
		// A null info yields 0. Otherwise the result is the new row id from insert, -1 if SQLite
		// rejects the row, or 0 if an exception escapes.
		long res = 0;
		if (info == null) {
			return res;
		}

		ContentValues values = new ContentValues();
		values.put(UID, info.getUid());
		values.put(NAME, info.getName());
		values.put(PASSWORD, info.getPwd());
		values.put(TIME, info.getTime());

		try {
			res = mDB.insert(TABLE_NAME, null, values);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return res;
	}

	/**
	 * 按uid查询.
	 * 
	 **/
	public int query(long uid) {

		String sql = "select * from " + TABLE_NAME + " where " + UID + " = "
				+ uid;
		Cursor cursor = mDB.rawQuery(sql, null);
		// Returns how many rows hold this uid, so 0 means no saved record. More than 1 is possible
		// because uid is not a unique column.
		int ret = cursor.getCount();
		cursor.close();
		return ret;
	}

	/**
	 * 
	 * delete db info accord uid
	 * 
	 * @return 返回删除的行数
	 **/
	public synchronized int delete(final long uid) {
		String[] whereArgs = { Long.toString(uid) };
		return mDB.delete(TABLE_NAME, UID + "=?", whereArgs);
	}

	public synchronized int update(final long uid, final long time) {
		ContentValues values = new ContentValues();
		values.put(TIME, time);

		String[] whereArgs = { Long.toString(uid) };
		// Only time changes. The return value is the number of rows updated, and 0 when the uid is
		// absent.
		return mDB.update(TABLE_NAME, values, UID + "=?", whereArgs);
	}

	public synchronized int update(final long uid, final long time,
			final String pwd) {
		ContentValues values = new ContentValues();
		values.put(TIME, time);
		values.put(PASSWORD, pwd);

		String[] whereArgs = { Long.toString(uid) };
		return mDB.update(TABLE_NAME, values, UID + "=?", whereArgs);
	}
	
	public synchronized int updateUser(final long uid, final long time,
			final String pwd, final String account) {
		ContentValues values = new ContentValues();
		values.put(TIME, time);
		values.put(PASSWORD, pwd);
		values.put(NAME, account);

		String[] whereArgs = { Long.toString(uid) };
		return mDB.update(TABLE_NAME, values, UID + "=?", whereArgs);
	}

}
