/*
 * Holds process-wide session state in static fields: device and plug lists, login and password,
 * and two flags read by screens. Two lookups search a device list by id, ignoring case. saveState
 * and loadState copy all of this into and out of a Bundle under the fixed keys declared here.
 */
package com.obvebex.aplication;

import android.app.Application;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;

import com.obvebex.entities.Device;
import com.obvebex.entities.Plug;

import java.util.ArrayList;
import java.util.List;

public class ObvebexApplication extends Application
{
	public final static String PASSWORD_KEY = "password";
	public final static String LOGIN_KEY = "login";
	public static final String DEVICES_KEY = "devices";
	public final static String PLUGS_KEY = "plugs";
	public static final String ALL_DEVICES_KEY = "all devices";
	/**
	 * Flags set by SavedAccountActivity before it opens LoginActivity: createNewAccount when no
	 * saved account remains or one is being added, and launch when an account was chosen.
	 */
	public static boolean createNewAccount = true;
	public static boolean launch = true;
	
	public static volatile List<Device> devices;
	public static List<Device> allDevices;
	@Deprecated
	public static List<Plug> plugs;
	public static String login;
	public static String password;
	public String token;

	/**
	 * Returns the first device whose id matches ignoring case. When none matches it returns a new
	 * empty Device, never null.
	 */
	public static Device findDeviceById(String dId)
	{
		for (Device d : devices)
		{
			if (d.getDeviceId().equalsIgnoreCase(dId))
				return d;
		}
		return new Device();
	}

	public static Device findDeviceFromAllById(String dId)
	{
		for (Device d : allDevices)
		{
			if (d.getDeviceId().equalsIgnoreCase(dId))
				return d;
		}
		return new Device();
	}

	public static void saveState(Bundle bundle)
	{
		bundle.putParcelableArrayList(DEVICES_KEY, getArrayList(devices));
		bundle.putParcelableArrayList(ALL_DEVICES_KEY, getArrayList(allDevices));
		bundle.putParcelableArrayList(PLUGS_KEY, getArrayList(plugs));
		bundle.putString(LOGIN_KEY, login);
		bundle.putString(PASSWORD_KEY, password);
	}

	public static void loadState(Bundle bundle)
	{

		devices = bundle.getParcelableArrayList(DEVICES_KEY);
		allDevices = bundle.getParcelableArrayList(ALL_DEVICES_KEY);
		plugs = bundle.getParcelableArrayList(PLUGS_KEY);
		login = bundle.getString(LOGIN_KEY);
		password = bundle.getString(PASSWORD_KEY);
		Log.d("loadState", devices.toString() + " : " + "login: " + login);
	}

	/**
	 * Copies any Parcelable list into the ArrayList type that Bundle accepts. A null list becomes
	 * an empty one, so loadState later reads back an empty list.
	 */
	private static ArrayList<Parcelable> getArrayList(List<? extends Parcelable> list)
	{
		if (list == null) return new ArrayList<Parcelable>();
		ArrayList<Parcelable> arrayList = new ArrayList<Parcelable>(list.size());

		for (Parcelable elem : list)
		{
			arrayList.add(elem);
		}
		return arrayList;
	}

	public String getLogin()
	{
		return login;
	}

	public String getPassword()
	{
		return password;
	}
}
