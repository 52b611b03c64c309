/*
 * Drives each service-calling task against the EnergyServiceStub started by ServiceTest and checks
 * what reaches its listener. Every task hands its body and success flag to result, which appends
 * them to bodies and states in arrival order. awaitResults then runs the main looper until enough
 * answers have come in. The assertions index those lists in the order the tasks were started, and
 * feed the bodies to the app's pull parsers to count devices, charges or plugs. Some tests stop
 * the service to force a failed call, then start it again on the same port before returning.
 */
package com.obvebex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import com.obvebex.aplication.ObvebexApplication;
import com.obvebex.connection.soap.parser.ChargeErrorPullParser;
import com.obvebex.connection.soap.parser.ChargePullParser;
import com.obvebex.connection.soap.parser.DevicePullParser;
import com.obvebex.connection.soap.parser.ErrorPullParser;
import com.obvebex.connection.soap.parser.PlugsPullParser;
import com.obvebex.connection.soap.parser.TotalChargePullParser;
import com.obvebex.entities.Charge;
import com.obvebex.entities.DeviceEnergy;
import com.obvebex.tasks.ChargeTask;
import com.obvebex.tasks.GetDeviceEnergyTask;
import com.obvebex.tasks.GetDeviceHistoryPerHourTask;
import com.obvebex.tasks.GetDeviceHistoryPerPeriodTask;
import com.obvebex.tasks.GetDeviceHistoryPerQuaterTask;
import com.obvebex.tasks.GetDeviceHistoryPerYearTask;
import com.obvebex.tasks.GetEnergyDevicesTask;
import com.obvebex.tasks.GetHistoryPerHourTask;
import com.obvebex.tasks.GetHistoryPerPeriodTask;
import com.obvebex.tasks.GetHistoryPerQuaterTask;
import com.obvebex.tasks.GetHistoryPerYearTask;
import com.obvebex.tasks.GetSmartPlugSwichStatus;
import com.obvebex.tasks.GetThermostatTask;
import com.obvebex.tasks.SetpointTask;
import com.obvebex.tasks.SwitchTask;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** The service calls, each through its task as a screen starts it. */
public class CallsTest extends ServiceTest {

    /**
     * Bare host activity that the tasks take as their context and that holds their dialog
     * fragments; a new one is built for each test in setUp.
     */
    private FragmentActivity activity;
    /** Bodies and success flags that the listeners got, in order. */
    private final List<String> bodies = new ArrayList<>();
    /**
     * Kept parallel to bodies: the flag at index i belongs to the body at index i, because result
     * always adds both together.
     */
    private final List<Boolean> states = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // Must come before any task starts, so the app already holds the credentials and device
        // list, and device() can find ids.
        signIn();
        activity = Robolectric.setupActivity(FragmentActivity.class);
    }

    /**
     * Shared listener for every task. The two-argument callbacks use it directly; the
     * three-argument ones are adapted by lambdas that drop their third value.
     */
    private void result(String body, boolean state) {
        bodies.add(body);
        states.add(state);
    }

    private void awaitResults(int count) throws InterruptedException {
        // Uses >= so that an extra answer does not stall the wait; await fails after 15 s if too
        // few answers arrive.
        await(() -> bodies.size() >= count);
    }

    /**
     * Parses one body into its charges, passing the type on as given; the tests use "electricity"
     * to read that group out of a total answer.
     */
    private static List<Charge> charges(String body, String type) throws Exception {
        ChargePullParser parser = new ChargePullParser(body, type);
        parser.parse();
        return parser.getCharges();
    }

    @Test
    public void deviceListAndThermostats() throws Exception {
        // The two calls run at once. The device list is started first and is expected at index 0,
        // with the thermostat list at index 1.
        new GetEnergyDevicesTask(activity, ANNA, ANNA_PASSWORD, this::result).startTask();
        // Subclassed to route the callback into result, because this task takes no listener in its
        // constructor and is run with execute.
        new GetThermostatTask(activity) {
            @Override
            public void onThermostatsResult(String data, boolean status) {
                result(data, status);
            }
        }.execute();
        awaitResults(2);
        DevicePullParser parser = new DevicePullParser(bodies.get(0));
        parser.parse();
        assertTrue(states.get(0));
        // The full list holds 8 devices, while the thermostat call returns only 2, the first of
        // which has metering type thermostat.
        assertEquals(8, parser.getDevice().size());
        parser = new DevicePullParser(bodies.get(1));
        parser.parse();
        assertTrue(states.get(1));
        assertEquals(2, parser.getDevice().size());
        assertEquals("thermostat", parser.getDevice().get(0).getMeteringType());
    }

    @Test
    public void liveEnergyValueFaultAndTimeout() throws Exception {
        // This task takes the application rather than an activity, and get blocks the test thread
        // for up to 10 s instead of going through the looper.
        ObvebexApplication application = (ObvebexApplication) RuntimeEnvironment.getApplication();
        GetDeviceEnergyTask task = new GetDeviceEnergyTask(application);
        DeviceEnergy energy = task.execute(METER).get(10, TimeUnit.SECONDS);
        assertEquals("W", energy.unit);
        assertTrue(Float.parseFloat(energy.value) > 0);
        assertNotNull(energy.timeStamp);
        assertEquals(METER, energy.uuid);

        // An id the service does not know comes back as a result flagged as a fault, not as an
        // exception.
        assertTrue(new GetDeviceEnergyTask(application).execute("unknown").get(10, TimeUnit.SECONDS).isFault);

        // The service is stopped and a plain ServerSocket is bound on the same port. The
        // connection is then accepted but never answered, so the call runs into its read timeout
        // instead of being refused.
        service.stop();
        try (java.net.ServerSocket silent = new java.net.ServerSocket(port, 50,
                java.net.InetAddress.getByName("127.0.0.1"))) {
            // The 30 s wait leaves room for the task's own timeout. The result keeps the uuid but
            // has a null value and no fault flag, which tells a timeout apart from a fault answer.
            DeviceEnergy timedOut = new GetDeviceEnergyTask(application).execute(METER).get(30, TimeUnit.SECONDS);
            assertFalse(timedOut.isFault);
            assertEquals(null, timedOut.value);
            assertEquals(METER, timedOut.uuid);
        }
        // Runs only after the try block has closed the socket, since the port must be free before
        // the service can bind it again.
        service.start(port);
    }

    @Test
    public void dayUsagePerQuarterHour() throws Exception {
        // Yesterday is a complete day, so it comes back as 24 × 4 = 96 quarter-hour charges.
        new ChargeTask(activity, WASHER, ChargeTask.YESTERDAY, this::result).startTask();
        new GetHistoryPerQuaterTask(activity, WASHER, GetHistoryPerQuaterTask.TODAY, (r, s, t) -> result(r, s)).startTask();
        // The device-history call takes its ids as a fragment of arr:guid elements, here the gas
        // and solar devices.
        String ids = "<arr:guid>" + GAS + "</arr:guid><arr:guid>" + SOLAR + "</arr:guid>";
        new GetDeviceHistoryPerQuaterTask(activity, ids, GetDeviceHistoryPerQuaterTask.TODAY, (r, s, t) -> result(r, s),
                GetDeviceHistoryPerQuaterTask.TOTAL_TYPE).startTask();
        // Uses the constructor without a total type and an unknown id; this is expected to be the
        // one failing call, at index 3.
        new GetDeviceHistoryPerQuaterTask(activity, "unknown", "Today", (r, s, t) -> result(r, s)).startTask();
        awaitResults(4);
        assertEquals(List.of(true, true, true, false), states);
        assertEquals(96, charges(bodies.get(0), "").size());
        Calendar now = Calendar.getInstance();
        // Today covers the quarters up to and including the current one. For example, at 10:40
        // that is 10 × 4 + 40 / 15 + 1 = 40 + 2 + 1 = 43.
        int quarters = now.get(Calendar.HOUR_OF_DAY) * 4 + now.get(Calendar.MINUTE) / 15 + 1;
        assertEquals(quarters, charges(bodies.get(1), "").size());
        TotalChargePullParser total = new TotalChargePullParser(bodies.get(2));
        total.parse();
        Map<String, ArrayList<Charge>> groups = total.getData();
        // The total answer groups charges by kind, and the keys must come out in the order
        // electricity, then gas.
        assertEquals(List.of("electricity", "gas"), new ArrayList<>(groups.keySet()));
        assertEquals(quarters, groups.get("gas").size());
        // The same total body read by ChargePullParser with the electricity type gives that group
        // as a plain list of the same length.
        assertEquals(quarters, charges(bodies.get(2), "electricity").size());
    }

    @Test
    public void hourlyUsageOfADay() throws Exception {
        // Yesterday with the hour fixed at 15; the minutes and seconds stay as they are now.
        Calendar afternoon = Calendar.getInstance();
        afternoon.add(Calendar.DAY_OF_MONTH, -1);
        afternoon.set(Calendar.HOUR_OF_DAY, 15);
        long yesterday = afternoon.getTimeInMillis();
        new GetDeviceHistoryPerHourTask(activity, yesterday, METER, (r, s, t) -> result(r, s)).startTask();
        new GetHistoryPerHourTask(activity, yesterday, WATER, (r, s, t) -> result(r, s)).startTask();
        awaitResults(2);
        assertEquals(List.of(true, true), states);
        // A whole past day comes back as 24 hourly charges, both per device and for the plain
        // history call.
        assertEquals(24, charges(bodies.get(0), "").size());
        assertEquals(24, charges(bodies.get(1), "").size());
        // The date is sent with its hour on the 24-hour clock.
        for (String tag : new String[] { "GetDeviceHistoryPerHourTask", "GetHistoryPerHourTask" }) {
            // The first entry logged under each task's class name is taken as the request. The
            // message doubles as the assertion text, so a failure shows what was sent.
            assertTrue(ShadowLog.getLogsForTag(tag).get(0).msg, ShadowLog.getLogsForTag(tag).get(0).msg.contains("T15:"));
        }
    }

    @Test
    public void weekAndMonthUsage() throws Exception {
        // Last week yields 7 daily charges and last month one charge per day of that month; an
        // unknown period name is the only failing call.
        new GetDeviceHistoryPerPeriodTask(activity, GAS, GetDeviceHistoryPerPeriodTask.LAST_WEEK, (r, s, t) -> result(r, s))
                .startTask();
        new GetHistoryPerPeriodTask(activity, GAS, GetHistoryPerPeriodTask.LAST_MONTH, (r, s, t) -> result(r, s)).startTask();
        new GetHistoryPerPeriodTask(activity, GAS, "NextWeek", (r, s, t) -> result(r, s)).startTask();
        awaitResults(3);
        assertEquals(List.of(true, true, false), states);
        assertEquals(7, charges(bodies.get(0), "").size());
        Calendar lastMonth = Calendar.getInstance();
        lastMonth.add(Calendar.MONTH, -1);
        // getActualMaximum gives the length of the previous month, for example 28 or 29 when that
        // month is February.
        assertEquals(lastMonth.getActualMaximum(Calendar.DAY_OF_MONTH), charges(bodies.get(1), "").size());
    }

    @Test
    public void yearUsage() throws Exception {
        new GetDeviceHistoryPerYearTask(activity, SOLAR, GetDeviceHistoryPerYearTask.LAST_YEAR, (r, s, t) -> result(r, s))
                .startTask();
        new GetHistoryPerYearTask(activity, SOLAR, GetHistoryPerYearTask.THIS_YEAR, (r, s, t) -> result(r, s)).startTask();
        awaitResults(2);
        assertEquals(List.of(true, true), states);
        // Last year gives 12 monthly charges. This year gives the months up to and including the
        // current one, for example 5 in May, since Calendar.MONTH counts from 0.
        assertEquals(12, charges(bodies.get(0), "").size());
        assertEquals(Calendar.getInstance().get(Calendar.MONTH) + 1, charges(bodies.get(1), "").size());
    }

    @Test
    public void plugStatusAndSwitch() throws Exception {
        // The status is read first and on its own, so the switch that follows starts from the
        // known On state.
        new GetSmartPlugSwichStatus(activity, WASHER, this::result).startTask();
        awaitResults(1);
        assertTrue(states.get(0));
        PlugsPullParser parser = new PlugsPullParser(bodies.get(0));
        parser.parse();
        assertEquals(1, parser.getPlugs().size());
        assertTrue(bodies.get(0).contains("<Status>On</Status>"));

        // After switching off, the status and device list are requested together and checked as
        // indexes 2 and 3.
        new SwitchTask(activity, WASHER, "Off", this::result).startTask();
        awaitResults(2);
        assertTrue(states.get(1));
        new GetSmartPlugSwichStatus(activity, WASHER, this::result).startTask();
        new GetEnergyDevicesTask(activity, ANNA, ANNA_PASSWORD, this::result).startTask();
        awaitResults(4);
        assertTrue(bodies.get(2).contains("<Status>Off</Status>"));
        DevicePullParser devices = new DevicePullParser(bodies.get(3));
        devices.parse();
        // Storing the fresh list in the app lets device() report the washer's switched state as
        // the service now holds it.
        ObvebexApplication.devices = devices.getDevice();
        assertFalse(device(WASHER).isSwitchedOn());

        // Switching the meter is the failing case; its flag lands at index 4.
        new SwitchTask(activity, METER, "On", this::result).startTask();
        awaitResults(5);
        assertFalse(states.get(4));
    }

    @Test
    public void aSecondRunWithNoAnswerReportsFailure() throws Exception {
        // The same two task objects are started twice, so a second startTask on an instance has to
        // run another call rather than do nothing.
        ChargeTask charge = new ChargeTask(activity, WASHER, ChargeTask.TODAY, this::result);
        SwitchTask plug = new SwitchTask(activity, WASHER, "Off", this::result);
        charge.startTask();
        awaitResults(1);
        plug.startTask();
        awaitResults(2);
        // With the service stopped, both second runs are refused. Each must still call the
        // listener with false, or awaitResults would time out.
        service.stop();
        charge.startTask();
        awaitResults(3);
        plug.startTask();
        awaitResults(4);
        service.start(port);
        assertEquals(List.of(true, true, false, false), states);
    }

    @Test
    public void noAnswerDismissesTheProgressDialog() throws Exception {
        service.stop();
        // Empty anonymous subclasses with no overrides, so only the task's own handling of the
        // failed call runs.
        GetThermostatTask thermostats = new GetThermostatTask(activity) {
        };
        thermostats.execute();
        // First waits for the background work to end, then idles the main looper so the posted
        // dialog changes take effect before the fragments are looked up.
        await(() -> thermostats.getStatus() == AsyncTask.Status.FINISHED);
        shadowOf(Looper.getMainLooper()).idle();
        // A failed call must both open the network error dialog and remove the progress dialog.
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("network_error_dialog"));
        assertEquals(null, activity.getSupportFragmentManager().findFragmentByTag("progress_dialog"));

        // For the setpoint call, the test only checks that the progress dialog is closed after the
        // failure.
        SetpointTask setpoint = new SetpointTask(activity, LIVING_ROOM, false) {
        };
        setpoint.execute();
        await(() -> setpoint.getStatus() == AsyncTask.Status.FINISHED);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(null, activity.getSupportFragmentManager().findFragmentByTag("progress_dialog"));
        service.start(port);
    }

    @Test
    public void errorAnswersGiveTheirTextAndMessage() throws Exception {
        new GetSmartPlugSwichStatus(activity, "unknown", this::result).startTask();
        awaitResults(1);
        assertFalse(states.get(0));
        // The same error body has to yield the same message through both error parsers.
        assertEquals("Unknown device: unknown", new ErrorPullParser(bodies.get(0)).parse());
        assertEquals("Unknown device: unknown", new ChargeErrorPullParser(bodies.get(0)).parse());
    }
}
