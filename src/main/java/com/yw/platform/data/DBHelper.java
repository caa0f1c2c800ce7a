/*
 * Opens the newslist.db SQLite database at version 1, creating the newslist table of news rows on
 * first use. When the helper sees a version upgrade, it adds one extra column to that table.
 */
package com.yw.platform.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {
	private static final String DATABASE_NAME = "newslist.db";
	private static final int DATABASE_VERSION = 1;

	public DBHelper(Context context)  {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS newslist("
				+ "key INTEGER PRIMARY KEY AUTOINCREMENT, id VARCHAR ,title TEXT, contents TEXT, createtime TEXT,isclick VARCHAR)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("ALTER TABLE newslist ADD COLUMN other STRING");
	}
}
