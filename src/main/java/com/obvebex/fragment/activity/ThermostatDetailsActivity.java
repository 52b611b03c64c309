/*
 * Shows one thermostat's room temperature, setpoint and next scheduled change, lets the user step
 * the setpoint by 0.5 degrees, and toggles the device in favourites. getData reads the setpoint
 * through SetpointTask and, for an online device, the schedule through GetScheduleTask, filling
 * the views in their callbacks. Taps change currentSetpoint at once and post a send 3 s later, and
 * each new tap cancels the earlier send. A successful send posts a read-back 20 s later that calls
 * getData(true). setpointPending and currentSetpoint tie these steps together so server reads do
 * not overwrite an unsent tap.
 */
package com.obvebex.fragment.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvebex.R;
import com.obvebex.connection.soap.parser.SetpointPullParser;
import com.obvebex.db.DataBaseHelper;
import com.obvebex.entities.Device;
import com.obvebex.entities.Schedule;
import com.obvebex.entities.Thermostat;
import com.obvebex.tasks.GetScheduleTask;
import com.obvebex.tasks.SetThermostatTask;
import com.obvebex.tasks.SetpointTask;

import java.io.IOException;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParserException;

public class ThermostatDetailsActivity extends BaseFragmentActivity implements
		View.OnClickListener {

	/**
	 * View ids used both to register the buttons and as the switch cases in onClick.
	 */
	private static final int TEMPERATURE_PLUS = R.id.thermostat_t_plus;
	private static final int TEMPERATURE_MINUS = R.id.thermostat_t_minus;
	private static final String TAG = ThermostatDetailsActivity.class
			.getSimpleName();
	/**
	 * Extra key for the Device parcelable, passed on unchanged to ThermostatPlotActivity.
	 */
	public static final String DEVICE = "device";
	private TextView mCurrentTemp;

	private Device device;
	private TextView mNextSchedule;
	private ImageButton mTMinus;
	private ImageButton mTPlus;
	private TextView mSetpoint;
	private View mPlotView;
	private Thermostat thermostat;
	private TextView mTitle;
	private Button mRefresh;
	private View mAddToFavorite;
	private DataBaseHelper helper;
	/**
	 * Value shown and sent; taps step it, and server reads reset it only while no tap is pending.
	 */
	private float currentSetpoint;
	/**
	 * True from a tap until its send starts, so a server value read meanwhile does not replace the
	 * user's setpoint.
	 */
	private boolean setpointPending;
	/**
	 * One per activity, made at the first tap. It holds the pending send and the 20 s check.
	 */
	private Handler handler;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		helper = DataBaseHelper.getInstance(this);
		initExtras();
		setContentView(R.layout.thermostat_details_activity_layout);
		initComponents();
		getData(false);
	}

	/**
	 * The rest of the activity needs device set, since initComponents reads its name at once.
	 */
	private void initExtras() {
		if (getIntent().getExtras() != null) {
			device = getIntent().getExtras().getParcelable(DEVICE);
		}
	}

	private void initComponents() {
		mCurrentTemp = (TextView) findViewById(R.id.thermostat_curret_temp);
		mSetpoint = (TextView) findViewById(R.id.thermostat_setpoint);
		mRefresh = (Button) findViewById(R.id.refresh);
		mRefresh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getData(false);
			}
		});
		mTitle = (TextView) findViewById(R.id.plug_title);
		mTitle.setText(device.getName());
		mTMinus = (ImageButton) findViewById(TEMPERATURE_MINUS);
		mTMinus.setOnClickListener(this);
		mTPlus = (ImageButton) findViewById(TEMPERATURE_PLUS);
		mTPlus.setOnClickListener(this);
		// An offline device cannot be stepped, and getData does not request its schedule.
		if (!device.isOnline()) {
			mTPlus.setEnabled(false);
			mTMinus.setEnabled(false);
		}
		mNextSchedule = (TextView) findViewById(R.id.thermostat_next_schedule);
		mPlotView = findViewById(R.id.thermostat_plot);
		mPlotView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ThermostatDetailsActivity.this,
						ThermostatPlotActivity.class);
				intent.putExtra(DEVICE, device);
				startActivity(intent);

			}
		});
		mAddToFavorite = findViewById(R.id.add_to_favourite);
		// The favourite control starts in the state stored by DataBaseHelper and toggles between
		// add and delete on each click.
		if (helper.isDeviceInFavourites(device)) {
			((ImageView)mAddToFavorite.findViewById(R.id.add_favorite_icon)).setImageDrawable(getResources().getDrawable(R.drawable.ico_add_to_favorites_checked));
			((TextView)mAddToFavorite.findViewById(R.id.add_to_favorite_text)).setText(getString(R.string.favorite_delete_from_favorite));
		}
		mAddToFavorite.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (!helper.isDeviceInFavourites(device)) {
					helper.addToFavourite(device);
					((ImageView)mAddToFavorite.findViewById(R.id.add_favorite_icon)).setImageDrawable(getResources().getDrawable(R.drawable.ico_add_to_favorites_checked));
					((TextView)mAddToFavorite.findViewById(R.id.add_to_favorite_text)).setText(getString(R.string.favorite_delete_from_favorite));
				} else {
					helper.deleteFavouriteDevice(device);
					((ImageView)mAddToFavorite.findViewById(R.id.add_favorite_icon)).setImageDrawable(getResources().getDrawable(R.drawable.ico_add_to_favorites));
					((TextView)mAddToFavorite.findViewById(R.id.add_to_favorite_text)).setText(getString(R.string.favorite_add_to_favorite));	
				}
			}
		});
	

	}

	private void setComponentsData() {
		// Rounds to one decimal and drops a zero fraction: 21.04 gives 210 tenths, temperature
		// 21.0 and temperatureMod 21, so "21" shows; 21.26 gives 213 tenths, 21.3 against 21, so
		// "21.3" shows.
		float temperature = Math.round(thermostat.getRoomTemperature() * 10f) / 10f;
		
		int temperatureMod = Math.round(thermostat.getRoomTemperature() * 10f) / 10;
		String temperatureValue;
		if (temperature - temperatureMod == 0) {
			temperatureValue = String.valueOf(temperatureMod);
		} else {
			temperatureValue = String.valueOf(temperature);
		}
		mCurrentTemp.setText(String.format(
				getString(R.string.thermostat_format_temp), temperatureValue));
		
		NumberFormat formatter = new DecimalFormat("#0.0");
		String setpointTemperature = formatter.format(thermostat.getSetpoint()
				.getSetpoint());
		
		// Kept so plus and minus steps start from the server value, unless a tap waits to be sent.
		if (!setpointPending) {
			currentSetpoint = thermostat.getSetpoint().getSetpoint();
			mSetpoint.setText(String.format(
					getString(R.string.thermostat_setpoint_text), setpointTemperature));
		}
	}

	/**
	 * isUpdate is false for the first load and refresh and true only from the 20 s read-back; it
	 * goes to SetpointTask and selects the compare below. Parse errors are logged and leave
	 * thermostat as it was.
	 */
	private void getData(final boolean isUpdate) {
		new SetpointTask(this, device.getDeviceId(), isUpdate) {
			@Override
			public void onSetpointResult(String data, boolean state) {
				if (state) {
					if (data != null) {
						SetpointPullParser parser = new SetpointPullParser(data);
						try {
							parser.parse();
							thermostat = parser.getThermostat();
							setComponentsData();
						} catch (XmlPullParserException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
						if (isUpdate && !setpointPending) {
							Log.d(TAG, "Got new setpoint value");
							if (currentSetpoint != thermostat.getSetpoint().getSetpoint()) {
								Log.d(TAG, "values are not the same!");
								Log.i(TAG, "Current setpoint = " + currentSetpoint + " new setpoint received from server = " + thermostat.getSetpoint().getSetpoint());
								NumberFormat formatter = new DecimalFormat("#0.0");
								String setpointTemperature = formatter.format(thermostat.getSetpoint()
										.getSetpoint());
								currentSetpoint = thermostat.getSetpoint().getSetpoint();						
								mSetpoint.setText(String.format(
										getString(R.string.thermostat_setpoint_text), setpointTemperature));	
							}
						}
					}
				}
				// Runs after the views are filled, whether or not the reply succeeded.
				super.onSetpointResult(data, state);
			}
		}.execute();
		if (device.isOnline()) {
			new GetScheduleTask(ThermostatDetailsActivity.this,
					device.getDeviceId()) {
				@Override
				public void onSchedule(List<Schedule> schedules) {
					if (schedules != null) {
						Calendar calendar = Calendar.getInstance();
						NumberFormat twoNumberFormat = new DecimalFormat("00");
						// Calendar counts Sunday as 1, so this maps Monday to 1 and Sunday, 0
						// after the shift, to 7, the weekday digit the schedule timestamps are
						// compared against.
						int currentDay = calendar.get(Calendar.DAY_OF_WEEK) - 1;	
						if (currentDay == 0) {
							currentDay = 7;
						}
						String hh = twoNumberFormat.format(calendar.get(Calendar.HOUR_OF_DAY));
						String mm = twoNumberFormat.format(calendar.get(Calendar.MINUTE));
						
						// Same layout as a timestamp, weekday digit then HHmm, so the two compare
						// as integers: Wednesday 09:05 is "30905", before "31000" at 10:00.
						String time = String.valueOf(currentDay) + hh + mm;
						Log.i(TAG, "Current time = " + time);
						Schedule nextEvent = getNextEvent(schedules, time);
						NumberFormat format = new DecimalFormat("#0.00");					
						String value = format.format(nextEvent.getValue());
						int day = Integer.parseInt(nextEvent.getTimestamp().substring(0, 1));
						
						// Same weekday and later means today; currentDay % 7 + 1 is the next
						// weekday, so Sunday (7) is followed by Monday (1).
						if (currentDay == day && Integer.valueOf(nextEvent.getTimestamp()) > Integer.valueOf(time)) {
							setScheduleText(R.string.thermostat_today_schedule, nextEvent);
						} else if (currentDay % 7 + 1 == day) {
							setScheduleText(R.string.thermostat_tomorrow_schedule, nextEvent);
						} else {
							// Days ahead, wrapping over the week: Saturday (6) to Tuesday (2)
							// gives 7 - 4 = 3, and an earlier hour of today's weekday gives 7.
							calendar.add(Calendar.DAY_OF_MONTH, day > currentDay ? day - currentDay : 7 - (currentDay - day));
							SimpleDateFormat sdf = new SimpleDateFormat("dd/MM", Locale.US);
							// Timestamp characters 1 and 2 are the hour and the rest the minute:
							// "20630" gives 06:30.
							String hour = nextEvent.getTimestamp().substring(1, 3);
							String minute = nextEvent.getTimestamp().substring(3, nextEvent.getTimestamp().length());
							mNextSchedule.setText(String.format(getString(R.string.thermostat_day_after_schedule), value, sdf.format(calendar.getTime()), hour+":"+minute));
						}
					}
				}
			}.execute();
		} else {
			mNextSchedule.setText(getString(R.string.empty_next_schedule));
		}
	}

	/**
	 * Fills a today or tomorrow string with the value to two decimals and the event's HH:mm.
	 */
	private void setScheduleText(int resId, Schedule schedule) {
		NumberFormat format = new DecimalFormat("#0.00");					
		String time = schedule.getTimestamp();
		String value = format.format(schedule.getValue());
		String hour = time.substring(1, 3);
		String minute = time.substring(3, time.length());
		String resultValue = String.format(getString(resId), value, hour+":"+minute);
		Log.d("result value: ", resultValue); 
		mNextSchedule.setText(resultValue);
	}
	
	/**
	 * Returns the event with the smallest timestamp greater than time; when none is later this
	 * week, the smallest timestamp of all, the week's first event. Example: events 10700 and 32200
	 * with time 40905 give 10700. Expects at least one schedule, since it starts from the first.
	 */
	private Schedule getNextEvent(List<Schedule> schedules, String time) {
		Schedule nextSchedule = null;
		Schedule firstOfWeekSchedule = schedules.get(0);
		for(Schedule schedule : schedules) {
			if (nextSchedule != null && Integer.valueOf(schedule.getTimestamp()) > Integer.valueOf(time)
					&& Integer.valueOf(schedule.getTimestamp()) < Integer.valueOf(nextSchedule.getTimestamp())) {
				nextSchedule = schedule;
			} else if (nextSchedule == null && Integer.valueOf(schedule.getTimestamp()) > Integer.valueOf(time)) {
				nextSchedule = schedule;
			}
			
			if (Integer.valueOf(firstOfWeekSchedule.getTimestamp()) > Integer.valueOf(schedule.getTimestamp())) {
				firstOfWeekSchedule = schedule;
			}
		}
		if (nextSchedule != null) {
			firstOfWeekSchedule = nextSchedule;
		}
		return firstOfWeekSchedule;
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// A pending send still goes out; only the read-back for this screen is dropped.
		if (handler != null) {
			handler.removeCallbacks(checkSetpointRunnable);
		}
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		// Until the first setpoint has loaded there is no value to step from.
		if (thermostat == null) {
			return;
		}
		// Cancels a pending send so repeated taps produce one request with the final value. A
		// pending read-back (checkSetpointRunnable) is not cancelled.
		if (handler != null) {
			handler.removeCallbacks(sendSetpointRunnable);
		}
		switch (v.getId()) {
		
		case TEMPERATURE_PLUS:
			// Half-degree steps: three taps from 21.0 within 3 s show 21.5, 22.0 and 22.5, and
			// only 22.5 is sent.
			currentSetpoint += 0.5;
			break;
		case TEMPERATURE_MINUS:
			currentSetpoint -= 0.5;
		}
		setNewSetpoint();	   
		sendNewSetpoint();
	}
	
	private void sendNewSetpoint() {
		// Made with no looper argument during onClick, so it and its runnables use that click's
		// thread.
		if (handler == null) {
			handler = new Handler() {
			    @Override
			    public void handleMessage(Message msg) {
			    	// handleMessage is called directly from onThermostatSet, not through the message
			    	// queue; obj is only ever true. A send that a newer tap scheduled stays.
			    	if ((Boolean) msg.obj) {
			    		Log.d(TAG, "Start check new setpoint value");
			    		handler.postDelayed(checkSetpointRunnable, 20000); 
			    	}
			        super.handleMessage(msg);
			    }
			};
		}
		// Set before posting so a setpoint read arriving in the next 3 s keeps the tapped value on
		// screen.
		setpointPending = true;
    	// The 3 s wait is what lets onClick merge quick taps into one send.
    	handler.postDelayed(sendSetpointRunnable, 3000);    		
	}
	/**
	 * Shows currentSetpoint with one decimal at once, before anything is sent.
	 */
	private void setNewSetpoint() {
		NumberFormat formatter = new DecimalFormat("#0.0");
		String setpointTemperature = formatter.format(currentSetpoint);
		
		mSetpoint.setText(String.format(getString(R.string.thermostat_setpoint_text), setpointTemperature));
	}
	
	/**
	 * Sends the value current when it runs, not when it was posted, so the last tap wins.
	 */
	private Runnable sendSetpointRunnable = new Runnable() {
		private SetThermostatTask task;

		@Override
		public void run() {
			Log.d(TAG, "Set thermostat schedule");
			// Cleared as the send starts, so later server reads may update the shown setpoint
			// again.
			setpointPending = false;
			task = new SetThermostatTask(ThermostatDetailsActivity.this, device.getDeviceId(), currentSetpoint) {
				@Override
				public void onThermostatSet(boolean state) {
					Log.d(TAG, "Received from server result = " + state);
					// A failed set posts no read-back, and the screen keeps the tapped value until
					// the next refresh.
					if (state) {
			    		Message message = new Message();
			    		message.obj = state;
			    		handler.handleMessage(message);
					}
				}
			};
			task.execute();
		}
	};
	
	/**
	 * Reads the setpoint again with isUpdate true after the 20 s wait; onDestroy removes it while
	 * it is still queued.
	 */
	private Runnable checkSetpointRunnable = new Runnable() {
		
		
		@Override
		public void run() {
			Log.i(TAG, "Try to get new setpoint value");
			getData(true);
		}
	};
	
}
