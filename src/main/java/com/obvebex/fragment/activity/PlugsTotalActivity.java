/*
 * Shows today's totals, one row per metering type (gas, water, electricity production, electricity
 * consumption), built from a first history request and a second one that follows it. initData
 * picks device ids from ObvebexApplication.devices and sends the first request. onResult(String,
 * boolean, int) turns that reply into rows in totalList, then starts the second request.
 * ConsumptionListener adds the second reply as the consumption row, then calls initComponents to
 * bind the list. The is* flags set while picking ids reach the adapter only at binding, and the
 * refresh button and the device-list callback both restart from initData.
 */
package com.obvebex.fragment.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.obvebex.R;
import com.obvebex.aplication.ObvebexApplication;
import com.obvebex.connection.soap.parser.ChargePullParser;
import com.obvebex.connection.soap.parser.DevicePullParser;
import com.obvebex.connection.soap.parser.TotalChargePullParser;
import com.obvebex.entities.Charge;
import com.obvebex.entities.Device;
import com.obvebex.tasks.GetDeviceHistoryPerQuaterTask;
import com.obvebex.tasks.LoginTask;
import com.obvebex.tasks.callback.CommonListener;
import com.obvebex.tasks.callback.HistoryCallbackListener;
import com.obvebex.ui.adpters.TotalPlusgAdapter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParserException;

public class PlugsTotalActivity extends BaseFragmentActivity implements AdapterView.OnItemClickListener, HistoryCallbackListener, CommonListener {

	/**
	 * Extra key set to true when a total row opens PlugDetailsActivity.
	 */
	public static final String IS_TOTAL = "is_total";

	private static final String TAG = PlugsTotalActivity.class.getSimpleName();
	/**
	 * Rows for the adapter; initData replaces it with a new list, and both result callbacks append
	 * to it.
	 */
	private List<TotalHolder> totalList ;
	private ListView mTotalList;
	private TotalPlusgAdapter adapter;
	private LoginTask loginTask;
	private Map<String, TotalHolder> totals;
	/**
	 * Set to true by initData and onResult and handed to TotalPlusgAdapter when initComponents
	 * builds it.
	 */
	private boolean isGas = false;
	private boolean isWater = false;
	private boolean isProduction = false;
	private boolean isConsumption = false;
	private Button mRefresh;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.plugs_total_screen_layout);

		mRefresh = (Button) findViewById(R.id.refresh);
		mRefresh.setOnClickListener(new RefreshButtonClickListener());
		// Restores application state before initData, which reads ObvebexApplication.devices.
		if (savedInstanceState != null) {
			ObvebexApplication.loadState(savedInstanceState);
		}
		
		initData();
	}

	/**
	 * Called only from ConsumptionListener once the consumption row is added, so the list appears
	 * with every row at once; each call builds a fresh adapter over the current totalList and
	 * flags.
	 */
	private void initComponents() {
		mTotalList = (ListView) findViewById(R.id.total_plugs);
		mTotalList.setOnItemClickListener(this);
		adapter = new TotalPlusgAdapter(PlugsTotalActivity.this, R.layout.total_list_item, totalList,
				isGas, isWater, isProduction, isConsumption);
		mTotalList.setAdapter(adapter);
	}


	/**
	 * Starts over with an empty totalList and sends one history request for today, answered in
	 * onResult(String, boolean, int).
	 */
	private void initData() {
		totalList = new ArrayList<PlugsTotalActivity.TotalHolder>();
		StringBuilder sb = new StringBuilder();
		List<Device> devices = ObvebexApplication.devices;
		for(Device d : devices) {
			// Gas and water devices and electricity producers go into the request; any other
			// device is skipped here. Example: gas A, consumer B and producer C give ids A then C,
			// with isGas and isProduction set.
			if (!d.getMeteringType().equals("gas") && !d.getMeteringType().equals("water")) {
				if (d.getMeteringType().equals("electricity") && d.isProducer()) {
					isProduction = true;
					sb.append("<arr:guid>");
					sb.append(d.getDeviceId());
					sb.append("</arr:guid>");
					Log.d(TAG, "Ids = " + sb.toString());
				}
				continue;
			}
			if (d.getMeteringType().equals("gas")) {
				isGas = true;
			}
			if (d.getMeteringType().equals("water")) {
				isWater = true;
			}
			sb.append("<arr:guid>");
			sb.append(d.getDeviceId());
			sb.append("</arr:guid>");

		}
		// With no gas, water or producer device every device is sent and isConsumption set; with
		// an empty device list the id string stays empty and the request still goes out.
		if (sb.toString().equals("")) {
			for(Device d : devices) {
				isConsumption = true;

				sb.append("<arr:guid>");
				sb.append(d.getDeviceId());
				sb.append("</arr:guid>");
			}
		}
		Log.d(TAG, "Device ids = " + sb.toString());
		GetDeviceHistoryPerQuaterTask task = new GetDeviceHistoryPerQuaterTask(this, sb.toString(), GetDeviceHistoryPerQuaterTask.TODAY, this,
				GetDeviceHistoryPerQuaterTask.TOTAL_TYPE);
		task.startTask();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		ObvebexApplication.saveState(outState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		// The adapter stores a Boolean tag on the arrow icon; only rows it marks true open
		// details, carrying the row's value, average and title.
		Boolean isDetailsVisible = (Boolean) view.findViewById(R.id.icon_arrow).getTag();
		if(isDetailsVisible) {
			Intent intent = new Intent(this, PlugDetailsActivity.class);
			intent.putExtra(IS_TOTAL, true);
			intent.putExtra("device_usage_value", totalList.get(position).getValue());
			intent.putExtra("device_value_average", totalList.get(position).getAverage());
			intent.putExtra("type", totalList.get(position).getTitle());
			startActivity(intent);
		}
	}

	
	/**
	 * A failed or null reply adds no rows and never binds the list. For each metering type in the
	 * reply, the value and average strings of its charges are summed; electricity is divided by
	 * 1000, so charges 1200 and 800 give 2.0. An XML or IO error is logged and stops before the
	 * second request.
	 */
	@Override
	public void onResult(String result, boolean state, int type) {
		if(state) {
			if (result != null) {
				Log.d(TAG, result);
				TotalChargePullParser parser = new TotalChargePullParser(result);
				try {
					parser.parse();
					Map<String, ArrayList<Charge>> data = parser.getData();

					for(Iterator<Map.Entry<String, ArrayList<Charge>>> iterator = data.entrySet().iterator(); iterator.hasNext();) {
						Map.Entry<String, ArrayList<Charge>> pairs = iterator.next();
						TotalHolder holder = new TotalHolder();
						float value = 0.0f;
						float average = 0.0f;
						for (Charge charge : pairs.getValue()) {
							value += Float.parseFloat(charge.getValue());
							average += Float.parseFloat(charge.getAverage());
						}
						if (pairs.getKey().equals("electricity")) {
							holder.setValue(value / 1000.0f);
							holder.setAverage(average / 1000.0f);
						} else {
							holder.setValue(value);
							holder.setAverage(average);
						}
						holder.setTitle(pairs.getKey());
						totalList.add(holder);
					}
					Log.d(TAG, "Data size = " + data.size());
					StringBuilder sb = new StringBuilder();
					// The second request takes center meters that are not gas, water or producers;
					// if there are none, the fallback below takes devices that are none of gas,
					// water, producer or center meter.
					for (Device device : ObvebexApplication.devices) {
						if (device.isCenterMeter() && !device.getMeteringType().equals("gas") 
								&& !device.getMeteringType().equals("water") && !device.isProducer()) {
							isConsumption = true;
							sb.append("<arr:guid>");
							sb.append(device.getDeviceId());
							sb.append("</arr:guid>");
						}
					}
					Log.d(TAG, "1) ids = " + sb.toString());
					// Returning here leaves the consumption row and list binding to
					// ConsumptionListener.
					if (!sb.toString().equals("")) {
						GetDeviceHistoryPerQuaterTask task = new GetDeviceHistoryPerQuaterTask(this, sb.toString(), GetDeviceHistoryPerQuaterTask.TODAY,
								new ConsumptionListener(), GetDeviceHistoryPerQuaterTask.TOTAL_TYPE);
						task.startTask();
						return;
					} else  if (sb.toString().equals("")) {
						for (Device device : ObvebexApplication.devices) {
							if (device.getMeteringType().equals("gas") || device.getMeteringType().equals("water")
									|| device.isProducer() || device.isCenterMeter()) {
								// nothing
							} else {
								sb.append("<arr:guid>");
								sb.append(device.getDeviceId());
								sb.append("</arr:guid>");
							}
						}
						
						Log.d(TAG, "2) ids = " + sb.toString());
						GetDeviceHistoryPerQuaterTask task = new GetDeviceHistoryPerQuaterTask(this, sb.toString(), GetDeviceHistoryPerQuaterTask.TODAY,
								new ConsumptionListener(), GetDeviceHistoryPerQuaterTask.TOTAL_TYPE);
						task.startTask();
					} else {
						TotalHolder holder = new TotalHolder("Electricity (Consumption)", 0.0f);
						totalList.add(holder);
						initComponents();
					}
					
				} catch (XmlPullParserException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	public class TotalHolder {
		private String title;
		private float value;
		private float average;

		public TotalHolder() {
		}

		public TotalHolder(String key, float value) {
			this.title = key;
			this.value = value;
		}

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public float getValue() {
			return value;
		}

		public void setValue(float value) {
			this.value = value;
		}

		public float getAverage() {
			return average;
		}

		public void setAverage(float average) {
			this.average = average;
		}
	}

	@Override
	public void onResult(String result, boolean status) {
		// Replaces the shared device list with the parsed reply and rebuilds the totals from it; a
		// parse failure is rethrown as a RuntimeException.
		DevicePullParser parser = new DevicePullParser(result);
		try {
			parser.parse();
		} catch (Exception e) {
			throw new RuntimeException(e);
		} 
		ObvebexApplication.devices = parser.getDevice();
		initData();
	}

	/**
	 * Handles the second reply by parsing its charges as electricity, summing value and average,
	 * dividing both by 1000, and adding the consumption row last before binding the list. A null
	 * reply leaves the list unbound.
	 */
	private class ConsumptionListener implements HistoryCallbackListener {
		@Override
		public void onResult(String result, boolean state, int type) {

			if (result != null) {
				Log.d(TAG, "Response:" +result);
				ChargePullParser parser = new ChargePullParser(result, "electricity");
				try {
					parser.parse();
					float value = 0.0f;
					float average = 0.0f;
					for (Charge charge : parser.getCharges()) {
						value += Float.parseFloat(charge.getValue());
						average += Float.parseFloat(charge.getAverage());
					}
					TotalHolder holder = new TotalHolder();
					holder.setTitle("Electricity (Consumption)");
					holder.setValue(value / 1000.0f);
					holder.setAverage(average / 1000.0f);
					totalList.add(holder);
					initComponents();
				} catch (XmlPullParserException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Reruns initData, which starts a new totalList and request; the view shows the new rows only
	 * when initComponents runs again.
	 */
	private final class RefreshButtonClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			initData();
		}
	}
}
