/*
 * Reads thermostat schedule points from XML into Schedule objects, one per
 * ThermostatScheduleValueDataContract element. parse starts a fresh list at the document start,
 * fills each Schedule from its TimeStamp and SetpointValue children, and appends it when the
 * contract closes. getSchedule returns that list, which is null before parse runs.
 */
package com.obvebex.connection.soap.parser;

import android.util.Xml;

import com.obvebex.entities.Schedule;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class SchedulePullParser
{
	private StringReader xmlReader;
	private List<Schedule> schedules;
	private final String HISTORY_DATA_CONTRACT ;
	private final String VALUE;
	private final String TIMESTAMP;

	public SchedulePullParser(String xml)
	{
		HISTORY_DATA_CONTRACT = "ThermostatScheduleValueDataContract";
		VALUE = "SetpointValue";
		TIMESTAMP = "TimeStamp";
		xmlReader = new StringReader(xml);
	}

	public void parse() throws XmlPullParserException, IOException
	{
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(xmlReader);

		Schedule schedule = null;
		// As in the charge parser, the first TimeStamp start tag in the document is skipped and
		// its text is never stored. The break exits only the switch, so the loop goes on into that
		// element's text.
		int nTimeStamp = 0;

		int eventType = parser.getEventType();
		while (eventType != XmlPullParser.END_DOCUMENT)
		{
			switch (eventType)
			{
				case XmlPullParser.START_DOCUMENT:
				{
					schedules = new ArrayList<Schedule>();
					break;
				}
				case XmlPullParser.START_TAG:
				{
					String xmlNodeName = parser.getName();
					if (xmlNodeName.equalsIgnoreCase(HISTORY_DATA_CONTRACT))
					{
						schedule = new Schedule();
					} else
					{
						if (xmlNodeName.equalsIgnoreCase(TIMESTAMP))
						{
							if(nTimeStamp==0) { ++nTimeStamp; break; }
							schedule.setTimestamp(parser.nextText());
						}
						else if (xmlNodeName.equalsIgnoreCase(VALUE))
						{
							// The setpoint text must be a number: "21.5" gives 21.5F, while empty
							// or non-numeric text makes Float.parseFloat throw
							// NumberFormatException out of parse.
							schedule.setValue(Float.parseFloat(parser.nextText())); 
						}
					}

					break;
				}

				case XmlPullParser.END_TAG:
				{
					String xmlNodeName = parser.getName();
					if (xmlNodeName.equalsIgnoreCase(HISTORY_DATA_CONTRACT))
					{
						schedules.add(schedule);
					}
					break;
				}
			}
			eventType = parser.next();
		}
	}

	public List<Schedule> getSchedule()
	{
		return schedules;
	}
}
