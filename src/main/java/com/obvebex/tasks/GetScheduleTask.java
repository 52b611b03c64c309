/*
 * Loads a thermostat's schedules in the background and hands the parsed list to the subclass
 * through onSchedule. doInBackground requests by tId, reads the body, records the HTTP status and
 * parses the body with SchedulePullParser whatever that status is. The status stays available
 * through getStatusCode, so the onSchedule implementation has to check it itself. No progress
 * dialog is shown.
 */
package com.obvebex.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.obvebex.connection.soap.ConnectionManager;
import com.obvebex.connection.soap.parser.SchedulePullParser;
import com.obvebex.entities.Schedule;

import java.io.IOException;
import java.util.List;

import org.apache.http.HttpResponse;
import org.xmlpull.v1.XmlPullParserException;

public abstract class GetScheduleTask extends AsyncTask<Void, Void, List<Schedule>> {

    private static final String TAG = GetScheduleTask.class.getSimpleName();
    private String tId;
    private int statusCode;
    private Context context;
    /**
     * Stays null until a parse finishes, so an IO or parse error yields a null list.
     */
    private List<Schedule> schedules;

    public GetScheduleTask(Context context, String tId) {
        this.tId = tId;
        this.context = context;
    }

    @Override
    protected List<Schedule> doInBackground(Void... params) {
        String data = null;
        try {
            HttpResponse response = ConnectionManager.getThermostatSchedule(context, tId);
            if (response != null) {
                data = ConnectionManager.readBody(response);
            }
            if (response == null) {
                // Cancelling makes AsyncTask run onCancelled instead of onPostExecute, so
                // onSchedule is never called when no response arrives.
                cancel(false);
            } else {
                statusCode = response.getStatusLine().getStatusCode();
                if (data != null) {
                    SchedulePullParser parser = new SchedulePullParser(data);
                    parser.parse();
                    schedules = parser.getSchedule();
                }
            }
        } catch (IOException e) {
            Log.e(TAG, e.getMessage());
        } catch (XmlPullParserException e) {
            Log.e(TAG, e.getMessage());
        }
        return schedules;
    }

    @Override
    protected void onPostExecute(List<Schedule> result) {
        // Runs on the UI thread before the superclass hook; the list may be null.
        onSchedule(result);
        super.onPostExecute(result);
    }

    /**
     * Lets the onSchedule implementation tell a 200 response from an error response, because both
     * can deliver a list.
     */
    public int getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public abstract void onSchedule(List<Schedule> schedules);
}
