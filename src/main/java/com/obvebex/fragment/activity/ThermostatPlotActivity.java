/*
 * Starts a GetSetpointHistoryTask for the setpoint values of the Device from the intent, and
 * writes the result into one TextView when the task reports back.
 */
package com.obvebex.fragment.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.obvebex.R;
import com.obvebex.entities.Charge;
import com.obvebex.entities.Device;
import com.obvebex.tasks.GetSetpointHistoryTask;
import com.obvebex.tasks.enums.ThermostatPeriod;
import com.obvebex.tasks.enums.ThermostatValue;

import java.util.List;

/**
 * Shows today's setpoint history of the thermostat in extra DEVICE, one point (time and value) a
 * line.
 */
public class ThermostatPlotActivity extends BaseFragmentActivity {

	private TextView mHistory;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.thermostat_plot_layout);
		mHistory = (TextView) findViewById(R.id.thermostat_history);
		// The Device must be in the extras under ThermostatDetailsActivity.DEVICE; only its id is
		// sent.
		Device device = getIntent().getExtras().getParcelable(ThermostatDetailsActivity.DEVICE);
		new GetSetpointHistoryTask(this, ThermostatValue.SETPOINT, ThermostatPeriod.TODAY, device.getDeviceId(), true) {
			@Override
			public void onSetpointResult(List<Charge> result, boolean success) {
				// On failure or a null list, the text view is left as it was.
				if (success && result != null) {
					StringBuilder sb = new StringBuilder();
					for (Charge charge : result) {
						// Timestamp and value are joined by two spaces, and each point ends with a
						// newline.
						sb.append(charge.getTimestamp()).append("  ").append(charge.getValue()).append('\n');
					}
					mHistory.setText(sb.toString());
				}
			}
		}.execute();
	}
}
