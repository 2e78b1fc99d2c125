/*
 * Receives a fetched text body, or a failure that carries no data.
 */
package com.torbenex.alerthandler;

public interface IHttpTextReaderCallback
{
	public void dataReceived(String aData);

	public void failedToReceiveData();
}
