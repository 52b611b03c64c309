/*
 * Abstract AsyncTask that fetches the current status of thermostat tId and passes the body to
 * onSetpointResult, with a flag that is true only for HTTP 200. When isUpdateState is false, it
 * shows a progress dialog for the length of the request, which requires the context to be a
 * FragmentActivity. With isUpdateState true, it runs without any dialog. A missing response
 * cancels the task, so onCancelled only dismisses the dialog and no result callback runs.
 */
package com.obvebex.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import com.obvebex.connection.soap.ConnectionManager;
import com.obvebex.dialogs.utils.DialogFragmentUtil;

import java.io.IOException;

import org.apache.http.HttpResponse;

public abstract class SetpointTask extends AsyncTask<Void, Void, String> {

    private static final String TAG = SetpointTask.class.getSimpleName();

    private Context context;

    private String tId;

    /**
     * When true, every dialog call in this class is skipped, so the request runs with no visible
     * progress and no dismissal.
     */
    private boolean isUpdateState;

    private int statusCode = 0;

    public SetpointTask(Context context, String thermostatId, boolean isUpdateState) {
        this.context = context;
        tId = thermostatId;
        this.isUpdateState = isUpdateState;
    }

    /**
     * The default only logs the data. Subclasses override it to get the body and status flag on
     * the UI thread.
     */
    public void onSetpointResult(String data, boolean state) {
        if (data != null)
            Log.d(TAG, "Thermostat data = " + data);
    }

    @Override
    protected void onPreExecute() {
        if (!isUpdateState)
            DialogFragmentUtil.showProgressDialogFragment((FragmentActivity) context);
        super.onPreExecute();
    }

    @Override
    protected void onPostExecute(String result) {
        if (!isUpdateState) {
            DialogFragmentUtil.dissmisProgressDialogFragment((FragmentActivity) context);
        }
        if (statusCode == 200) {
            onSetpointResult(result, true);
        } else {
            onSetpointResult(result, false);
        }

        super.onPostExecute(result);
    }

    @Override
    protected void onCancelled() {
        if (!isUpdateState) {
            DialogFragmentUtil.dissmisProgressDialogFragment((FragmentActivity) context);
        }
    }

    @Override
    protected String doInBackground(Void... params) {
        String resp = null;
        try {
            HttpResponse response = ConnectionManager.getThermostatStatus(context, tId);
            if (response != null) {
                resp = ConnectionManager.readBody(response);
            }
            if (response == null) {
                // Cancelling skips onPostExecute, so onSetpointResult is not called for a missing
                // response; onCancelled dismisses the progress dialog.
                cancel(false);
            } else {
                statusCode = response.getStatusLine().getStatusCode();
            }
        } catch (IOException e) {
            // After an IOException, statusCode stays 0 and resp stays null, so onPostExecute
            // reports false.
            Log.e(TAG, e.toString());
        }

        return resp;
    }
}
