/*
 * Turns an XML history reply into Charge objects, reading only the section whose element name
 * equals the type given to the constructor. parse starts a fresh list at the document start and
 * again at each type start tag. It fills a Charge from the Average, TimeStamp, Value and Cost
 * children of each HistoryDataContract and appends it at that contract's end tag. getCharges
 * returns the list, which is null before parse runs.
 */
package com.obvebex.connection.soap.parser;

import android.util.Xml;

import com.obvebex.entities.Charge;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ChargePullParser
{
	private StringReader xmlReader;
	private ArrayList<Charge> charges;
	private final String HISTORY_DATA_CONTRACT ;
	private final String VALUE;
	private final String TIMESTAMP;
	private final String AVERAGE;
	private final String COST;
	private String type;
	
	public ChargePullParser(String xml, String type)
	{
		HISTORY_DATA_CONTRACT = "HistoryDataContract";
		VALUE = "Value";
		TIMESTAMP = "TimeStamp";
		AVERAGE = "Average";
		COST = "Cost";
		xmlReader = new StringReader(xml);
		this.type = type;
	}

	public void parse() throws XmlPullParserException, IOException
	{
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(xmlReader);

		Charge charge = null;
		// Counts TimeStamp start tags: the first one in the document is skipped, so its text never
		// reaches a Charge; every later one is stored on the current charge.
		int nTimeStamp = 0;
		int eventType = parser.getEventType();
		while (eventType != XmlPullParser.END_DOCUMENT)
		{
			switch (eventType)
			{
				case XmlPullParser.START_DOCUMENT:
				{
					charges = new ArrayList<Charge>();
					break;
				}
				case XmlPullParser.START_TAG:
				{
					String xmlNodeName = parser.getName();
					if (xmlNodeName.equalsIgnoreCase(type))
					{
						charges = new ArrayList<Charge>();
					}
					if (xmlNodeName.equalsIgnoreCase(HISTORY_DATA_CONTRACT))
					{
						charge = new Charge();
					} else
					{
						if (xmlNodeName.equalsIgnoreCase(AVERAGE))
						{
							charge.setAverage(parser.nextText());
						}
						else if (xmlNodeName.equalsIgnoreCase(TIMESTAMP))
						{
							if(nTimeStamp == 0) 
							{
								++nTimeStamp;
								// This break leaves the switch, not the loop, so parser.next moves
								// into the skipped element's text, which no case handles.
								break;
							}
							charge.setTimestamp(parser.nextText());
						}
						else if (xmlNodeName.equalsIgnoreCase(VALUE))
						{
							charge.setValue(parser.nextText());
						}
						else if (xmlNodeName.equalsIgnoreCase(COST))
						{
							charge.setCost(parser.nextText());
						}
					}

					break;
				}

				case XmlPullParser.END_TAG:
				{
					String xmlNodeName = parser.getName();
					if (xmlNodeName.equalsIgnoreCase(HISTORY_DATA_CONTRACT))
					{
						charges.add(charge);
					}
					else if (xmlNodeName.equalsIgnoreCase(type))
					{
						// Stops at the closing type tag. For example, with type "Day" and a Day
						// section holding two contracts followed by a Week section, charges ends
						// with the two Day charges and the Week section is never read.
						return;
					}
					break;
				}
			}
			eventType = parser.next();
		}
	}

	public ArrayList<Charge> getCharges()
	{
		return charges;
	}
}
