/*
 * Abstract AsyncTask that sends a new temperature for thermostat tId to the server and reports
 * through onThermostatSet whether the server answered with HTTP 200. The response body is read but
 * discarded, and only the status code decides the result. Unlike the dialog-based tasks, it shows
 * no progress or error dialog. A missing response only cancels the task, so onThermostatSet is not
 * called in that case.
 */
package com.obvebex.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.obvebex.connection.soap.ConnectionManager;

import java.io.IOException;

import org.apache.http.HttpResponse;

public abstract class SetThermostatTask extends AsyncTask<Void, Void, Boolean> {

    private static final String TAG = SetThermostatTask.class.getSimpleName();

    private String tId;

    private float temperature;

    private Context context;

    private int statusCode = 0;

    public SetThermostatTask(Context context, String tId, float temperature) {
        this.context = context;
        this.tId = tId;
        this.temperature = temperature;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        try {
            HttpResponse response = ConnectionManager.setThermostatStatus(context, temperature, tId);
            if (response != null) {
                ConnectionManager.readBody(response);
            }
            if (response == null) {
                cancel(false);
            } else {
                statusCode = response.getStatusLine().getStatusCode();
            }
        } catch (IOException e) {
            Log.e(TAG, e.toString());
        }
        // statusCode starts at 0, so a failed body read, or a null response that cancelled the
        // task, returns false.
        if (statusCode == 200)
            return true;
        else
            return false;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected void onPostExecute(Boolean result) {
        onThermostatSet(result);
        super.onPostExecute(result);
    }

    /************************************************************************************************
     * OVERRIDE METHODS
     ***********************************************************************************************/

    public abstract void onThermostatSet(boolean state);
}
