/*
 * Fetches a thermostat's history for a chosen value and period, parses it into Charge objects and
 * delivers them to the subclass through onSetpointResult. A progress dialog is shown and dismissed
 * only when showDialog is true. doInBackground requests by tId, records the HTTP status, then
 * parses any body it read. onPostExecute turns status 200 into success and anything else into
 * failure, including a parse error. onCancelled closes the dialog without delivering a result.
 */
package com.obvebex.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import com.obvebex.connection.soap.ConnectionManager;
import com.obvebex.connection.soap.parser.ChargePullParser;
import com.obvebex.dialogs.utils.DialogFragmentUtil;
import com.obvebex.entities.Charge;
import com.obvebex.tasks.enums.ThermostatPeriod;
import com.obvebex.tasks.enums.ThermostatValue;

import java.io.IOException;
import java.util.List;

import org.apache.http.HttpResponse;
import org.xmlpull.v1.XmlPullParserException;

public abstract class GetSetpointHistoryTask extends AsyncTask<Void, Void, List<Charge>> {

    private static final String TAG = GetSetpointHistoryTask.class.getSimpleName();
    private Context context;
    /**
     * Stays 0 when there is no response, or when reading the body fails before the status is
     * taken.
     */
    private int statusCode = 0;
    private ThermostatValue value;
    private ThermostatPeriod period;
    private String tId;
    private boolean showDialog;

    public GetSetpointHistoryTask(Context context, ThermostatValue value, ThermostatPeriod period, String tId, boolean showDialog) {
        this.context = context;
        this.value = value;
        this.period = period;
        this.tId = tId;
        this.showDialog = showDialog;
    }

    @Override
    protected List<Charge> doInBackground(Void... params) {
        String data = null;
        try {
            HttpResponse response = ConnectionManager.getThermostatHistory(context, value, period, tId);
            if (response != null) {
                data = ConnectionManager.readBody(response);
            }
            if (response == null) {
                // With no response the task is cancelled. data stays null, so this method returns
                // null, and AsyncTask runs onCancelled in place of onPostExecute, so
                // onSetpointResult is not called.
                cancel(false);
            } else {
                statusCode = response.getStatusLine().getStatusCode();
            }
        } catch (IOException e) {
            Log.e(TAG, e.toString());
        }
        ChargePullParser parser = null;
        // The body is parsed even for a non-200 status; success is still decided from statusCode
        // in onPostExecute.
        if (data != null) {
            parser = new ChargePullParser(data , "");
            // A parse error reports false. getCharges() below still returns whatever the parser
            // holds afterwards.
            try {
                parser.parse();
            } catch (XmlPullParserException e) {
                e.printStackTrace();
                statusCode = 0;
            } catch (IOException e) {
                e.printStackTrace();
                statusCode = 0;
            }
        }
        // No data was read, so there is nothing to parse
        if (parser == null) {
            return null;
        }
        return parser.getCharges();
    }

    @Override
    protected void onPreExecute() {
        if (showDialog) {
            // The context must be a FragmentActivity when showDialog is true, otherwise this cast
            // throws.
            DialogFragmentUtil.showProgressDialogFragment((FragmentActivity) context);
        }
        super.onPreExecute();
    }

    @Override
    protected void onPostExecute(List<Charge> result) {
        if (showDialog) {
            DialogFragmentUtil.dissmisProgressDialogFragment((FragmentActivity) context);
        }
        // Example: status 200 with a clean parse gives (charges, true), and status 500 with a
        // readable body gives (charges, false).
        if (statusCode == 200) {
            onSetpointResult(result, true);
        } else {
            onSetpointResult(result, false);
        }
        super.onPostExecute(result);
    }

    @Override
    protected void onCancelled() {
        // Without this, a cancelled task with showDialog true would leave the dialog on screen,
        // since onPostExecute is skipped.
        if (showDialog) {
            DialogFragmentUtil.dissmisProgressDialogFragment((FragmentActivity) context);
        }
    }

    public abstract void onSetpointResult(List<Charge> result, boolean success);
}
