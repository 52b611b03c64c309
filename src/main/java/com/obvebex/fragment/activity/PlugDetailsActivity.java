/*
 * Fills three text views from the extras type, device_usage_value and device_value_average. The
 * two floats are formatted with the details_value and details_average string resources, and a
 * missing float extra shows as 0.
 */
package com.obvebex.fragment.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.obvebex.R;

/**
 * Shows one total row: its type, value and average, as PlugsTotalActivity puts them in.
 */
public class PlugDetailsActivity extends BaseFragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.plug_details_layout);
		((TextView) findViewById(R.id.details_type)).setText(getIntent().getStringExtra("type"));
		((TextView) findViewById(R.id.details_value)).setText(String.format(getString(R.string.details_value),
				getIntent().getFloatExtra("device_usage_value", 0f)));
		((TextView) findViewById(R.id.details_average)).setText(String.format(getString(R.string.details_average),
				getIntent().getFloatExtra("device_value_average", 0f)));
	}
}
