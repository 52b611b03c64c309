/*
 * Fetches one device's energy reading off the main thread. doInBackground takes the uuid as
 * params[0] and asks ConnectionManager for the response. It then parses the XML body into a
 * DeviceEnergy and tags it with the uuid. If the request's exception callback reports a socket
 * timeout, parsing is skipped and a DeviceEnergy built with false is returned instead. isRunning
 * reports true from onPreExecute until onPostExecute, so callers can poll it; onPostExecute does
 * nothing else with the result.
 */
package com.obvebex.tasks;

import android.os.AsyncTask;
import android.util.Xml;

import com.obvebex.aplication.ObvebexApplication;
import com.obvebex.connection.soap.ConnectionManager;
import com.obvebex.connection.utils.ExceptionCallback;
import com.obvebex.entities.DeviceEnergy;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.net.SocketTimeoutException;

import org.apache.http.HttpResponse;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * operation for getting device energy through server.
 *
 */
public class GetDeviceEnergyTask extends AsyncTask<String, Void, DeviceEnergy> {
    private ObvebexApplication mApplication;
    /**
     * volatile so that isRunning, called from any thread, sees the value last written on the main
     * thread.
     */
    private volatile boolean mIsRunning;
    /**
     * Set by the exception callback during the request and read right after the request returns.
     */
    private boolean mHasException = false;
    /**
     * All tag names are matched case-insensitively.
     */
    private static final String FAULT = "Fault";
    private static final String TIME_STAMP = "TimeStamp";
    private static final String VALUE = "Value";
    private static final String UNIT = "Unit";
    private static final String BODY = "Body";


    public GetDeviceEnergyTask(ObvebexApplication application) {
        mApplication = application;
        mIsRunning = false;
    }

    @Override
    protected void onPreExecute() {
        mIsRunning = true;
    }

    @Override
    protected DeviceEnergy doInBackground(String... params) {
        final String uuid = params[0];
        mHasException = false;
        HttpResponse response;
        DeviceEnergy energy;
        response = ConnectionManager.getDeviceEnergy(mApplication, uuid, new ExceptionCallback<Exception>() {
            // Only a SocketTimeoutException sets the flag. Any other exception leaves it false, so
            // the code still goes on to parse the response.
            public boolean onException(Exception e) {
                if (e instanceof SocketTimeoutException) {
                    mHasException = true;
                }
                return false;
            }
        });
        if (!mHasException) {
            try {
                // Checked exceptions from reading or parsing are rethrown wrapped in a
                // RuntimeException, which escapes doInBackground.
                energy = parseDeviceEnergy(response.getEntity().getContent());
                energy.uuid = uuid;
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        } else {
            // In the timeout case the result is built with false and still carries the uuid.
            energy = new DeviceEnergy(false);
            energy.uuid = uuid;

        }
        return energy;
    }

    @Override
    protected void onPostExecute(DeviceEnergy resp) {
      mIsRunning = false;
    }

    public boolean isRunning() {
        return mIsRunning;
    }

    private DeviceEnergy parseDeviceEnergy(InputStream is) throws IOException, XmlPullParserException {
        DeviceEnergy deviceEnergy = null;
        // The whole body is read first, with lines joined and no separators, so line breaks inside
        // text values are lost. The reader uses the platform default charset.
        BufferedReader r = new BufferedReader(new InputStreamReader(is));
        StringBuilder buffer = new StringBuilder();
        String line;
        while ((line = r.readLine()) != null) {
            buffer.append(line);
        }
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(new StringReader(buffer.toString()));
        int eventType = parser.getEventType();
        // TimeStamp is taken only after a Body start tag has been seen, so a TimeStamp in a header
        // is ignored. Unit and Value are accepted anywhere.
        boolean positionInBody = false;
        while (eventType != XmlPullParser.END_DOCUMENT) {
            String xmlNodeName = "";
            switch (eventType) {
                case XmlPullParser.START_DOCUMENT:
                    // START_DOCUMENT is the parser's first event, so the result object exists
                    // before any tag is handled.
                    deviceEnergy = new DeviceEnergy();
                    break;
                case XmlPullParser.START_TAG:
                    xmlNodeName = parser.getName();
                    if (xmlNodeName.equalsIgnoreCase(BODY)) {
                        positionInBody = true;
                        // Leaves the switch; the Body tag itself carries no value.
                        break;
                    }
                    if (xmlNodeName.equalsIgnoreCase(FAULT)) {
                        // A Fault tag anywhere stops parsing at once. The caller still sets the
                        // uuid on this returned object.
                        return new DeviceEnergy(true);
                    } else if (xmlNodeName.equalsIgnoreCase(TIME_STAMP) && positionInBody) {
                        // nextText reads the element's text and moves to its end tag. A later
                        // element with the same name overwrites the earlier value.
                        deviceEnergy.timeStamp = parser.nextText();
                    } else if (xmlNodeName.equalsIgnoreCase(UNIT)) {
                        deviceEnergy.unit = parser.nextText();
                    } else if (xmlNodeName.equalsIgnoreCase(VALUE)) {
                        deviceEnergy.value = parser.nextText();
                    }
                    break;
            }
            eventType = parser.next();
        }
        return deviceEnergy;
    }

}
