/*
 * Builds Device objects from an XML device-list reply. parse creates a fresh list at the document
 * start and starts a new Device at each EnergyDeviceDataContract start tag. It copies the text of
 * each known child element into that Device and appends it at the contract's end tag. Element
 * names are matched ignoring case, and elements with other names are passed over. getDevice
 * returns the list, which stays null until parse has run; that run consumes the StringReader made
 * in the constructor.
 */
package com.obvebex.connection.soap.parser;

import android.util.Xml;

import com.obvebex.entities.Device;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class DevicePullParser
{
	private StringReader xmlReader;
	private ArrayList<Device> devices;
	/**
	 * XML element names matched in parse: each Is... element feeds one boolean setter, and the
	 * others feed string or float setters.
	 */
	private final String DATA_CONTRACT ;
	private final String DEVICE_ID ;
	private final String HW_MODEL ;
	private final String IS_CENTER_METER ;
	private final String IS_DIN_RAIL ;
	private final String IS_LIVE_USAGE ;
	private final String IS_ONLINE;
	private final String IS_PRODUCER ;
	private final String IS_SWITCHABLE ;
	private final String IS_SWITCHED_ON ;
	private final String METER_INDEX_VALUE ;
	private final String METER_TYPE ;
	private final String NAME ;
	
	
	public DevicePullParser(String xml) 
	{
		DATA_CONTRACT = "EnergyDeviceDataContract";
		DEVICE_ID = "EnergyDeviceId";
		HW_MODEL = "HWModel";
		IS_CENTER_METER = "IsCentralMeter";
		IS_DIN_RAIL = "IsDinRail";
		IS_LIVE_USAGE = "IsLiveUsageEnabled";
		IS_ONLINE = "IsOnline";
		IS_PRODUCER = "IsProducer";
		IS_SWITCHABLE = "IsSwitchable";
		IS_SWITCHED_ON = "IsSwitchedOn";
		METER_INDEX_VALUE = "MeterIndexValue";
		METER_TYPE = "MeteringType";
		NAME = "Name";
		xmlReader = new StringReader(xml);
	}

	public void parse() throws XmlPullParserException, IOException
	{
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(xmlReader);

		// The Device being filled between a contract's start and end tags.
		Device device = null;
		int eventType = parser.getEventType();
		while (eventType != XmlPullParser.END_DOCUMENT)
		{
			switch (eventType)
			{
				case XmlPullParser.START_DOCUMENT:
				{
					devices = new ArrayList<Device>();
					break;
				}
				case XmlPullParser.START_TAG:
				{
					String xmlNodeName = parser.getName();
					if (xmlNodeName.equalsIgnoreCase(DATA_CONTRACT))
					{
						device = new Device();
					} else
					{
						if (xmlNodeName.equalsIgnoreCase(DEVICE_ID))
						{
							device.setDeviceId(parser.nextText());
						}
						else if (xmlNodeName.equalsIgnoreCase(HW_MODEL))
						{
							device.setHwModel(parser.nextText());
						}
						else if (xmlNodeName.equalsIgnoreCase(IS_ONLINE))
						{
							// Boolean.parseBoolean yields true only for "true" in any letter case,
							// so "1", "yes" or empty text all give false; the same holds for every
							// flag below.
							device.setOnline(Boolean.parseBoolean(parser.nextText()));
						}
						else if (xmlNodeName.equalsIgnoreCase(IS_PRODUCER))
						{
							device.setProducer(Boolean.parseBoolean(parser.nextText()));
						}
						else if (xmlNodeName.equalsIgnoreCase(IS_CENTER_METER))
						{
							device.setCenterMeter(Boolean.parseBoolean(parser.nextText()));
						}
						else if (xmlNodeName.equalsIgnoreCase(IS_DIN_RAIL))
						{
							device.setDincRail(Boolean.parseBoolean(parser.nextText()));
						}
						else if (xmlNodeName.equalsIgnoreCase(IS_LIVE_USAGE))
						{
							device.setLiveUsage(Boolean.parseBoolean(parser.nextText()));
						}
						else if (xmlNodeName.equalsIgnoreCase(IS_SWITCHABLE))
						{
							device.setSwitchable(Boolean.parseBoolean(parser.nextText()));
						}
						else if (xmlNodeName.equalsIgnoreCase(IS_SWITCHED_ON))
						{
							device.setSwitchedOn(Boolean.parseBoolean(parser.nextText()));
						}
						else if (xmlNodeName.equalsIgnoreCase(METER_INDEX_VALUE))
						{
							// Empty or missing meter text becomes 0.0. Any other text goes to
							// Float.parseFloat: "12.5" gives 12.5F, while non-numeric text such as
							// "n/a" throws NumberFormatException and ends the parse.
							String value = parser.nextText();
							if(value != null && !value.equals("")) {
								device.setMeterIndexValue(Float.parseFloat(value));
							} else{
								device.setMeterIndexValue(0.0F);
							}
						}
						else if (xmlNodeName.equalsIgnoreCase(METER_TYPE))
						{
							device.setMeteringType(parser.nextText());
						}
						else if (xmlNodeName.equalsIgnoreCase(NAME))
						{
							device.setName(parser.nextText());
						}
					}

					break;
				}

				case XmlPullParser.END_TAG:
				{
					// Adds the Device at its closing contract tag, after all its children have
					// been read, so the list follows document order.
					if (parser.getName().equalsIgnoreCase(DATA_CONTRACT))
					{
						devices.add(device);
					}
					break;
				}
			}
			eventType = parser.next();
		}
	}

	public ArrayList<Device> getDevice()
	{
		return devices;
	}
}
