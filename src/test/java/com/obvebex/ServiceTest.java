/*
 * Gives each test a running EnergyServiceStub and reset app state. Before each test it clears the
 * DataBaseHelper singleton and the static fields of ObvebexApplication, loads the stub's data
 * file, and starts the stub on the port of the app's service_url resource, so the app's own calls
 * reach it unchanged. After each test it stops the stub. Subclasses call signIn to get credentials
 * and devices, and await to wait for background answers while running the main looper.
 */
package com.obvebex;

import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;

import com.obvebex.aplication.ObvebexApplication;
import com.obvebex.connection.soap.ConnectionManager;
import com.obvebex.connection.soap.parser.DevicePullParser;
import com.obvebex.db.DataBaseHelper;
import com.obvebex.entities.Device;
import com.obvebex.stub.EnergyServiceStub;

import java.lang.reflect.Field;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import org.apache.commons.io.IOUtils;
import org.apache.http.HttpResponse;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Base of the tests: the stand-in service on the address the app is set to, and fresh app state.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServiceTest {

    protected static final String ANNA = "anna";
    protected static final String ANNA_PASSWORD = "zonnig42";
    protected static final String METER = "4b1f0c2e-0000-4000-8000-000000000001";
    protected static final String SOLAR = "4b1f0c2e-0000-4000-8000-000000000002";
    protected static final String GAS = "4b1f0c2e-0000-4000-8000-000000000003";
    protected static final String WATER = "4b1f0c2e-0000-4000-8000-000000000004";
    protected static final String WASHER = "4b1f0c2e-0000-4000-8000-000000000005";
    protected static final String LIVING_ROOM = "4b1f0c2e-0000-4000-8000-000000000007";
    protected static final String ATTIC = "4b1f0c2e-0000-4000-8000-000000000008";

    protected EnergyServiceStub service;
    protected int port;

    @Before
    public void startService() throws Exception {
        // Cleared by reflection so the next getInstance builds a new helper for this test's
        // application instead of reusing the previous test's.
        Field instance = DataBaseHelper.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        ObvebexApplication.login = null;
        ObvebexApplication.password = null;
        ObvebexApplication.devices = null;
        // Static fields outlive a single test in the same JVM, so each one is set back by hand.
        ObvebexApplication.launch = true;
        ObvebexApplication.createNewAccount = true;
        service = new EnergyServiceStub(Paths.get("stubs", "service-data.txt"));
        // The port is read from the app's configured URL, so the stub listens exactly where the
        // app connects.
        port = Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.service_url)).getPort();
        service.start(port);
    }

    @After
    public void stopService() {
        service.stop();
    }

    /** Signs in as the program does after a good login: credentials and device list. */
    protected void signIn() throws Exception {
        ObvebexApplication.login = ANNA;
        ObvebexApplication.password = ANNA_PASSWORD;
        // Calls ConnectionManager directly on the test thread instead of through a task, so no
        // looper is needed.
        DevicePullParser parser = new DevicePullParser(body(ConnectionManager
                .getEnergyDvices(RuntimeEnvironment.getApplication(), ANNA, ANNA_PASSWORD)));
        parser.parse();
        ObvebexApplication.devices = parser.getDevice();
    }

    protected static String body(HttpResponse response) throws Exception {
        // Reads the whole entity as UTF-8, which consumes the response content.
        return IOUtils.toString(response.getEntity().getContent(), "UTF-8");
    }

    protected static Device device(String id) {
        return ObvebexApplication.findDeviceById(id);
    }

    /** Runs the main looper until the condition holds; background tasks answer meanwhile. */
    protected static void await(BooleanSupplier condition) throws InterruptedException {
        // Allows 15 s in total. Each round sleeps 10 ms so background threads can progress, then
        // runs whatever they posted to the main looper, so task callbacks fire on the test thread.
        long deadline = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
