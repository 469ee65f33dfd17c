/*
 * Stores and reads per-user, per-device message records in the SQLite table "message", through one
 * shared instance. Each method gets a database from the helper, runs raw SQL with bound arguments
 * and closes the database before returning. Every public method is synchronized on the instance,
 * so calls run one at a time. add first calls query to skip a row whose username, device, stype
 * and time already exist; Java locks are reentrant, so that nested call does not block. List
 * queries map columns by index and return rows newest first.
 */
package com.fennovel.app.modules.misc.db.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.fennovel.app.entitys.MessageEntity;
import com.fennovel.app.modules.misc.db.MessageCenterDBHelper;

import java.util.ArrayList;
import java.util.List;

public class MessageCenterDao {
	/**
	 * Taken once in the constructor and shared by every method of the single instance.
	 */
	private MessageCenterDBHelper dbHelper;
	/**
	 * volatile is needed for the double-checked locking in getInstance, so other threads see a
	 * fully built instance.
	 */
	private volatile static MessageCenterDao instance = null;

	private MessageCenterDao(Context context) {
		dbHelper = MessageCenterDBHelper.getInstance(context);
	}

	/**
	 * The context is used only on the first call; later calls ignore it and return the existing
	 * instance.
	 */
	public static MessageCenterDao getInstance(Context context) {
		if (instance == null) {
			synchronized (MessageCenterDao.class) {
				if (instance == null) {
					instance = new MessageCenterDao(context);
				}
			}
		}
		return instance;
	}

	/**
	 * Returns true when at least one row matches all four fields; add uses it as its duplicate
	 * check. The numbers are bound as text, so stype 2 becomes "2".
	 */
	public synchronized boolean query(String username, String device, int stype, long time) {
		boolean result = false;
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		if (db.isOpen()) {
			Cursor cursor = db.rawQuery("select * from message where username=? and device=? and stype=? and time=?", new String[] { username, device, "" + stype, "" + time });
			if (cursor.moveToNext()) {
				result = true;
			}
			cursor.close();
			db.close();
		}
		return result;
	}

	/**
	 * Returns null only when the database is not open; otherwise it returns a list that is empty
	 * when nothing matches.
	 */
	public synchronized List<MessageEntity> queryAllMessage(String username, String imei) {
		List<MessageEntity> list = null;
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		if (db.isOpen()) {
			Cursor cursor = db.rawQuery("select * from message where username=? and device=? order by time desc", new String[] { username, imei });
			list = new ArrayList<MessageEntity>();
			while (cursor.moveToNext()) {
				MessageEntity vMessageEntity = new MessageEntity();
				// Indexes 0 to 8 depend on the column order of the table, and "select *" returns
				// columns in that order; reordering the schema would silently mix up these fields.
				vMessageEntity.setId(cursor.getInt(0));
				vMessageEntity.setUsername(cursor.getString(1));
				vMessageEntity.setDevice(cursor.getString(2));
				vMessageEntity.setStype(cursor.getInt(3));
				vMessageEntity.setStatus(cursor.getInt(4));
				vMessageEntity.setDuration(cursor.getInt(5));
				vMessageEntity.setTimestamps(cursor.getLong(6));
				vMessageEntity.setNotes(cursor.getString(7));
				vMessageEntity.setDownloadRUL(cursor.getString(8));
				list.add(vMessageEntity);
			}
			cursor.close();
			db.close();
		}
		return list;
	}

	/**
	 * BETWEEN includes both ends, so start 1000 and end 2000 return rows whose time is exactly
	 * 1000 or 2000.
	 */
	public synchronized List<MessageEntity> queryMessage(String username, String imei, long startTime, long endTime) {
		List<MessageEntity> list = null;
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		if (db.isOpen()) {
			Cursor cursor = db.rawQuery("select * from message where username=? and device=? and (time between ? and ?) order by time desc", new String[] { username, imei, startTime + "", endTime + "" });
			list = new ArrayList<MessageEntity>();
			while (cursor.moveToNext()) {
				MessageEntity vMessageEntity = new MessageEntity();
				vMessageEntity.setId(cursor.getInt(0));
				vMessageEntity.setUsername(cursor.getString(1));
				vMessageEntity.setDevice(cursor.getString(2));
				vMessageEntity.setStype(cursor.getInt(3));
				vMessageEntity.setStatus(cursor.getInt(4));
				vMessageEntity.setDuration(cursor.getInt(5));
				vMessageEntity.setTimestamps(cursor.getLong(6));
				vMessageEntity.setNotes(cursor.getString(7));
				vMessageEntity.setDownloadRUL(cursor.getString(8));
				list.add(vMessageEntity);
			}
			cursor.close();
			db.close();
		}
		return list;
	}

	public synchronized List<MessageEntity> querySomeMessage(String username, String imei, int currentPage, int pageSize) {
		List<MessageEntity> list = null;
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		if (db.isOpen()) {
			// currentPage counts from 1: page 3 with page size 10 gives offset 20, which returns
			// the 21st to 30th newest rows.
			int firstResult = (currentPage - 1) * pageSize;
			int maxResult = pageSize;
			Cursor cursor = db.rawQuery("select * from message where username=? and device=? order by time desc limit ?,?", new String[] { username, imei, String.valueOf(firstResult), String.valueOf(maxResult) });
			list = new ArrayList<MessageEntity>();
			while (cursor.moveToNext()) {
				MessageEntity vMessageEntity = new MessageEntity();
				vMessageEntity.setId(cursor.getInt(0));
				vMessageEntity.setUsername(cursor.getString(1));
				vMessageEntity.setDevice(cursor.getString(2));
				vMessageEntity.setStype(cursor.getInt(3));
				vMessageEntity.setStatus(cursor.getInt(4));
				vMessageEntity.setDuration(cursor.getInt(5));
				vMessageEntity.setTimestamps(cursor.getLong(6));
				vMessageEntity.setNotes(cursor.getString(7));
				vMessageEntity.setDownloadRUL(cursor.getString(8));
				list.add(vMessageEntity);
			}
			cursor.close();
			db.close();
		}
		return list;
	}

	public synchronized void add(MessageEntity entity) {
		// The check and the insert both run under this instance's lock, so another DAO call cannot
		// insert the same key in between. query closes its database before the writable one is
		// opened here.
		if (!query(entity.getUsername(), entity.getDevice(), entity.getStype(), entity.getTimestamps())) {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			if (db.isOpen()) {
				db.execSQL("insert into message (username,device,stype,status,duration,time,notes,download_url) values (?,?,?,?,?,?,?,?)", new Object[] { entity.getUsername(), entity.getDevice(), entity.getStype(), entity.getStatus(), entity.getDuration(), entity.getTimestamps(), entity.getNotes(), entity.getDownloadRUL() });
				db.close();
			}
		}
	}

	/**
	 * 更新消息记录
	 */
	public synchronized void update(MessageEntity entity) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		if (db.isOpen()) {
			// Only status and notes change. The row must match _id and also the entity's username
			// and device, so an id from another user or device updates nothing.
			db.execSQL("update message set status=?,notes=? where _id = ? and username=? and device=?", new Object[] { entity.getStatus(), entity.getNotes(), entity.getId(), entity.getUsername(), entity.getDevice() });
			db.close();
		}
	}

	/**
	 * Removes every row with this key, which is the same four-field key that add uses to reject
	 * duplicates.
	 */
	public synchronized void delete(String username, String device, int stype, long time) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		if (db.isOpen()) {
			db.execSQL("delete from message where username=? and device=? and stype=? and time=?", new Object[] { username, device, stype, time });
			db.close();
		}
	}

	public synchronized void deleteAll(String username, String device) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		if (db.isOpen()) {
			db.execSQL("delete from message where username=? and device=?", new Object[] { username, device });
			db.close();
		}
	}

}
