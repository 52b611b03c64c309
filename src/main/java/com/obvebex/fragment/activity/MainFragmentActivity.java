/*
 * Builds a name list from the shared ObvebexApplication.devices and maps a tap back to that same
 * list by position. Only thermostats react to a tap; they are passed to ThermostatDetailsActivity
 * as an extra.
 */
package com.obvebex.fragment.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.obvebex.R;
import com.obvebex.aplication.ObvebexApplication;
import com.obvebex.entities.Device;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the account's devices by name. A thermostat opens its details; the totals button opens
 * today's totals.
 */
public class MainFragmentActivity extends BaseFragmentActivity implements AdapterView.OnItemClickListener {

	private List<Device> devices;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_screen_layout);
		// The shared list is referenced, not copied, so positions match names only while that list
		// stays unchanged.
		devices = ObvebexApplication.devices;
		List<String> names = new ArrayList<String>();
		for (Device device : devices) {
			names.add(device.getName());
		}
		ListView list = (ListView) findViewById(R.id.devices);
		list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
		list.setOnItemClickListener(this);
		findViewById(R.id.totals).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(MainFragmentActivity.this, PlugsTotalActivity.class));
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Device device = devices.get(position);
		// Tapping any other device type starts nothing.
		if (device.getType() == Device.Type.THERMOSTAT) {
			Intent intent = new Intent(this, ThermostatDetailsActivity.class);
			intent.putExtra(ThermostatDetailsActivity.DEVICE, device);
			startActivity(intent);
		}
	}
}
