/*
 * Abstract AsyncTask that loads thermostat data from the server and hands the body to
 * onThermostatsResult, along with whether the HTTP status was 200. The context must be a
 * FragmentActivity, which is used to show a progress dialog in onPreExecute and dismiss it
 * afterwards. doInBackground runs the request off the UI thread and records statusCode, which
 * onPostExecute then reads on the UI thread. A missing response cancels the task, so onCancelled
 * shows the network error dialog instead of a result.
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

public abstract class GetThermostatTask extends AsyncTask<Void, Void, String> {

    private static final String TAG = GetThermostatTask.class.getSimpleName();

    private Context context;

    /**
     * Stays 0 unless a response arrives and its body is read, so an IOException from readBody
     * makes onPostExecute report false with a null result.
     */
    private int statusCode = 0;

    public GetThermostatTask(Context context) {
        this.context = context;
    }

    /************************************************************************************************
     * LIFE CYCLE METHODS
     ***********************************************************************************************/

    @Override
    protected void onPreExecute() {
        DialogFragmentUtil.showProgressDialogFragment((FragmentActivity) context);
        super.onPreExecute();
    }

    @Override
    protected void onPostExecute(String result) {
        DialogFragmentUtil.dissmisProgressDialogFragment((FragmentActivity) context);

        if (statusCode == 200) {
            onThermostatsResult(result, true);
        } else {
            onThermostatsResult(result, false);
        }

        super.onPostExecute(result);
    }

    /************************************************************************************************
     * OVERRIDE METHODS
     ***********************************************************************************************/
    public void onThermostatsResult(String data, boolean status) {
        // The default only logs the data. Subclasses override this method to receive the result
        // and status flag on the UI thread after the dialog is dismissed.
        if (data != null)
            Log.d(TAG, "Thermostat data = " + data);
    }

    @Override
    protected String doInBackground(Void... params) {
        String resp = null;
        try {

            HttpResponse response = ConnectionManager.getThermostats(context);
            if (response != null) {
                resp = ConnectionManager.readBody(response);
            }
            if (response == null) {
                // After cancel, onPostExecute is skipped, so onThermostatsResult is never called
                // for a missing response. onCancelled shows the network dialog on the UI thread.
                cancel(false);
            } else {
                statusCode = response.getStatusLine().getStatusCode();
            }
        } catch (IOException e) {
            Log.e(TAG, e.toString());
        }

        return resp;
    }

    @Override
    protected void onCancelled() {
        showNetworkDialog();
    }

    /**
     * Dismisses the progress dialog first, because the cancelled path never reaches onPostExecute,
     * and then shows the network connection error dialog.
     */
    private void showNetworkDialog() {
        DialogFragmentUtil.dissmisProgressDialogFragment((FragmentActivity) context);
        DialogFragmentUtil.showDialog(DialogFragmentUtil.NETWORK_CONNECTION_ERROR, (FragmentActivity) context);

    }
}
