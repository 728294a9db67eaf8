/*
 * Defines the single SQLite table that maps a record id to a phone-side local id, a TV content id
 * and a device id; the map helper opens it for writing and queries it through these name
 * constants.
 */
package com.samsung.multiscreen.msf20.frameTv.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * This class is used to create sqlite tables to store and retrieve key-value pairs
 */
public class SQLiteHelper extends SQLiteOpenHelper {
    private static final String TAG = SQLiteHelper.class.getSimpleName();

	public static final String TABLE_NAME = "IMAGE_MAP";
	public static final String COLUMN_CONTENT_ID = "CONTENT_ID";

	/**
	 * Primary key, built as device id plus "::" plus content id; inserts use CONFLICT_IGNORE, so a
	 * repeated pair keeps its first row.
	 */
	public static final String COLUMN_ID = "ID";
	public static final String COLUMN_LOCAL_ID = "LOCAL_ID";
	public static final String COLUMN_DEVICE_ID = "DEVICE_ID";
	
	public static final String DATABASE_NAME = "SmartView.db";

	private static final int DATABASE_VERSION = 1;

	private Context mycontext;

	// Database creation sql statement
	private static final String DATABASE_CREATE = "create table " + TABLE_NAME + " ( " + COLUMN_ID + " VARCHAR PRIMARY KEY,"
			+ COLUMN_LOCAL_ID + " VARCHAR, " + COLUMN_CONTENT_ID + " VARCHAR, " + COLUMN_DEVICE_ID + " VARCHAR);";

	public SQLiteHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(DATABASE_CREATE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		// Any version change drops the table, so every stored map is lost rather than migrated.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
		onCreate(db);
	}

}
