/*
 * Gets an error message from an XML reply: parse returns the text of the last element named Text,
 * matched ignoring case, or an empty string if there is none. A Reason start tag is passed over,
 * but a Text element nested in it is its own start tag and is still read. parse consumes the
 * StringReader made in the constructor, so each instance parses its XML once.
 */
package com.obvebex.connection.soap.parser;

import android.util.Xml;

import java.io.IOException;
import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ErrorPullParser
{
	private final String REASON;
	private final String ERROR;
	private StringReader xmlReader;
	
	public ErrorPullParser(String xml) 
	{
		ERROR = "Text";
		REASON = "Reason";
		xmlReader = new StringReader(xml);
	}

	public String parse() throws XmlPullParserException, IOException
	{
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(xmlReader);

		String errorMessage  = "";
		String xmlNodeName = "";
		
		int eventType = parser.getEventType();
		while (eventType != XmlPullParser.END_DOCUMENT)
		{
			switch (eventType)
			{
				case XmlPullParser.START_TAG:
				{
					xmlNodeName = parser.getName();
					if (!xmlNodeName.equalsIgnoreCase(REASON))
					{
						if (xmlNodeName.equalsIgnoreCase(ERROR))
						{
							errorMessage = parser.nextText();
						}
					}
					break;
				}

				case XmlPullParser.END_TAG:
				{
					if (parser.getName().equalsIgnoreCase(ERROR))
					{

					}
					break;
				}
			}
			eventType = parser.next();
		}
		return errorMessage;
	}
}
