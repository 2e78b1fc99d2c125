/*
 * Receives the tag, value and extra arrays after they are shuffled together.
 */
package com.torbenex.alerthandler;

public interface IShuffledArray
{
	public void ShuffledResult(String[] aTagArray, String[] aValueArray, String[] aExtraArray);
}
