/*
 * Turns each TotalHolder into a row. Gas and water titles, and the electricity title for
 * producers, are replaced with string resources, and the unit is picked to match.
 */
package com.obvebex.ui.adpters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.obvebex.R;
import com.obvebex.fragment.activity.PlugsTotalActivity.TotalHolder;

import java.util.List;

/**
 * One row a total: title and value with its unit. Every row opens details, so the arrow's tag is
 * TRUE.
 */
public class TotalPlusgAdapter extends ArrayAdapter<TotalHolder> {

	private int resource;
	private boolean isProduction;

	public TotalPlusgAdapter(Context context, int resource, List<TotalHolder> totals, boolean isGas, boolean isWater,
			boolean isProduction, boolean isConsumption) {
		super(context, resource, totals);
		this.resource = resource;
		this.isProduction = isProduction;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = LayoutInflater.from(getContext()).inflate(resource, parent, false);
		TotalHolder holder = getItem(position);
		// The value is formatted with the default locale to two decimals, so 12.345 shows as 12.35
		// or 12,35, followed by the unit text.
		String title = holder.getTitle();
		// kWh is the default, so electricity and any unknown title get it; an unknown title is
		// shown as it stands.
		int unit = R.string.unit_kwh;
		// Titles are matched exactly and with case, unlike the parsers, which ignore case.
		if (title.equals("gas")) {
			title = getContext().getString(R.string.total_gas);
			unit = R.string.unit_gas;
		} else if (title.equals("water")) {
			title = getContext().getString(R.string.total_water);
			unit = R.string.unit_water;
		} else if (title.equals("electricity") && isProduction) {
			// The first answer's electricity group holds the producers.
			title = getContext().getString(R.string.total_production);
		}
		((TextView) view.findViewById(R.id.total_title)).setText(title);
		((TextView) view.findViewById(R.id.total_value)).setText(String.format("%.2f %s", holder.getValue(),
				getContext().getString(unit)));
		view.findViewById(R.id.icon_arrow).setTag(Boolean.TRUE);
		return view;
	}
}
