/*
 * Fetches usage history for a device or for the total, for one named period passed as a string.
 * startTask runs an AsyncTask that shows a progress dialog. It sends pId, period and taskType
 * through ConnectionManager in the background, then dismisses the dialog and calls the listener,
 * with success when the status was 200. The period names come paired with numeric indices, and
 * MAX_WEEK_INDEX and MAX_MONTH_INDEX give the highest index. The type field is never sent and is
 * only echoed back to the listener. If the AsyncTask is cancelled, the dialog is dismissed and no
 * result is delivered.
 */
package com.obvebex.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import com.obvebex.connection.soap.ConnectionManager;
import com.obvebex.dialogs.utils.DialogFragmentUtil;
import com.obvebex.tasks.callback.HistoryCallbackListener;

import java.io.IOException;

import org.apache.http.HttpResponse;

/**
 * 	AsyncTask To handle the services for get device history information for MONTH, WEEK and YEAR
 *
 */
public class GetDeviceHistoryPerPeriodTask {

    /**
     * Each week name is paired with an index; for example, "TwoWeeksAgo" goes with 2.
     */
    public final static String THIS_WEEK = "ThisWeek";		public final static int THIS_WEEK_INDEX 	= 0;
    public final static String LAST_WEEK = "LastWeek";		public final static int LAST_WEEK_INDEX 	= 1;
    public final static String TWO_WEEKS_AGO = "TwoWeeksAgo";public final static int TWO_WEEKS_AGO_INDEX= 2;
    public final static String THREE_WEEKS_AGO = "ThreeWeeksAgo";public final static int THREE_WEEKS_AGO_INDEX= 3;
    public final static String FOUR_WEEKS_AGO = "FourWeeksAgo";public final static int FOUR_WEEKS_AGO_INDEX = 4;
    public final static String FIVE_WEEKS_AGO = "FiveWeeksAgo";public final static int FIVE_WEEKS_AGO_INDEX = 5;
    public final static String SIX_WEEKS_AGO = "SixWeeksAgo";public final static int SIX_WEEKS_AGO_INDEX = 6;
    public final static String SEVEN_WEEKS_AGO = "SevenWeeksAgo";public final static int SEVEN_WEEKS_AGO_INDEX = 7;
    public final static String EIGHT_WEEKS_AGO = "EightWeeksAgo"; public final static int EIGHT_WEEKS_AGO_INDEX = 8;


    public final static String THIS_MONTH = "ThisMonth";
    public final static String LAST_MONTH = "LastMonth";
    public final static String LAST_YEAR = "?";

    /**
     * Used as taskType, which is sent with the request.
     */
    public final static int DEVICE_TYPE = 0;
    public final static int TOTAL_TYPE = 1;

    /**
     * Equals EIGHT_WEEKS_AGO_INDEX, so week indices run from 0 to 8, nine periods.
     */
    public final static int MAX_WEEK_INDEX = 8;
    /**
     * Highest month index; counting from 0 this gives two values, as many as there are month
     * names.
     */
    public final static int MAX_MONTH_INDEX = 1;



    private Context context;
    private String pId;
    private String period;
    private HistoryCallbackListener chargeListener;
    /**
     * Passed back to the listener only. It stays 0 unless setType is called. Because onPostExecute
     * reads it, a call made after startTask but before the result arrives still takes effect.
     */
    private int type;
    /**
     * Sent with the request. The shorter constructor sets it to DEVICE_TYPE.
     */
    private int taskType;

    public GetDeviceHistoryPerPeriodTask(Context context, String pId, String period, HistoryCallbackListener chargeListener, int taskType) {
        this.context = context;
        this.pId = pId;
        this.chargeListener = chargeListener;
        this.period = period;
        this.taskType = taskType;
    }

    public GetDeviceHistoryPerPeriodTask(Context context, String pId, String period, HistoryCallbackListener chargeListener) {
        this(context, pId, period, chargeListener, DEVICE_TYPE);
    }

    public void startTask(){
        EnterTask enterTask = new EnterTask();
        enterTask.execute();
    }

    public void setType(int type){
        this.type = type;
    }

    private class EnterTask extends AsyncTask<String, HttpResponse, String>{
        private int statusCode;

        @Override
        protected String doInBackground(String... params) {
            HttpResponse response;
            String resp = null;
            // period is passed to the request unchanged, for example "LastWeek".
            response = ConnectionManager.getDeviceHistoryPerPeriod(context, pId,period, taskType);
            if (response != null) {
                try {
                    resp = ConnectionManager.readBody(response);
                    // Read only after the body was fully read. If an IOException occurs first,
                    // statusCode stays 0.
                    statusCode = response.getStatusLine().getStatusCode();
                } catch (IOException e) {
                    Log.e("IOEx", e.toString());
                }
            }
            return  resp;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            DialogFragmentUtil.dissmisProgressDialogFragment((FragmentActivity) context);
            // Only exactly 200 counts as success. A null response or an IOException leaves
            // statusCode at 0, which is reported as false.
            if(statusCode == 200){
                chargeListener.onResult(result, true, type);
            }else{
                chargeListener.onResult(result, false, type);
            }

        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            DialogFragmentUtil.dissmisProgressDialogFragment((FragmentActivity) context);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            DialogFragmentUtil.showProgressDialogFragment((FragmentActivity) context);

        }
    }

}
