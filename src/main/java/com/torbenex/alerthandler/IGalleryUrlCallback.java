/*
 * Callback that passes one URL string to its receiver through UrlCallback.
 */
package com.torbenex.alerthandler;

public interface IGalleryUrlCallback
{
	public void UrlCallback(String aUrl);
}
