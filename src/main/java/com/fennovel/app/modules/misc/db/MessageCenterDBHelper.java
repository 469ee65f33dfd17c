package com.fennovel.app.modules.misc.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The message centre's SQLite database: one "message" table of device messages and recordings.
 * MessageCenterDao reads its rows with "select *" by column index, so the columns keep this order.
 */
public class MessageCenterDBHelper extends SQLiteOpenHelper {

	private static final String DB_NAME = "message_center.db";
	private static final int DB_VERSION = 1;

	private static MessageCenterDBHelper instance;

	private MessageCenterDBHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	public static synchronized MessageCenterDBHelper getInstance(Context context) {
		if (instance == null) {
			instance = new MessageCenterDBHelper(context.getApplicationContext());
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("create table message (_id integer primary key autoincrement, username text,"
				+ " device text, stype integer, status integer, duration integer, time integer,"
				+ " notes text, download_url text)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
