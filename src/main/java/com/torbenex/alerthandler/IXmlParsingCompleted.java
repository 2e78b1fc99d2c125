/*
 * Signals that an XML load finished, or that it failed.
 */
package com.torbenex.alerthandler;

public interface IXmlParsingCompleted
{
	public void completed();

	public void failedToLoad();
}
