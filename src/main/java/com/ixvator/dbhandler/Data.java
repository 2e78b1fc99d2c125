package com.ixvator.dbhandler;

/**
 * One row of the question table, in the column order of QueryUrls.CREATE_TABLE.
 */
public class Data {
	public int mSerialNo;
	public String mTruthOrDare;
	public int mIsTruthOrDare;
	public int mTypeOfQuestions;
}
