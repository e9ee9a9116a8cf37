/*
 * Stores cameras in one SQLite table, one row per MAC, with name, password, sync flag and rotated
 * flag as columns. The helper creates the table the first time the database is opened. open() must
 * run before any read or write, since each of them uses the database it sets, and close() drops it
 * again. Reads return cursors over every column, for the caller to walk and close.
 */
package com.garranor.fvsc.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's SQLite database of stored cameras, one row a camera, keyed by its MAC.
 */
public class DBAdapter {
	private static final String DATABASE_NAME = "fvsc.db";
	private static final int DATABASE_VERSION = 1;
	private static final String TABLE_CAMINFO = "caminfo";
	private static final String WHERE_MAC = CamInfo.FIELD_MAC + "=?";

	private final SQLiteOpenHelper mHelper;
	private SQLiteDatabase mDb;

	public DBAdapter(Context context) {
		mHelper = new SQLiteOpenHelper(context, DATABASE_NAME, null, DATABASE_VERSION) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL("CREATE TABLE " + TABLE_CAMINFO + " (" + CamInfo.FIELD_MAC + " TEXT PRIMARY KEY, "
						+ CamInfo.FIELD_NAME + " TEXT, " + CamInfo.FIELD_PASS + " TEXT, "
						+ CamInfo.FIELD_SYNC_FLAG + " INTEGER, " + CamInfo.FIELD_ROTATED + " INTEGER)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
	}

	public DBAdapter open() {
		mDb = mHelper.getWritableDatabase();
		return this;
	}

	public void close() {
		mHelper.close();
		// Cleared so that isOpen reports false once the helper is closed.
		mDb = null;
	}

	public boolean isOpen() {
		return mDb != null && mDb.isOpen();
	}

	public long insertCamInfo(CamInfo cam) {
		ContentValues values = new ContentValues();
		values.put(CamInfo.FIELD_MAC, cam.getMac());
		values.put(CamInfo.FIELD_NAME, cam.getName());
		values.put(CamInfo.FIELD_PASS, cam.getPass());
		values.put(CamInfo.FIELD_SYNC_FLAG, cam.sync_flag);
		values.put(CamInfo.FIELD_ROTATED, cam.rotated);
		// A MAC already stored breaks the primary key, so SQLiteDatabase.insert returns -1 and the
		// stored row stays as it was.
		return mDb.insert(TABLE_CAMINFO, null, values);
	}

	public Cursor getCamInfo(String mac) {
		return mDb.query(TABLE_CAMINFO, null, WHERE_MAC, new String[] { mac }, null, null, null);
	}

	public Cursor getAllCamInfo() {
		return mDb.query(TABLE_CAMINFO, null, null, null, null, null, null);
	}

	public boolean updateCamInfo(String mac, String name, String pass) {
		ContentValues values = new ContentValues();
		values.put(CamInfo.FIELD_NAME, name);
		values.put(CamInfo.FIELD_PASS, pass);
		// Only name and password change; the result is false when no row has this MAC.
		return mDb.update(TABLE_CAMINFO, values, WHERE_MAC, new String[] { mac }) > 0;
	}

	public boolean removeCamInfo(String mac) {
		// True only if a row with this MAC was there to delete.
		return mDb.delete(TABLE_CAMINFO, WHERE_MAC, new String[] { mac }) > 0;
	}
}
