/*
 * Holds the database and table names and the SQL text that DatabaseHandler runs; the column order
 * in CREATE_TABLE sets the positions its cursor reads use.
 */
package com.ixvator.dbhandler;

public class QueryUrls {

	public static final String DATABASE_NAME = "MmitLoveCalcDB";

	public static final String TABLE_NAME = "MmitLoveCalcTable";

	public static String CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + " ("
			+ "SNo INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ "Truthordares VARCHAR,Istruthordare INTEGER,questiontype INTEGER"
			+ ")";

	public static String DELETE_FROM_TABLE = "DELETE FROM " + TABLE_NAME
			+ " WHERE " + "SNo=";

	/**
	 * Sets both non-final strings back to the same text they start with.
	 */
	public static void ResetUrl() {
		CREATE_TABLE = "CREATE TABLE "
				+ TABLE_NAME
				+ " ("
				+ "SNo INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "Truthordares VARCHAR,Istruthordare INTEGER,questiontype INTEGER"
				+ ")";
		DELETE_FROM_TABLE = "DELETE FROM " + TABLE_NAME + " WHERE " + "SNo=";
	}
}
