/*
 * Keeps a local SQLite table of recorded voice entries in logihelp.db at schema version 3.
 * queryVoices reads rows into ParamMap objects keyed by column name, insertVoice writes one row
 * from such a map and puts the new row id back into it, and deleteVoice removes a row by id. Each
 * of these three methods opens the database and closes it before returning, and exceptions are
 * logged and reported as null or -1 rather than thrown.
 */
package com.lantevik.LogiHelpV2.voice;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.codec.AppLog;
import app.codec.ParamMap;

import java.util.ArrayList;

public class VoiceDbHelper
 extends SQLiteOpenHelper
{
	public VoiceDbHelper(Context context)
	{
		super(context, "logihelp.db", null, 3);
	}
	
	/**
	 * Returns rows whose VoiceDate is earlier than now minus limitTime hours, newest first, or
	 * every row when limitTime is 0. Values of 24 or more become whole days, so 50 gives 50/24 = 2
	 * days and the extra 2 hours are dropped; -5 is treated as 5 hours. Returns null when no row
	 * matches or on error, never an empty list.
	 */
	public ArrayList<ParamMap> queryVoices(int limitTime)
	{
		SQLiteDatabase dbHelper = null;
		Cursor cursor = null;
		try {
			String query = "select * from VoiceTable";
			limitTime = Math.abs(limitTime);
			if (limitTime >= 24) {
				query += String.format(" where VoiceDate < datetime('now', 'localtime', '-%d day')", limitTime/24);
				query += " order by VoiceDate desc";
			} else if (limitTime > 0) {
				query += String.format(" where VoiceDate < datetime('now', 'localtime', '-%d hour')", limitTime);
				query += " order by VoiceDate desc";
			} else {
				query += " order by VoiceDate desc";
			}
			dbHelper = getReadableDatabase();
			cursor = dbHelper.rawQuery(query, null);
			if (cursor != null && cursor.moveToFirst()) {
				ArrayList<ParamMap> arrayList = new ArrayList<ParamMap>();
				do {
					ParamMap param = new ParamMap();
					// Each column is copied under its own name as key; VoiceIsPlay is not a column
					// and is set later by VoicePlayer.
					param.putLong("VoiceTableID", cursor.getLong(cursor.getColumnIndex("VoiceTableID")));
					param.putString("VoiceDate", cursor.getString(cursor.getColumnIndex("VoiceDate")));
					param.putInt("VoiceCompany", cursor.getInt(cursor.getColumnIndex("VoiceCompany")));
					param.putInt("VoiceRNo", cursor.getInt(cursor.getColumnIndex("VoiceRNo")));
					param.putInt("VoiceShareCode1", cursor.getInt(cursor.getColumnIndex("VoiceShareCode1")));
					param.putInt("VoiceAllianceID", cursor.getInt(cursor.getColumnIndex("VoiceAllianceID")));
					param.putInt("VoiceKeyID", cursor.getInt(cursor.getColumnIndex("VoiceKeyID")));
					param.putString("VoiceName", cursor.getString(cursor.getColumnIndex("VoiceName")));
					param.putInt("VoiceTargetType", cursor.getInt(cursor.getColumnIndex("VoiceTargetType")));
					param.putInt("VoiceTargetCode", cursor.getInt(cursor.getColumnIndex("VoiceTargetCode")));
					param.putInt("VoiceMaxSampleTimes", cursor.getInt(cursor.getColumnIndex("VoiceMaxSampleTimes")));
					param.putInt("VoiceChannel", cursor.getInt(cursor.getColumnIndex("VoiceChannel")));
					param.putInt("VoiceSampleRate", cursor.getInt(cursor.getColumnIndex("VoiceSampleRate")));
					param.putString("VoiceFileName", cursor.getString(cursor.getColumnIndex("VoiceFileName")));
					arrayList.add(param);
				} while (cursor.moveToNext());
				return arrayList;
			}
		} catch (Exception e) {
			AppLog.logException(e);
		} finally {
			// Closed in finally, so the cursor and database are released on success and on error;
			// the returned list already holds copied values.
			if (cursor != null) cursor.close();
			if (dbHelper != null) dbHelper.close();
		}
		return null;
	}
	
	/**
	 * VoiceDate and VoiceTableID are not written, so the column default of local now and the
	 * autoincrement id fill them. The id, or -1 if SQLite reports failure, is also put into param
	 * as VoiceTableID; when an exception is thrown, param is left unchanged and -1 is returned.
	 */
	public long insertVoice(ParamMap param)
	{
		try {
			SQLiteDatabase dbHelper = getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put("VoiceCompany", param.getInt("VoiceCompany"));
			values.put("VoiceRNo", param.getInt("VoiceRNo"));
			values.put("VoiceShareCode1", param.getInt("VoiceShareCode1"));
			values.put("VoiceAllianceID", param.getInt("VoiceAllianceID"));
			values.put("VoiceKeyID", param.getInt("VoiceKeyID"));
			values.put("VoiceName", param.getString("VoiceName"));
			values.put("VoiceTargetType", param.getInt("VoiceTargetType"));
			values.put("VoiceTargetCode", param.getInt("VoiceTargetCode"));
			values.put("VoiceMaxSampleTimes", param.getInt("VoiceMaxSampleTimes"));
			values.put("VoiceChannel", param.getInt("VoiceChannel"));
			values.put("VoiceSampleRate", param.getInt("VoiceSampleRate"));
			values.put("VoiceFileName", param.getString("VoiceFileName"));
			long ret = dbHelper.insert("VoiceTable", null, values);
			param.putLong("VoiceTableID", ret);
			dbHelper.close();
			AppLog.info("ret =" + ret);
			return ret;
		} catch (Exception e) {
			AppLog.logException(e);
		}
		return -1;
	}
	
	/**
	 * Returns the number of rows deleted, 0 when rowid matches nothing, or -1 if an exception is
	 * thrown.
	 */
	public int deleteVoice(long rowid)
	{
		try {
			SQLiteDatabase dbHelper = getWritableDatabase();
			int ret = dbHelper.delete("VoiceTable", "VoiceTableID= ?", new String[]{Long.toString(rowid)});
			AppLog.info("ret = " + ret);
			dbHelper.close();
			return ret;
		} catch (Exception e) {
			AppLog.logException(e);
		}
		return -1;
	}

	@Override
	public void onCreate(SQLiteDatabase db)
	{
		try {
			// VoiceDate defaults to local time at insert, the same clock queryVoices compares
			// against with datetime('now', 'localtime').
			String query = "create table VoiceTable(";
			query += "VoiceTableID integer primary key autoincrement, ";
			query += "VoiceDate datetime default(datetime('now', 'localtime')), ";
			query += "VoiceCompany integer, ";
			query += "VoiceRNo integer, ";
			query += "VoiceShareCode1 integer, ";
			query += "VoiceAllianceID integer, ";
			query += "VoiceKeyID integer, ";
			query += "VoiceName text, ";
			query += "VoiceTargetType integer, ";
			query += "VoiceTargetCode integer, ";
			query += "VoiceMaxSampleTimes integer, ";
			query += "VoiceChannel integer, ";
			query += "VoiceSampleRate integer, ";
			query += "VoiceFileName text)";
			db.execSQL(query);
		} catch (Exception e) {
			AppLog.logException(e);
		}
	}

	/**
	 * On any version change the table is dropped and recreated inside one transaction, so every
	 * stored voice row is discarded; if a step throws, the transaction ends without being marked
	 * successful and is rolled back.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		try {
			db.beginTransaction();
			db.execSQL("drop table if exists VoiceTable");
			onCreate(db);
			db.setTransactionSuccessful();
		} catch (Exception e) {
			AppLog.logException(e);
		} finally {
			db.endTransaction();
		}
	}
}
