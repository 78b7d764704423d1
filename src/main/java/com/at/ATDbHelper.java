/*
 * Keeps a queue of URLs in one SQLite table, each row holding an integer id, the URL text and an
 * integer timestamp, and orders every sorted read by timestamp ascending so the oldest entry comes
 * first. Callers add entries with insertUrl, read them back as ATTagOperation objects with
 * getWaitTask, and trim the oldest ones with deleteUrls. Failures are caught and reported as
 * false, null, zero or a partial list rather than thrown.
 */
package com.at;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

public class ATDbHelper extends SQLiteOpenHelper {

	static final String ID = "_id";
	static final String URL = "url";
	static final String TIME_STAMPES = "time_stamps";

	private static final String DATABASE_NAME = "com.at.db"; // 数据库的名称
	private static final String AT_TABLE_NAME = "tb_waitTask";
	/**
	 * Because _id is INTEGER PRIMARY KEY, SQLite assigns it as the row id when an insert leaves it
	 * out.
	 */
	private static final String AT_TABLE_CREATE = "CREATE TABLE IF NOT EXISTS tb_waitTask (time_stamps INTEGER NOT NULL , url TEXT NOT NULL , _id INTEGER PRIMARY KEY );";
	private static final String WHERE_ID = ID + "=?";
	private static final String ORDER_BY = TIME_STAMPES + " ASC";
	private static final int DATABASE_VERSION = 1;
	/**
	 * This order fixes the cursor indexes the readers use: 0 is the id, 1 the URL, 2 the
	 * timestamp.
	 */
	private static final String[] COLUMNS = new String[] { ID,
			URL, TIME_STAMPES };

	public ATDbHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);

	}

	/**
	 * getWritableDatabase reopens the database if it is closed, so false comes back only when
	 * opening or closing throws.
	 */
	public boolean closedb() {
		try {
			SQLiteDatabase db = this.getWritableDatabase();
			db.close();
		} catch (Exception e) {
			return false;
		}
		return true;
	}

	public boolean deleteUrl(int id) {
		try {
			SQLiteDatabase db = this.getWritableDatabase();
			db.delete(AT_TABLE_NAME, WHERE_ID, new String[] { Integer
					.toString(id) });
		} catch (Exception e) {
			return false;
		}

		return true;
	}

	/**
	 * Deletes the count oldest rows by walking the timestamp-ordered cursor and passing each id to
	 * deleteUrl; with three rows and count 2 the first two go, and the loop stops once iterator
	 * reaches 3. A count of 0 or less deletes nothing, and deleteUrl's result is ignored, so true
	 * only means no exception.
	 */
	public boolean deleteUrls(int count) {
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = null;
		try {
			cursor = db.query(AT_TABLE_NAME, COLUMNS, null, null, null, null,
					ORDER_BY);
			if (cursor != null && cursor.getCount() > 0) {
				int iterator = 1;
				cursor.moveToFirst();
				do {
					if (iterator <= count) {
						deleteUrl(cursor.getInt(0));
					}
					iterator++;
				} while (cursor.moveToNext() && iterator <= count);

			}
			if (cursor != null) {
				cursor.close();
			}
		} catch (Exception e) {
			if (cursor != null){
				cursor.close();
			}
			return false;
		}
		return true;
	}

	/**
	 * Returns 0 for an empty table or when the query throws.
	 */
	public int getCount() {
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = null;
		int count = 0;

		try {
			cursor = db.query(AT_TABLE_NAME, COLUMNS, null, null, null, null,
					ORDER_BY);
			if (cursor != null && cursor.getCount() > 0) {
				count = cursor.getCount();
			}
			if (cursor != null) {
				cursor.close();
			}
		} catch (Exception e) {
			if (cursor != null)
				cursor.close();
			return count;
		}
		return count;
	}

	/**
	 * hit is a 1-based position in timestamp order: for hit 2, row one leaves iterator at 2, row
	 * two matches and the loop stops at 3. A hit below 1 or past the last row yields null.
	 */
	public String getHitTimestamp(int hit) {
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = null;
		String timeStamps = null;
		try {
			cursor = db.query(AT_TABLE_NAME, COLUMNS, null, null, null, null,
					ORDER_BY);
			if (cursor != null && cursor.getCount() > 0) {
				int iterator = 1;
				cursor.moveToFirst();
				do {
					if (iterator == hit) {
						timeStamps = cursor.getString(2);
					}
					iterator++;
				} while (cursor.moveToNext() && iterator <= hit);

			}
			if (cursor != null) {
				cursor.close();
			}
		} catch (Exception e) {
			if (cursor != null)
				cursor.close();
			return null;
		}
		return timeStamps;
	}

	public ArrayList<ATTagOperation> getWaitTask() {
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = null;
		ArrayList<ATTagOperation> list = new ArrayList<ATTagOperation>();
		try {
			cursor = db.query(AT_TABLE_NAME, COLUMNS, null, null, null, null,
					ORDER_BY);
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				do {
					// Each row becomes an ATTagOperation from its URL, id and timestamp; if
					// reading throws, the rows gathered so far are still returned.
					list.add(new ATTagOperation(cursor.getString(1), cursor.getInt(0), cursor.getLong(2)));
				} while (cursor.moveToNext());
			}
			if (cursor != null){
				cursor.close();
			}
		} catch (Exception e) {
			if (cursor != null)
				cursor.close();
			return list;
		}
		return list;
	}

	public boolean insertUrl(ATTagOperation op) {
		try {
			SQLiteDatabase db = this.getWritableDatabase();
			// SQLiteDatabase.insert reports an error by returning -1 rather than throwing, and
			// that value is not checked here.
			db.insert(AT_TABLE_NAME, null, op.getContentValue(ATTagOperation.VALUES_ALL));
		} catch (Exception e) {
			return false;
		}
		return true;
	}

	public boolean insertUrl(String url) {
		return insertUrl(new ATTagOperation(url));
	}

	public boolean isOpen() {
		return this.getReadableDatabase().isOpen();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(AT_TABLE_CREATE);
	}

	

	/**
	 * Runs only when DATABASE_VERSION is raised above the version stored on the device.
	 */
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public void outPrintRecord() {
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor c = null;
		try {
			// A null orderBy leaves the row order to SQLite.
			c = db.query(AT_TABLE_NAME, COLUMNS, null, null, null, null, null);
			int iter = 1;
			if (c != null && c.getCount() > 0) {
				c.moveToFirst();
				do {
					System.out.println("ID=" + c.getString(0) + "\nUrl="
							+ c.getString(1) + "\nTimestamp ? ="
							+ c.getString(2));
					iter++;
				} while (c.moveToNext());
			}
			c.close();
		} catch (Exception e) {
			return;
		}
	}

}
