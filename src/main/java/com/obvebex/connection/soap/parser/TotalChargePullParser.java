/*
 * Scans the answer for start tags named electricity, gas or water. For each one it runs a
 * ChargePullParser over the whole answer with that group name and stores the charges under the
 * lower-case name. getData returns null until parse has run.
 */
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
 * entries, in the order of the answer. Each group is read by ChargePullParser.
 */
public class TotalChargePullParser
{
	private final String xml;
	private Map<String, ArrayList<Charge>> data;
	private final String[] GROUPS;

	public TotalChargePullParser(String xml)
	{
		GROUPS = new String[] { "electricity", "gas", "water" };
		this.xml = xml;
	}

	public void parse() throws XmlPullParserException, IOException
	{
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(new StringReader(xml));

		// A LinkedHashMap keeps the groups in the order their tags first appear. A repeated group
		// tag is parsed again and replaces its list without moving its place.
		data = new LinkedHashMap<String, ArrayList<Charge>>();
		int eventType = parser.getEventType();
		while (eventType != XmlPullParser.END_DOCUMENT)
		{
			if (eventType == XmlPullParser.START_TAG)
			{
				for (String name : GROUPS)
				{
					if (parser.getName().equalsIgnoreCase(name))
					{
						ChargePullParser group = new ChargePullParser(xml, name);
						group.parse();
						data.put(name, group.getCharges());
					}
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
