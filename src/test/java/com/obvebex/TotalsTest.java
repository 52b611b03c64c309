/*
 * Signs in, opens the totals screen and checks that its four rows show the expected titles and
 * today's values, computed separately by asking the service for the same per-group usage. It then
 * checks that a refresh and a recreation from saved state both bring the four rows back. Finally,
 * tapping the gas row must open the details screen with the gas type and the same total. The
 * helpers wait for the list's adapter and have Robolectric create the rows before any child view
 * is read.
 */
package com.obvebex;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import com.obvebex.aplication.ObvebexApplication;
import com.obvebex.connection.soap.ConnectionManager;
import com.obvebex.connection.soap.parser.TotalChargePullParser;
import com.obvebex.entities.Charge;
import com.obvebex.fragment.activity.PlugDetailsActivity;
import com.obvebex.fragment.activity.PlugsTotalActivity;

import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Today's totals. */
public class TotalsTest extends ServiceTest {

    /** Today's total of one group of the given devices, as the service answers it. */
    private float serviceTotal(String group, String... ids) throws Exception {
        // Ids go in as arr:guid elements, and type 1 asks for usage grouped per metering type, so
        // get(group) picks one group's charges. A group missing from the answer gives a
        // NullPointerException in the loop.
        StringBuilder guids = new StringBuilder();
        for (String id : ids) {
            guids.append("<arr:guid>").append(id).append("</arr:guid>");
        }
        TotalChargePullParser parser = new TotalChargePullParser(
                body(ConnectionManager.getDeviceUsage(RuntimeEnvironment.getApplication(), guids.toString(), "Today", 1)));
        parser.parse();
        float sum = 0;
        for (Charge charge : parser.getData().get(group)) {
            sum += Float.parseFloat(charge.getValue());
        }
        return sum;
    }

    private static ListView rows(PlugsTotalActivity activity) throws InterruptedException {
        ListView list = (ListView) activity.findViewById(R.id.total_plugs);
        await(() -> list.getAdapter() != null && list.getCount() == 4);
        // Creates the row views, so that getChildAt in text() returns a row instead of null.
        shadowOf(list).populateItems();
        return list;
    }

    private static String text(ListView list, int row, int id) {
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }

    @Test
    public void totalsRowsRefreshRecreationAndDetails() throws Exception {
        signIn();
        ActivityController<PlugsTotalActivity> controller = Robolectric.buildActivity(PlugsTotalActivity.class).setup();
        ListView list = rows(controller.get());
        assertEquals("Electricity (Production)", text(list, 0, R.id.total_title));
        // The electricity total is divided by 1000 and shown with two decimals, e.g. 2345 from the
        // service reads "2.35 kWh".
        assertEquals(String.format("%.2f kWh", serviceTotal("electricity", SOLAR) / 1000f), text(list, 0, R.id.total_value));
        assertEquals("Gas", text(list, 1, R.id.total_title));
        assertEquals(String.format("%.2f m³", serviceTotal("gas", GAS)), text(list, 1, R.id.total_value));
        assertEquals("Water", text(list, 2, R.id.total_title));
        assertEquals("Electricity (Consumption)", text(list, 3, R.id.total_title));
        assertEquals(String.format("%.2f kWh", serviceTotal("electricity", METER) / 1000f), text(list, 3, R.id.total_value));

        controller.get().findViewById(R.id.refresh).performClick();
        // Clearing the adapter makes the next rows() call wait until the activity sets an adapter
        // again, rather than pass at once on the old one.
        list.setAdapter(null);
        rows(controller.get());

        Bundle state = new Bundle();
        controller.saveInstanceState(state);
        // With the static device list cleared, the recreated activity cannot reuse it and must
        // rebuild its rows from the saved Bundle or a new request.
        ObvebexApplication.devices = null;
        PlugsTotalActivity recreated = Robolectric.buildActivity(PlugsTotalActivity.class).setup(state).get();
        list = rows(recreated);

        list.performItemClick(list.getChildAt(1), 1, 1);
        Intent details = shadowOf(recreated).getNextStartedActivity();
        assertEquals(PlugDetailsActivity.class.getName(), details.getComponent().getClassName());
        PlugDetailsActivity activity = Robolectric.buildActivity(PlugDetailsActivity.class, details).setup().get();
        assertEquals("gas", ((TextView) activity.findViewById(R.id.details_type)).getText().toString());
        assertEquals(String.format("Today: %.2f", serviceTotal("gas", GAS)),
                ((TextView) activity.findViewById(R.id.details_value)).getText().toString());
    }
}
