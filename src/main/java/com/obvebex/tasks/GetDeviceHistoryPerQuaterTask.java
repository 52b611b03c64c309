/*
 * Fetches device or total usage for one period string through ConnectionManager.getDeviceUsage.
 * startTask runs an AsyncTask that shows a progress dialog, sends dId, period and taskType in the
 * background, and reads the body and status. Back on the main thread it dismisses the dialog and
 * calls the listener, with success when the status was 200. The type set through setType is only
 * echoed in the callback.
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
 * AsyncTask to get the device or global usage history for a period.
 */
public class GetDeviceHistoryPerQuaterTask {

    public final static String TODAY = "Today";
    public final static String YESTERDAY = "Yesterday";
    public final static int DEVICE_TYPE = 0;
    public final static int TOTAL_TYPE = 1;

    /**
     * Highest year index for callers of this task.
     */
    public final static int MAX_YEAR_INDEX = 1;

    private Context context;
    private String dId;
    private String period;
    private HistoryCallbackListener historyCallbackListener;
    /**
     * Sent with the request. The four-argument constructor sets it to DEVICE_TYPE.
     */
    private int taskType;
    /**
     * Never sent. It is 0 unless setType was called before onPostExecute reads it.
     */
    private int type;

    public GetDeviceHistoryPerQuaterTask(Context context, String dId, String period, HistoryCallbackListener historyCallbackListener) {
        this(context, dId, period, historyCallbackListener, DEVICE_TYPE);
    }

    public GetDeviceHistoryPerQuaterTask(Context context, String dId, String period, HistoryCallbackListener historyCallbackListener, int taskType) {
        this.context = context;
        this.dId = dId;
        this.period = period;
        this.historyCallbackListener = historyCallbackListener;
        this.taskType = taskType;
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
            // A null response skips reading, so the listener gets a null body and false.
            response = ConnectionManager.getDeviceUsage(context,dId,period, taskType);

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
            DialogFragmentUtil.dissmisProgressDialogFragment((FragmentActivity) context);
            // Any status other than 200, including 0 when reading the body failed, is reported as
            // false.
            if(statusCode == 200){
                historyCallbackListener.onResult(result, true, type);
            }else{
                historyCallbackListener.onResult(result, false, type);
            }
        }

        @Override
        protected void onPreExecute() {
            // The cast requires the context to be a FragmentActivity, as it also is on dismissal.
            DialogFragmentUtil.showProgressDialogFragment((FragmentActivity) context);
            super.onPreExecute();
        }
    }
}
