/*
 * Pulls an error message out of an XML reply: parse walks every element and returns the text of
 * the last Message element, matched ignoring case, or an empty string when there is none. Code
 * elements and all end tags change nothing. parse consumes the StringReader made in the
 * constructor, so each instance parses its XML once.
 */
package com.obvebex.connection.soap.parser;

import android.util.Xml;

import java.io.IOException;
import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ChargeErrorPullParser
{
	private final String MESSAGE;
	private final String CODE;
	private StringReader xmlReader;
	
	public ChargeErrorPullParser(String xml) 
	{
		MESSAGE = "Message";
		CODE = "Code";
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
					if (!xmlNodeName.equalsIgnoreCase(CODE))
					{
						if (xmlNodeName.equalsIgnoreCase(MESSAGE))
						{
							errorMessage = parser.nextText();
						}
					}
					break;
				}

				case XmlPullParser.END_TAG:
				{
					if (parser.getName().equalsIgnoreCase(MESSAGE))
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
