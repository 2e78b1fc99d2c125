package com.torbenex.utility;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;
import java.util.ArrayList;

/**
 * Reports, in document order, the name of each element that holds text and its trimmed text, at
 * the same index. A document that cannot be parsed reports two null arrays.
 */
public class MmitXmlParser
{
	public void parseXmlData(String aXml, IMmitXMLParsed aCallback)
	{
		ArrayList<String> tags = new ArrayList<String>();
		ArrayList<String> values = new ArrayList<String>();
		try
		{
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(new StringReader(aXml));
			String name = null;
			for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next())
			{
				if (event == XmlPullParser.START_TAG)
				{
					name = parser.getName();
				}
				else if (event == XmlPullParser.TEXT && name != null && parser.getText().trim().length() > 0)
				{
					tags.add(name);
					values.add(parser.getText().trim());
				}
				else if (event == XmlPullParser.END_TAG)
				{
					name = null;
				}
			}
		}
		catch (Exception e)
		{
			aCallback.parsingCompleted(null, null);
			return;
		}
		aCallback.parsingCompleted(tags.toArray(new String[tags.size()]), values.toArray(new String[values.size()]));
	}
}
