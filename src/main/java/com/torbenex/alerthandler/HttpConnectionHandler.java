package com.torbenex.alerthandler;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches a URL's body as text on a thread of its own, since some callers are on the UI thread.
 */
public class HttpConnectionHandler
{
	public static void GetTextFileFromServer(final String aUrl, final IHttpTextReaderCallback aCallback)
	{
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				String text;
				try
				{
					HttpURLConnection connection = (HttpURLConnection) new URL(aUrl).openConnection();
					try
					{
						// getInputStream throws for an error status, which counts as a failure.
						InputStream in = connection.getInputStream();
						ByteArrayOutputStream out = new ByteArrayOutputStream();
						byte[] buf = new byte[1024];
						int len;
						while ((len = in.read(buf)) > 0)
						{
							out.write(buf, 0, len);
						}
						in.close();
						text = out.toString("UTF-8");
					}
					finally
					{
						connection.disconnect();
					}
				}
				catch (Exception e)
				{
					aCallback.failedToReceiveData();
					return;
				}
				aCallback.dataReceived(text);
			}
		}).start();
	}
}
