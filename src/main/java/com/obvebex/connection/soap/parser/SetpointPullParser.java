/*
 * Walks the answer once with a pull parser and copies five named leaf values into a Thermostat and
 * its Setpoint, at whatever depth they appear. parse must run before getThermostat, which returns
 * null until then. Any field whose element is missing keeps its default.
 */
package com.obvebex.connection.soap.parser;

import android.util.Xml;

import com.obvebex.entities.Setpoint;
import com.obvebex.entities.Thermostat;

import java.io.IOException;
import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Reads a thermostat status answer into a Thermostat with its Setpoint.
 */
public class SetpointPullParser
{
	private StringReader xmlReader;
	private Thermostat thermostat;
	private final String IS_BATTERY_LOW;
	private final String ROOM_TEMPERATURE;
	private final String HEAT_DEMAND;
	private final String MODE;
	private final String SETPOINT_VALUE;

	public SetpointPullParser(String xml)
	{
		IS_BATTERY_LOW = "IsBatteryLow";
		ROOM_TEMPERATURE = "RoomTemperature";
		HEAT_DEMAND = "HeatDemand";
		MODE = "Mode";
		SETPOINT_VALUE = "SetpointValue";
		xmlReader = new StringReader(xml);
	}

	public void parse() throws XmlPullParserException, IOException
	{
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(xmlReader);

		int eventType = parser.getEventType();
		while (eventType != XmlPullParser.END_DOCUMENT)
		{
			switch (eventType)
			{
				case XmlPullParser.START_DOCUMENT:
				{
					// A pull parser always reports START_DOCUMENT first, so the Thermostat exists
					// before any tag is handled.
					thermostat = new Thermostat();
					thermostat.setSetpoint(new Setpoint());
					break;
				}
				case XmlPullParser.START_TAG:
				{
					String xmlNodeName = parser.getName();
					// Names are compared without regard to case; all other elements are skipped.
					if (xmlNodeName.equalsIgnoreCase(IS_BATTERY_LOW))
					{
						// nextText leaves the parser on the end tag, and the next() below steps
						// past it. Any text other than true, in any case, gives false.
						thermostat.setBatteryLow(Boolean.parseBoolean(parser.nextText()));
					}
					else if (xmlNodeName.equalsIgnoreCase(ROOM_TEMPERATURE))
					{
						// Text that is not a number, an empty element included, throws
						// NumberFormatException out of parse.
						thermostat.setRoomTemperature(Float.parseFloat(parser.nextText()));
					}
					else if (xmlNodeName.equalsIgnoreCase(HEAT_DEMAND))
					{
						thermostat.setHeatDemant(Float.parseFloat(parser.nextText()));
					}
					else if (xmlNodeName.equalsIgnoreCase(MODE))
					{
						thermostat.getSetpoint().setMode(parser.nextText());
					}
					else if (xmlNodeName.equalsIgnoreCase(SETPOINT_VALUE))
					{
						thermostat.getSetpoint().setSetpoint(Float.parseFloat(parser.nextText()));
					}
					break;
				}
			}
			eventType = parser.next();
		}
	}

	public Thermostat getThermostat()
	{
		return thermostat;
	}
}
