/*
 * Stores short texts, each with two integer tags, in one SQLite table, and reads them back as Data
 * objects. Rows are added with insertItem1, changed or deleted by their SNo key, and read either
 * all at once or filtered by question type and the Istruthordare flag. Each public method opens
 * the database through getWritableDatabase and closes it again before returning normally, so no
 * connection is held between calls. The table name and layout come from QueryUrls, and the cursor
 * reads depend on its column order.
 */
package com.ixvator.dbhandler;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.widget.Toast;

import java.util.ArrayList;

public class DatabaseHandler extends SQLiteOpenHelper {

	/**
	 * Returns true only when the application package name contains one of the two fixed
	 * substrings; the constructor ends the process otherwise.
	 */
	boolean IsPackageCertified(Context aContext) {
		return aContext.getApplicationContext().getPackageName()
				.contains(".mobimonsterit.")
				|| aContext.getApplicationContext().getPackageName()
						.contains(".evronex.");
	}

	// Table column names
	private static final String SR_NO = "SNo";
	/**
	 * These names must match the columns in QueryUrls.CREATE_TABLE: insert and update write by
	 * name, while the read methods read by position 0 to 3.
	 */
	private static final String TRUTH_OR_DARES = "Truthordares";
	private static final String IS_TRUTHORDARES = "Istruthordare";
	private static final String QUESTION_TYPE = "questiontype";

	public DatabaseHandler(Context aContext, String aName,
			SQLiteDatabase.CursorFactory aFactory, int aNewVersion) {
		// The name, factory and version arguments are not passed on, so the file is always
		// QueryUrls.DATABASE_NAME at version 1 with the default cursor factory.
		super(aContext, QueryUrls.DATABASE_NAME, null, 1);
		// System.exit stops the whole process before any method here can run, so no database is
		// opened for an unmatched package.
		if (!IsPackageCertified(aContext)) {
			System.exit(0);
		}
	}

	@Override
	public void onCreate(SQLiteDatabase aDatabase) {
		// Runs only when the database file does not exist yet, on the first getWritableDatabase
		// call made by any method below.
		aDatabase.execSQL(QueryUrls.CREATE_TABLE);
	}

	// Upgrading database
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

	public void insertItem1(Activity aActivity, String aTextToAdd,
			int aIsTruthOrDare, int aQuestionType) {

		// SNo is left out of the values, so SQLite assigns the next AUTOINCREMENT key. Nothing is
		// checked first, so a duplicate text becomes a new row.
		SQLiteDatabase db = this.getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put(TRUTH_OR_DARES, aTextToAdd);
		values.put(IS_TRUTHORDARES, aIsTruthOrDare);
		values.put(QUESTION_TYPE, aQuestionType);
		db.insert(QueryUrls.TABLE_NAME, null, values);
		db.close();
	}

	public void updateRecord(Activity aActivity, String aTextToAdd,
			int aIsTruthOrDare, int aQuestionType, int aSerialNo) {
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(TRUTH_OR_DARES, aTextToAdd);
		values.put(IS_TRUTHORDARES, aIsTruthOrDare);
		values.put(QUESTION_TYPE, aQuestionType);

		// Overwrites all three columns of the row whose SNo equals aSerialNo; if no row matches,
		// nothing changes and no error is raised.
		db.update(QueryUrls.TABLE_NAME, values, SR_NO + " = ?",
				new String[] { String.valueOf(aSerialNo) });
		db.close();
	}

	public void updateRecord1(Activity aActivity, String aTextToAdd,
			int aIsTruthOrDare, int aQuestionType, int aSerialNo) {
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(TRUTH_OR_DARES, aTextToAdd);
		values.put(IS_TRUTHORDARES, aIsTruthOrDare);
		values.put(QUESTION_TYPE, aQuestionType);

		// Runs the same update as updateRecord, replacing all three columns of the row with SNo
		// aSerialNo.
		db.update(QueryUrls.TABLE_NAME, values, SR_NO + " = ?",
				new String[] { String.valueOf(aSerialNo) });
		db.close();
	}

	public void DeleteRecord(int aSno) {
		SQLiteDatabase db = this.getWritableDatabase();
		// The int key is joined into the statement, so aSno 7 runs DELETE FROM MmitLoveCalcTable
		// WHERE SNo = 7; a key with no row deletes nothing.
		db.execSQL("DELETE FROM " + QueryUrls.TABLE_NAME + " WHERE " + SR_NO
				+ " = " + aSno);
		db.close(); // Closing database connection
	}

	public void DeleteAllRecord() {
		SQLiteDatabase db = this.getWritableDatabase();
		// Empties the table. SQLite keeps the AUTOINCREMENT sequence, so later inserts do not
		// reuse earlier SNo values.
		db.execSQL("DELETE FROM " + QueryUrls.TABLE_NAME);
		db.close(); // Closing database connection
	}

	public boolean IsRecordExist(String aTextToSearch) {
		ArrayList<Data> array = new ArrayList<Data>();
		String selectQuery = "SELECT  * FROM " + QueryUrls.TABLE_NAME;

		SQLiteDatabase db = this.getWritableDatabase();
		Cursor cursor = db.rawQuery(selectQuery, null);
		// The result of this first moveToFirst is ignored; the call in the if below is the one
		// that skips the loop on an empty table.
		cursor.moveToFirst();

		if (cursor.moveToFirst()) {
			// getCount bounds the loop, and moveToNext moves to the next row after each one is
			// copied.
			for (int j = 0; j < cursor.getCount(); j++) {
				Data data = new Data();
				data.mSerialNo = cursor.getInt(0);
				data.mTruthOrDare = cursor.getString(1);
				// Columns 2 and 3 are read as strings and parsed back to int, so a null in either
				// would make parseInt throw.
				data.mIsTruthOrDare = Integer.parseInt(cursor.getString(2));
				data.mTypeOfQuestions = Integer.parseInt(cursor.getString(3));
				array.add(data);
				cursor.moveToNext();
				// The row was copied into data before moveToNext, so the check still sees this
				// row. Matching ignores case using the default locale, so "Dare" matches "dare",
				// and the first match closes the cursor and the database and returns true.
				if (data.mTruthOrDare.toLowerCase().equals(
						aTextToSearch.toLowerCase())) {
					cursor.close();
					db.close(); // Closing database connection
					return true;
				}
			}
		}
		cursor.close();
		db.close(); // Closing database connection
		return false;
	}

	/**
	 * Returns every row as Data objects in an Object array, so callers must cast each element; an
	 * empty table gives a zero-length array.
	 */
	public Object[] ReadData() {
		ArrayList<Data> array = new ArrayList<Data>();
		String selectQuery = "SELECT  * FROM " + QueryUrls.TABLE_NAME;

		SQLiteDatabase db = this.getWritableDatabase();
		Cursor cursor = db.rawQuery(selectQuery, null);
		cursor.moveToFirst();

		if (cursor.moveToFirst()) {
			for (int j = 0; j < cursor.getCount(); j++) {
				Data data = new Data();
				data.mSerialNo = cursor.getInt(0);
				data.mTruthOrDare = cursor.getString(1);
				data.mIsTruthOrDare = Integer.parseInt(cursor.getString(2));
				data.mTypeOfQuestions = Integer.parseInt(cursor.getString(3));
				array.add(data);
				cursor.moveToNext();
			}
		}

		cursor.close();
		db.close(); // Closing database connection
		return array.toArray();
	}

	public Object[] ReadData(int aTypeOfQuestions, int aIsTruthOrDare) {
		ArrayList<Data> array = new ArrayList<Data>();
		// The WHERE names the flag first, while the parameters list the type first: ReadData(2, 1)
		// selects rows with Istruthordare=1 AND questiontype=2.
		String selectQuery = "SELECT  * FROM " + QueryUrls.TABLE_NAME
				+ " WHERE " + IS_TRUTHORDARES + "=" + aIsTruthOrDare + " AND "
				+ QUESTION_TYPE + "=" + aTypeOfQuestions;

		SQLiteDatabase db = this.getWritableDatabase();
		Cursor cursor = db.rawQuery(selectQuery, null);
		cursor.moveToFirst();

		if (cursor.moveToFirst()) {
			for (int j = 0; j < cursor.getCount(); j++) {
				Data data = new Data();
				data.mSerialNo = cursor.getInt(0);
				data.mTruthOrDare = cursor.getString(1);
				data.mIsTruthOrDare = Integer.parseInt(cursor.getString(2));
				data.mTypeOfQuestions = Integer.parseInt(cursor.getString(3));
				array.add(data);
				cursor.moveToNext();
			}
		}

		cursor.close();
		db.close(); // Closing database connection
		return array.toArray();
	}

	/**
	 * Reads the whole table as ReadData() does, but returns a typed list.
	 */
	public ArrayList<Data> ReadDataArrayList() {
		ArrayList<Data> array = new ArrayList<Data>();
		String selectQuery = "SELECT  * FROM " + QueryUrls.TABLE_NAME;

		SQLiteDatabase db = this.getWritableDatabase();
		Cursor cursor = db.rawQuery(selectQuery, null);
		cursor.moveToFirst();

		if (cursor.moveToFirst()) {
			for (int j = 0; j < cursor.getCount(); j++) {
				Data data = new Data();
				data.mSerialNo = cursor.getInt(0);
				data.mTruthOrDare = cursor.getString(1);
				data.mIsTruthOrDare = Integer.parseInt(cursor.getString(2));
				data.mTypeOfQuestions = Integer.parseInt(cursor.getString(3));
				array.add(data);
				cursor.moveToNext();
			}
		}

		cursor.close();
		db.close(); // Closing database connection
		return array;
	}

	public ArrayList<Data> ReadDataArrayList(int aType, int aTruthOrDare) {
		ArrayList<Data> array = new ArrayList<Data>();
		// ReadDataArrayList(3, 0) builds WHERE Istruthordare=0 AND questiontype=3 and returns the
		// matching rows in cursor order.
		String selectQuery = "SELECT  * FROM " + QueryUrls.TABLE_NAME
				+ " WHERE " + IS_TRUTHORDARES + "=" + aTruthOrDare + " AND "
				+ QUESTION_TYPE + "=" + aType;

		SQLiteDatabase db = this.getWritableDatabase();
		Cursor cursor = db.rawQuery(selectQuery, null);
		cursor.moveToFirst();

		if (cursor.moveToFirst()) {
			for (int j = 0; j < cursor.getCount(); j++) {
				Data data = new Data();
				data.mSerialNo = cursor.getInt(0);
				data.mTruthOrDare = cursor.getString(1);
				data.mIsTruthOrDare = Integer.parseInt(cursor.getString(2));
				data.mTypeOfQuestions = Integer.parseInt(cursor.getString(3));
				array.add(data);
				cursor.moveToNext();
			}
		}

		cursor.close();
		db.close(); // Closing database connection
		return array;
	}

	/**
	 * Filters on question type alone, whatever the flag value.
	 */
	public ArrayList<Data> ReadDataArrayList(int aType) {
		ArrayList<Data> array = new ArrayList<Data>();
		String selectQuery = "SELECT  * FROM " + QueryUrls.TABLE_NAME
				+ " WHERE " + QUESTION_TYPE + "=" + aType;

		SQLiteDatabase db = this.getWritableDatabase();
		Cursor cursor = db.rawQuery(selectQuery, null);
		cursor.moveToFirst();

		if (cursor.moveToFirst()) {
			for (int j = 0; j < cursor.getCount(); j++) {
				Data data = new Data();
				data.mSerialNo = cursor.getInt(0);
				data.mTruthOrDare = cursor.getString(1);
				data.mIsTruthOrDare = Integer.parseInt(cursor.getString(2));
				data.mTypeOfQuestions = Integer.parseInt(cursor.getString(3));
				array.add(data);
				cursor.moveToNext();
			}
		}

		cursor.close();
		db.close(); // Closing database connection
		return array;
	}

	public void showData(Activity aActivity) {
		String selectQuery = "SELECT  * FROM " + QueryUrls.TABLE_NAME;

		SQLiteDatabase db = this.getWritableDatabase();
		Cursor cursor = db.rawQuery(selectQuery, null);
		cursor.moveToFirst();

		// Shows the row count as a toast on the given activity, for example "length 12".
		Toast.makeText(aActivity, "length " + cursor.getCount(), 1000).show();
		cursor.close();
		db.close(); // Closing database connection
	}

	/**
	 * Counts by loading every row into a cursor and taking its size, which gives 0 for an empty
	 * table.
	 */
	public int GetCount() {
		String selectQuery = "SELECT  * FROM " + QueryUrls.TABLE_NAME;

		SQLiteDatabase db = this.getWritableDatabase();
		Cursor cursor = db.rawQuery(selectQuery, null);
		cursor.moveToFirst();

		int count = cursor.getCount();
		cursor.close();
		db.close(); // Closing database connection
		return count;
	}

	public int GetCount(int aType) {
		String selectQuery = "SELECT  * FROM " + QueryUrls.TABLE_NAME
				+ " WHERE " + QUESTION_TYPE + "=" + aType;

		SQLiteDatabase db = this.getWritableDatabase();
		Cursor cursor = db.rawQuery(selectQuery, null);
		cursor.moveToFirst();

		int count = cursor.getCount();
		cursor.close();
		db.close(); // Closing database connection
		return count;
	}

	/**
	 * Matches the same rows as ReadDataArrayList(aType, aIsTruthDare), so the count equals the
	 * size of that list.
	 */
	public int GetCount(int aType, int aIsTruthDare) {
		String selectQuery = "SELECT  * FROM " + QueryUrls.TABLE_NAME
				+ " WHERE " + QUESTION_TYPE + "=" + aType + " AND "
				+ IS_TRUTHORDARES + "=" + aIsTruthDare;

		SQLiteDatabase db = this.getWritableDatabase();
		Cursor cursor = db.rawQuery(selectQuery, null);
		cursor.moveToFirst();

		int count = cursor.getCount();
		cursor.close();
		db.close(); // Closing database connection
		return count;
	}
}
