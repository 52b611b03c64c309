/*
 * Runs the thermostat screens against the EnergyServiceStub after signIn, passing the device in
 * the intent extra. details opens ThermostatDetailsActivity and waits until both the setpoint and
 * next-event texts are loaded. serviceSetpoint asks the service directly, so the tests can tell
 * what was sent apart from what the screen shows. Setpoint taps change the screen at once, are
 * sent after three quiet seconds, and are read back later; the tests advance the main looper's
 * clock with idleFor to drive those delays.
 */
package com.obvebex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.obvebex.connection.soap.ConnectionManager;
import com.obvebex.connection.soap.parser.SetpointPullParser;
import com.obvebex.db.DataBaseHelper;
import com.obvebex.fragment.activity.ThermostatDetailsActivity;
import com.obvebex.fragment.activity.ThermostatPlotActivity;

import java.time.Duration;
import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Thermostat details, the setpoint, favourites and the history plot. */
public class ThermostatTest extends ServiceTest {

    @Before
    public void setUp() throws Exception {
        signIn();
    }

    private static Intent intent(Class<?> activity, String id) {
        // Passes the Device object from the app's list as the extra, so signIn must have run
        // first.
        return new Intent(RuntimeEnvironment.getApplication(), activity).putExtra(ThermostatDetailsActivity.DEVICE, device(id));
    }

    private static ThermostatDetailsActivity details(String id) throws InterruptedException {
        ThermostatDetailsActivity activity = Robolectric.buildActivity(ThermostatDetailsActivity.class,
                intent(ThermostatDetailsActivity.class, id)).setup().get();
        // Waits on both texts so that loading is done before a test taps anything or reads the
        // screen.
        await(() -> text(activity, R.id.thermostat_setpoint).length() > 0 && text(activity, R.id.thermostat_next_schedule).length() > 0);
        return activity;
    }

    private static String text(ThermostatDetailsActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The setpoint that the service holds now. */
    private static float serviceSetpoint() throws Exception {
        SetpointPullParser parser = new SetpointPullParser(
                body(ConnectionManager.getThermostatStatus(RuntimeEnvironment.getApplication(), LIVING_ROOM)));
        parser.parse();
        return parser.getThermostat().getSetpoint().getSetpoint();
    }

    private static void awaitServiceSetpoint(float setpoint) throws InterruptedException {
        await(() -> {
            try {
                return serviceSetpoint() == setpoint;
            } catch (Exception e) {
                // Wrapped because BooleanSupplier cannot throw checked exceptions; a failure then
                // ends the wait at once.
                throw new RuntimeException(e);
            }
        });
    }

    @Test
    public void detailsShowTemperatureSetpointAndNextEventAndRefresh() throws Exception {
        ThermostatDetailsActivity activity = details(LIVING_ROOM);
        assertEquals("Living room", text(activity, R.id.plug_title));
        assertEquals("20.2 °C", text(activity, R.id.thermostat_curret_temp));
        assertEquals("Setpoint 20.5 °C", text(activity, R.id.thermostat_setpoint));
        assertTrue(text(activity, R.id.thermostat_next_schedule),
                text(activity, R.id.thermostat_next_schedule).matches("Next: \\d+\\.\\d\\d °C (today|tomorrow|on \\d\\d/\\d\\d) at \\d\\d:\\d\\d"));

        // Changes the setpoint on the service behind the screen's back; consumeContent releases
        // the connection. Refresh must then show the new value.
        ConnectionManager.setThermostatStatus(activity, 18f, LIVING_ROOM).getEntity().consumeContent();
        activity.findViewById(R.id.refresh).performClick();
        await(() -> text(activity, R.id.thermostat_setpoint).equals("Setpoint 18.0 °C"));
    }

    @Test
    public void offlineThermostatCannotBeChanged() throws Exception {
        ThermostatDetailsActivity activity = details(ATTIC);
        // The attic device is the offline case: both buttons are disabled and the empty
        // next-schedule text is shown.
        assertFalse(activity.findViewById(R.id.thermostat_t_plus).isEnabled());
        assertFalse(activity.findViewById(R.id.thermostat_t_minus).isEnabled());
        assertEquals(activity.getString(R.string.empty_next_schedule), text(activity, R.id.thermostat_next_schedule));
    }

    @Test
    public void newSetpointIsSentAfterThreeSecondsAndReadBack() throws Exception {
        ThermostatDetailsActivity activity = details(LIVING_ROOM);
        activity.findViewById(R.id.thermostat_t_plus).performClick();
        activity.findViewById(R.id.thermostat_t_plus).performClick();
        activity.findViewById(R.id.thermostat_t_minus).performClick();
        activity.findViewById(R.id.thermostat_t_plus).performClick();
        // Steps of 0.5 from 20.5: three taps up and one down give 20.5 + 1.5 = 21.5, shown before
        // anything is sent.
        assertEquals("Setpoint 21.5 °C", text(activity, R.id.thermostat_setpoint));
        // Two seconds after the last tap nothing has been sent yet, so the service still holds
        // 20.5.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(20.5f, serviceSetpoint(), 0.001f);

        // The third second completes the delay and the send goes out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        awaitServiceSetpoint(21.5f);
        // A change made elsewhere meanwhile shows when the setpoint is read back 20 s later.
        ConnectionManager.setThermostatStatus(activity, 19f, LIVING_ROOM).getEntity().consumeContent();
        // The short sleep and idle let the send's answer be handled, so the 20 s step that follows
        // reaches the read-back.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        await(() -> text(activity, R.id.thermostat_setpoint).equals("Setpoint 19.0 °C"));
    }

    @Test
    public void tapsWhileASendOrRefreshIsUnderwayAreSentToo() throws Exception {
        ThermostatDetailsActivity activity = details(LIVING_ROOM);
        View plus = activity.findViewById(R.id.thermostat_t_plus);
        plus.performClick();
        // Three seconds after the first tap, the send of 21.0 starts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // Before the answer to the send of 21.0 is handled.
        plus.performClick();
        // The first send lands at 21.0. The tap made while it was in flight goes out after its own
        // three seconds as 21.5.
        awaitServiceSetpoint(21f);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        awaitServiceSetpoint(21.5f);

        plus.performClick();
        // A refresh right after a tap must not overwrite the pending 22.0 on screen, and the tap
        // is still sent afterwards.
        activity.findViewById(R.id.refresh).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The progress dialog closing marks the refresh as finished.
        await(() -> activity.getSupportFragmentManager().findFragmentByTag("progress_dialog") == null);
        assertEquals("Setpoint 22.0 °C", text(activity, R.id.thermostat_setpoint));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        awaitServiceSetpoint(22f);
    }

    @Test
    public void tapBeforeTheSetpointHasLoadedChangesNothing() throws Exception {
        // With no service the setpoint never loads, so a tap must leave the empty text untouched.
        service.stop();
        ThermostatDetailsActivity activity = Robolectric.buildActivity(ThermostatDetailsActivity.class,
                intent(ThermostatDetailsActivity.class, LIVING_ROOM)).setup().get();
        activity.findViewById(R.id.thermostat_t_plus).performClick();
        assertEquals("", text(activity, R.id.thermostat_setpoint));
        service.start(port);
    }

    @Test
    public void favouriteIsAddedAndRemoved() throws Exception {
        ThermostatDetailsActivity activity = details(LIVING_ROOM);
        DataBaseHelper helper = DataBaseHelper.getInstance(activity);
        // Each click toggles the favourite in the database and switches the text and the icon.
        activity.findViewById(R.id.add_to_favourite).performClick();
        assertTrue(helper.isDeviceInFavourites(device(LIVING_ROOM)));
        assertEquals(activity.getString(R.string.favorite_delete_from_favorite), text(activity, R.id.add_to_favorite_text));
        assertEquals(R.drawable.ico_add_to_favorites_checked,
                shadowOf(((android.widget.ImageView) activity.findViewById(R.id.add_favorite_icon)).getDrawable()).getCreatedFromResId());

        activity.findViewById(R.id.add_to_favourite).performClick();
        assertFalse(helper.isDeviceInFavourites(device(LIVING_ROOM)));
        assertEquals(activity.getString(R.string.favorite_add_to_favorite), text(activity, R.id.add_to_favorite_text));
    }

    @Test
    public void plotShowsTodaysSetpointHistory() throws Exception {
        ThermostatPlotActivity activity = Robolectric.buildActivity(ThermostatPlotActivity.class,
                intent(ThermostatPlotActivity.class, LIVING_ROOM)).setup().get();
        TextView history = (TextView) activity.findViewById(R.id.thermostat_history);
        await(() -> history.getText().length() > 0);
        String[] points = history.getText().toString().split("\n");
        // One point per hour of today up to and including the current hour, for example 15 lines
        // at 14:xx. Each line is a midnight-based timestamp, two spaces, then the value.
        assertEquals(Calendar.getInstance().get(Calendar.HOUR_OF_DAY) + 1, points.length);
        assertTrue(points[0], points[0].matches("\\d{4}-\\d\\d-\\d\\dT00:00:00  \\d+\\.\\d+"));
    }
}
