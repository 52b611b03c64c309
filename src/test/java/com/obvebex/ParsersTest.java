/*
 * Feeds hand-written XML straight to DevicePullParser and SchedulePullParser, with no service
 * involved. Devices are read one per EnergyDeviceDataContract element, with defaults for empty or
 * missing fields. The schedule parser must take TimeStamp only from inside a schedule entry.
 */
package com.obvebex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.obvebex.connection.soap.parser.DevicePullParser;
import com.obvebex.connection.soap.parser.SchedulePullParser;
import com.obvebex.entities.Device;
import com.obvebex.entities.Schedule;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Rules the screens rest on: device fields and kinds, and the schedule's first TimeStamp. */
@RunWith(RobolectricTestRunner.class)
public class ParsersTest {

    @Test
    public void deviceFieldsAndKinds() throws Exception {
        // Three devices: the first has an uppercase TRUE central-meter flag and an empty index and
        // type, the second only an index and the heat type, the third only the thermostat type.
        DevicePullParser parser = new DevicePullParser("<r><EnergyDeviceDataContract><EnergyDeviceId>a</EnergyDeviceId>"
                + "<IsCentralMeter>TRUE</IsCentralMeter><MeterIndexValue></MeterIndexValue><MeteringType></MeteringType>"
                + "</EnergyDeviceDataContract><EnergyDeviceDataContract><MeterIndexValue>12.5</MeterIndexValue>"
                + "<MeteringType>heat</MeteringType></EnergyDeviceDataContract><EnergyDeviceDataContract>"
                + "<MeteringType>thermostat</MeteringType></EnergyDeviceDataContract></r>");
        parser.parse();
        List<Device> devices = parser.getDevice();
        assertTrue(devices.get(0).isCenterMeter());
        // An empty index reads as 0, and a central meter with an empty type counts as electricity.
        assertEquals(0f, devices.get(0).getMeterIndexValue(), 0f);
        assertEquals(Device.Type.ELECTRICITY, devices.get(0).getType());
        assertEquals(12.5f, devices.get(1).getMeterIndexValue(), 0f);
        // The heat metering type maps to PLUG.
        assertEquals(Device.Type.PLUG, devices.get(1).getType());
        assertEquals(Device.Type.THERMOSTAT, devices.get(2).getType());
    }

    @Test
    public void scheduleSkipsTheAnswersTimeStamp() throws Exception {
        // The answer's own TimeStamp comes before any entry and must not be taken as a schedule
        // time.
        SchedulePullParser parser = new SchedulePullParser("<r><TimeStamp>2026-12-16T10:00:00</TimeStamp>"
                + "<ThermostatScheduleValueDataContract><SetpointValue>21.5</SetpointValue><TimeStamp>30905</TimeStamp>"
                + "</ThermostatScheduleValueDataContract></r>");
        parser.parse();
        List<Schedule> schedules = parser.getSchedule();
        assertEquals(1, schedules.size());
        // The timestamp is kept as the raw string from the element, and the setpoint value is
        // parsed to a float.
        assertEquals("30905", schedules.get(0).getTimestamp());
        assertEquals(21.5f, schedules.get(0).getValue(), 0f);
    }
}
