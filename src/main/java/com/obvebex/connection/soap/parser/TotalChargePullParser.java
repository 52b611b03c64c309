package com.obvebex.connection.soap.parser;

import android.util.Xml;

import com.obvebex.entities.Charge;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Maps each metering-type group (electricity, gas, water) of a total history answer to its
 * HistoryDataContract entries, in the order of the answer.
 */
public class TotalChargePullParser
{
	private StringReader xmlReader;
	private Map<String, ArrayList<Charge>> data;
	private final String HISTORY_DATA_CONTRACT;
	private final String VALUE;
	private final String TIMESTAMP;
	private final String AVERAGE;
	private final String COST;
	private final String[] GROUPS;

	public TotalChargePullParser(String xml)
	{
		HISTORY_DATA_CONTRACT = "HistoryDataContract";
		VALUE = "Value";
		TIMESTAMP = "TimeStamp";
		AVERAGE = "Average";
		COST = "Cost";
		GROUPS = new String[] { "electricity", "gas", "water" };
		xmlReader = new StringReader(xml);
	}

	public void parse() throws XmlPullParserException, IOException
	{
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(xmlReader);

		ArrayList<Charge> group = null;
		Charge charge = null;
		int eventType = parser.getEventType();
		while (eventType != XmlPullParser.END_DOCUMENT)
		{
			switch (eventType)
			{
				case XmlPullParser.START_DOCUMENT:
				{
					data = new LinkedHashMap<String, ArrayList<Charge>>();
					break;
				}
				case XmlPullParser.START_TAG:
				{
					String xmlNodeName = parser.getName();
					for (String name : GROUPS)
					{
						if (xmlNodeName.equalsIgnoreCase(name))
						{
							group = new ArrayList<Charge>();
							data.put(name, group);
						}
					}
					// Fields outside an entry, such as the answer's own TimeStamp, are skipped.
					if (xmlNodeName.equalsIgnoreCase(HISTORY_DATA_CONTRACT))
					{
						charge = new Charge();
					}
					else if (charge != null)
					{
						if (xmlNodeName.equalsIgnoreCase(AVERAGE))
						{
							charge.setAverage(parser.nextText());
						}
						else if (xmlNodeName.equalsIgnoreCase(TIMESTAMP))
						{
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
					if (parser.getName().equalsIgnoreCase(HISTORY_DATA_CONTRACT))
					{
						if (group != null)
						{
							group.add(charge);
						}
						charge = null;
					}
					break;
				}
			}
			eventType = parser.next();
		}
	}

	public Map<String, ArrayList<Charge>> getData()
	{
		return data;
	}
}
