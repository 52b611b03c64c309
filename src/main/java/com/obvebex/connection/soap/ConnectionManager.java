/*
 * Builds a SOAP 1.2 envelope for each service action and posts it on a new Apache HttpClient,
 * returning the raw response. The public methods only pick the action name and assemble body
 * elements with id and element, then hand them to post. post adds login and password, sets both
 * timeouts, and turns any failure into a null result after logging it. A caller must check for
 * null before reading an answer with readBody.
 */
package com.obvebex.connection.soap;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.obvebex.R;
import com.obvebex.aplication.ObvebexApplication;
import com.obvebex.connection.utils.ExceptionCallback;
import com.obvebex.tasks.enums.ThermostatPeriod;
import com.obvebex.tasks.enums.ThermostatValue;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * Posts one SOAP 1.2 request per call to the energy service at R.string.service_url. Every call
 * but getEnergyDvices sends ObvebexApplication.login and password. A failed connection gives
 * null.
 */
public class ConnectionManager {

    private static final String TAG = "ConnectionManager";
    /**
     * Milliseconds, used for both the connect timeout and the socket read timeout, so a silent
     * server fails a call after about ten seconds.
     */
    private static final int TIMEOUT = 10000;
    /**
     * Number sent in the type element by the four plug wrappers below; all four send the same
     * value.
     */
    private static final int DEVICE_TYPE = 0;

    public static HttpResponse getEnergyDvices(Context context, String login, String password) {
        return post(context, "GetEnergyDevices", login, password, "", null);
    }

    public static HttpResponse getPlugUsage(Context context, String pId, String period) {
        return getDeviceUsage(context, pId, period, DEVICE_TYPE);
    }

    public static HttpResponse getHistoryPerPeriod(Context context, String pId, String period) {
        return getDeviceHistoryPerPeriod(context, pId, period, DEVICE_TYPE);
    }

    public static HttpResponse getHistoryPerYear(Context context, String pId, String period) {
        return getDeviceHistoryPerYear(context, pId, period, DEVICE_TYPE);
    }

    public static HttpResponse getHistoryPerHour(Context context, String date, String pId) {
        return getDeviceHistoryPerHour(context, date, pId, DEVICE_TYPE);
    }

    /**
     * dId is one id, or several ids as arr:guid elements.
     */
    public static HttpResponse getDeviceUsage(Context context, String dId, String period, int taskType) {
        // Example: dId abc, period p and type 0 give the body
        // <id>abc</id><period>p</period><type>0</type>.
        return post(context, "GetDeviceUsage", id(dId) + element("period", period) + element("type", taskType));
    }

    public static HttpResponse getDeviceHistoryPerPeriod(Context context, String pId, String period, int taskType) {
        return post(context, "GetDeviceHistoryPerPeriod", id(pId) + element("period", period) + element("type", taskType));
    }

    public static HttpResponse getDeviceHistoryPerYear(Context context, String pId, String period, int taskType) {
        return post(context, "GetDeviceHistoryPerYear", id(pId) + element("period", period) + element("type", taskType));
    }

    public static HttpResponse getDeviceHistoryPerHour(Context context, String date, String pId, int type) {
        // The body always starts with id, even though date is the first argument.
        return post(context, "GetDeviceHistoryPerHour", id(pId) + element("date", date) + element("type", type));
    }

    public static HttpResponse getStatus(Context context, String pId) {
        return post(context, "GetSmartPlugStatus", id(pId));
    }

    public static HttpResponse switchPlug(Context context, String pId, String state) {
        return post(context, "SwitchSmartPlug", id(pId) + element("state", state));
    }

    public static HttpResponse getThermostats(Context context) {
        // Only login and password are sent; the empty params string adds no body element.
        return post(context, "GetThermostats", "");
    }

    public static HttpResponse getThermostatStatus(Context context, String tId) {
        return post(context, "GetThermostatStatus", id(tId));
    }

    public static HttpResponse setThermostatStatus(Context context, float temperature, String tId) {
        // The float is written by string concatenation, so 21.5f becomes
        // <setpoint>21.5</setpoint>.
        return post(context, "SetThermostatStatus", id(tId) + element("setpoint", temperature));
    }

    public static HttpResponse getThermostatSchedule(Context context, String tId) {
        return post(context, "GetThermostatSchedule", id(tId));
    }

    public static HttpResponse getThermostatHistory(Context context, ThermostatValue value, ThermostatPeriod period, String tId) {
        // The enums have no toString of their own, so their names go out: SETPOINT and TODAY give
        // <value>SETPOINT</value><period>TODAY</period>.
        return post(context, "GetThermostatHistory", id(tId) + element("value", value) + element("period", period));
    }

    /**
     * The callback gets the exception of a failed call, a read timeout included.
     */
    public static HttpResponse getDeviceEnergy(ObvebexApplication application, String uuid,
            ExceptionCallback<Exception> callback) {
        // The only public method that passes a callback; every other method reports a failure only
        // as a null result and a log line.
        return post(application, "GetDeviceEnergy", ObvebexApplication.login, ObvebexApplication.password, id(uuid),
                callback);
    }

    /**
     * The answer's body as UTF-8 text. The body's stream is closed once it is read.
     */
    public static String readBody(HttpResponse response) throws IOException {
        // The finally block closes the stream whether or not toString succeeds.
        InputStream is = response.getEntity().getContent();
        try {
            return IOUtils.toString(is, "UTF-8");
        } finally {
            is.close();
        }
    }

    private static HttpResponse post(Context context, String action, String params) {
        // Shared form for the calls that use the signed-in account and need no callback.
        return post(context, action, ObvebexApplication.login, ObvebexApplication.password, params, null);
    }

    private static HttpResponse post(Context context, String action, String login, String password, String params,
            ExceptionCallback<Exception> callback) {
        // The arr namespace is declared on the envelope so that ids passed as arr:guid elements
        // are valid inside any action. Login and password are HTML-encoded, and String.valueOf
        // first turns a null value into the text null.
        String envelope = "<s:Envelope xmlns:s=\"http://www.w3.org/2003/05/soap-envelope\""
                + " xmlns:arr=\"http://schemas.microsoft.com/2003/10/Serialization/Arrays\"><s:Body><" + action + ">"
                + element("login", TextUtils.htmlEncode(String.valueOf(login)))
                + element("password", TextUtils.htmlEncode(String.valueOf(password))) + params + "</" + action
                + "></s:Body></s:Envelope>";
        // Both timeouts go into params given to a client made for this call alone, so no client
        // state is shared between requests.
        HttpParams httpParams = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(httpParams, TIMEOUT);
        HttpConnectionParams.setSoTimeout(httpParams, TIMEOUT);
        try {
            HttpPost request = new HttpPost(context.getString(R.string.service_url));
            // SOAP 1.2 carries the action as a parameter of the Content-Type header instead of in
            // a SOAPAction header.
            request.setHeader("Content-Type", "application/soap+xml; charset=utf-8; action=\"" + action + "\"");
            request.setEntity(new StringEntity(envelope, "UTF-8"));
            return new DefaultHttpClient(httpParams).execute(request);
        } catch (Exception e) {
            // Any failure, such as a bad URL, a timeout or an I/O error, is logged with the action
            // name. The callback's boolean return value is not read.
            Log.e(TAG, action + ": " + e);
            if (callback != null) {
                callback.onException(e);
            }
            return null;
        }
    }

    private static String id(String id) {
        return element("id", id);
    }

    private static String element(String name, Object value) {
        // The value is concatenated as it stands, through its toString, so null becomes the text
        // null.
        return "<" + name + ">" + value + "</" + name + ">";
    }
}
