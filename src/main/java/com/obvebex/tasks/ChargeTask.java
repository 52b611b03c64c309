package com.obvebex.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import com.obvebex.connection.soap.ConnectionManager;
import com.obvebex.dialogs.utils.DialogFragmentUtil;
import com.obvebex.tasks.callback.CommonListener;

import java.io.IOException;

import org.apache.http.HttpResponse;

/**
 * AsyncTask to get the plug uses and informing calling class once gotten usage
 */
public class ChargeTask {

    public final static String TODAY = "Today";
    public final static String YESTERDAY = "Yesterday";

    private Context context;
    private String pId;
    private String date;
    private CommonListener chargeListener;

    /**
     * context must be a FragmentActivity, because the progress dialog calls cast it.
     */
    public ChargeTask(Context context, String pId, String date, CommonListener chargeListener) {
        this.context =  context;
        this.pId = pId;
        this.chargeListener = chargeListener;
        this.date = date;
    }

    public void startTask(){
        EnterTask enterTask = new EnterTask();
        enterTask.execute();
    }

    private class EnterTask extends AsyncTask<String, HttpResponse, String>{
        /**
         * This stays 0 if no response arrives, and 0 makes onPostExecute report failure. Each run
         * has its own, so a second run does not start from the previous run's value.
         */
        private int statusCode;

        @Override
        protected String doInBackground(String... params) {
            HttpResponse response;
            String resp = null;
            // This runs on the background thread. A null response leaves resp null and statusCode
            // at 0.
            response = ConnectionManager.getPlugUsage(context,pId,date);

            if (response != null) {
                try {
                    resp = ConnectionManager.readBody(response);
                    // The status is read only after the whole body was read. If an IOException
                    // occurs first, the status stays 0.
                    statusCode = response.getStatusLine().getStatusCode();
                } catch (IOException e) {
                    Log.e("IOEx", e.toString());
                }
            }
            return  resp;
        }

        @Override
        protected void onPostExecute(String result) {
            DialogFragmentUtil.dissmisProgressDialogFragment((FragmentActivity)context);
                // Only an exact 200 counts as success. The listener receives the body either way,
                // and it may be null.
                if(statusCode == 200){
                    chargeListener.onResult(result, true);
                }else{
                    chargeListener.onResult(result, false);
                }
        }

        @Override
        protected void onPreExecute() {
            // Shown before the request starts and dismissed in onPostExecute.
            DialogFragmentUtil.showProgressDialogFragment((FragmentActivity) context);
            super.onPreExecute();
        }
    }
}
