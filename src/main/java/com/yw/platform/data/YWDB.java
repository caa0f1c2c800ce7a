/*
 * Provides one process-wide SQLiteOpenHelper for the yw_sdk_db database, whose only table holds
 * saved login records named by YWLoginDBHelper's constants. getInstance lazily creates the shared
 * helper, and getDataBase hands out its writable database.
 */
package com.yw.platform.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.yw.platform.log.Log;

/**
 * db helper
 *
 */
public class YWDB extends SQLiteOpenHelper {

	public static final String DB_NAME = "yw_sdk_db";
	public static final int DB_VERSION = 1;

	private static YWDB instance;

	private YWDB(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		try {
			db.execSQL("Create TABLE IF NOT EXISTS "
					+ YWLoginDBHelper.TABLE_NAME
					+ "([id] integer PRIMARY KEY AUTOINCREMENT, "
					+ "[uid] long, " + "[name] TEXT, " + "[pwd] TEXT, "
					+ "[time] long)");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.i("DMDBHelper", "newVersion:" + newVersion + ",oldVersion:"
				+ oldVersion);
		// A higher version drops the login table and rebuilds it empty, so saved login rows are
		// discarded rather than migrated.
		if (newVersion > oldVersion) {
			db.execSQL("DROP TABLE IF EXISTS " + YWLoginDBHelper.TABLE_NAME);
			onCreate(db);
		}
	}

	public static YWDB getInstance(Context context) {
		if (instance == null) {
			instance = new YWDB(context);
		}
		return instance;
	}

	public SQLiteDatabase getDataBase() {
		return getWritableDatabase();
	}
}
