/*
 * Requests hourly history for a device or for the total, for a moment given in milliseconds.
 * startTask creates and runs an AsyncTask. On the main thread it shows a progress dialog; in the
 * background it formats the date, calls ConnectionManager, and reads the body and status. Back on
 * the main thread it dismisses the dialog and passes the body to the listener, with success when
 * the status was 200. The context must be a FragmentActivity, because both dialog calls cast it.
 */
package com.obvebex.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.support.v4.app.FragmentActivity;
import android.text.format.DateFormat;
import android.util.Log;

import com.obvebex.connection.soap.ConnectionManager;
import com.obvebex.dialogs.utils.DialogFragmentUtil;
import com.obvebex.tasks.callback.HistoryCallbackListener;

import java.io.IOException;
import java.util.Date;

import org.apache.http.HttpResponse;

/**
 * Task to handle all the tasks for getting history information of the devices such us get the history power per hour.
 *
 */
public class GetDeviceHistoryPerHourTask {
    private static final String TAG = "GetDeviceHistoryPerHourTask";
    /**
     * DEVICE_TYPE is what the four-argument constructor uses. The chosen value is sent with the
     * request as type.
     */
    public final static int DEVICE_TYPE = 0;
    public final static int TOTAL_TYPE = 1;
    public final static int MAX_DAYS_INDEX = 62;
    private Context context;
    private String pId;
    private long date;
    private int type;
    /**
     * Replaced by a new AsyncTask on each startTask call.
     */
    private EnterTask enterTask;
    private HistoryCallbackListener chargeListener;

    public GetDeviceHistoryPerHourTask(Context context, long date, String pId, HistoryCallbackListener chargeListener) {
        this(context, date, pId, chargeListener, DEVICE_TYPE);
    }

    public GetDeviceHistoryPerHourTask(Context context, long date, String pId, HistoryCallbackListener chargeListener, int type) {
        this.context = context;
        this.pId = pId;
        this.date = date;
        this.chargeListener = chargeListener;
        this.type = type;
    }

    public void startTask() {
        enterTask = new EnterTask();
        enterTask.execute();
    }

    private class EnterTask extends AsyncTask<String, HttpResponse, String> {
        private int statusCode;

        @Override
        protected String doInBackground(String... params) {
            HttpResponse response;
            String resp = null;
            // date is read as epoch milliseconds and formatted in the device's default time zone.
            Date currentDate = new Date(date);

            CharSequence s  = DateFormat.format("yyyy-MM-ddTHH:mm:ss", currentDate);
            Log.i(TAG, "Formatted date = " + s);

            response = ConnectionManager.getDeviceHistoryPerHour(context, (String) s, pId, type);

            // A null response leaves resp null and statusCode at 0, which onPostExecute reports as
            // a failure.
            if (response != null) {
                try {
                    resp = ConnectionManager.readBody(response);
                    // Read only after the body was fully read. If an IOException occurs first, the
                    // status stays 0.
                    statusCode = response.getStatusLine().getStatusCode();
                } catch (IOException e) {
                    Log.e("IOEx", e.toString());
                }
            }
            return resp;
        }

        @Override
        protected void onPostExecute(String result) {
            DialogFragmentUtil.dissmisProgressDialogFragment((FragmentActivity) context);
            // Only exactly 200 counts as success; a 204, for example, is reported as false along
            // with its body.
            if (statusCode == 200) {
                // The third argument is always 1 here, whatever the type field holds.
                chargeListener.onResult(result, true, 1);
            } else {
                chargeListener.onResult(result, false, 1);
            }
        }

        @Override
        protected void onPreExecute() {
            // Runs on the main thread before doInBackground, so the dialog is up while the request
            // is in flight.
            DialogFragmentUtil.showProgressDialogFragment((FragmentActivity) context);
            super.onPreExecute();
        }
    }
}
