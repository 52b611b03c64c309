/*
 * Builds Plug objects from an XML smart-plug reply, one per SmartPlugDataContract element. parse
 * starts a new list at the document start and creates a Plug at each contract start tag. It stores
 * the raw text of the IsOnline, Name, SerialNumber, SmartPlugId and Status children, matched
 * ignoring case, and adds the Plug when the contract closes. getPlugs returns that list, which is
 * null before parse runs.
 */
package com.obvebex.connection.soap.parser;

import android.util.Xml;

import com.obvebex.entities.Plug;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class PlugsPullParser
{
	private StringReader xmlReader;
	private ArrayList<Plug> plugs;
	private final String DATA_CONTRACT ;
	private final String IS_ONLINE;
	private final String NAME ;
	private final String SERIAL_NUMBER;
	private final String PLUG_ID ;
	private final String STATUS ;
	
	public PlugsPullParser(String xml)
	{
		DATA_CONTRACT = "SmartPlugDataContract";
		IS_ONLINE = "IsOnline";
		NAME = "Name";
		SERIAL_NUMBER = "SerialNumber";
		PLUG_ID = "SmartPlugId";
		STATUS = "Status";
		xmlReader = new StringReader(xml);
	}

	public void parse() throws XmlPullParserException, IOException
	{
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(xmlReader);
		Plug plug = null;
		int eventType = parser.getEventType();
		while (eventType != XmlPullParser.END_DOCUMENT)
		{
			switch (eventType)
			{
				case XmlPullParser.START_DOCUMENT:
				{
					plugs = new ArrayList<Plug>();
					break;
				}
				case XmlPullParser.START_TAG:
				{
					String xmlNodeName = parser.getName();
					if (xmlNodeName.equalsIgnoreCase(DATA_CONTRACT))
					{
						plug = new Plug();
					} else
					{
						if (xmlNodeName.equalsIgnoreCase(IS_ONLINE))
						{
							// Unlike the device parser, the online flag is kept as raw text, such
							// as "true", and not turned into a boolean.
							plug.setOnline(parser.nextText());
						}
						else if (xmlNodeName.equalsIgnoreCase(NAME))
						{
							plug.setName(parser.nextText());
						}
						else if (xmlNodeName.equalsIgnoreCase(SERIAL_NUMBER))
						{
							plug.setSerialNumber(parser.nextText());
						}
						else if (xmlNodeName.equalsIgnoreCase(PLUG_ID))
						{
							plug.setId(parser.nextText());
						}
						else if (xmlNodeName.equalsIgnoreCase(STATUS))
						{
							plug.setStatus(parser.nextText());
						}
					}
					break;
				}
				case XmlPullParser.END_TAG:
				{
					String xmlNodeName = parser.getName();
					if (xmlNodeName.equalsIgnoreCase(DATA_CONTRACT))
					{
						// Plugs are added in document order; a reply with no contract elements
						// yields an empty list, not null.
						plugs.add(plug);
					}
					break;
				}
			}
			eventType = parser.next();
		}
	}

	public ArrayList<Plug> getPlugs()
	{
		return plugs;
	}
}
