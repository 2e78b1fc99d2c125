/*
 * Receives element names and texts matched by index, or null arrays on failure.
 */
package com.torbenex.utility;

public interface IMmitXMLParsed
{
	public void parsingCompleted(String[] aTagArray, String[] aValueArray);
}
