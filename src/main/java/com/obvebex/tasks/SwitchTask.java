/*
 * Asks the server to put the plug pId into the given state and reports the body and a success flag
 * to an OnPlugStateChangeListener. startTask runs a new inner AsyncTask that shows a progress
 * dialog and sends the request through ConnectionManager.switchPlug off the UI thread. It then
 * dismisses the dialog and calls onStateChange on the UI thread.
 */
package com.obvebex.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import com.obvebex.connection.soap.ConnectionManager;
import com.obvebex.dialogs.utils.DialogFragmentUtil;
import com.obvebex.tasks.callback.OnPlugStateChangeListener;

import java.io.IOException;

import org.apache.http.HttpResponse;

public class SwitchTask {

    private Context context;
    private String pId;
    /**
     * Passed to switchPlug unchanged; this class does not check its value.
     */
    private String state;
    private OnPlugStateChangeListener listener;

    public SwitchTask(Context context, String pId, String state, OnPlugStateChangeListener listener) {
        this.context = context;
        this.pId = pId;
        this.state = state;
        this.listener = listener;
    }

    public void startTask() {
        EnterTask enterTask = new EnterTask();
        enterTask.execute();
    }

    private class EnterTask extends AsyncTask<String, HttpResponse, String> {
        private int statusCode;

        @Override
        protected String doInBackground(String... params) {
            String resp = null;
            HttpResponse response = ConnectionManager.switchPlug(context, pId, state);
            if (response != null) {
                try {
                    resp = ConnectionManager.readBody(response);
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
            // Only HTTP 200 counts as success. A null response or a read failure leaves statusCode
            // at 0, so the listener gets false with a null result.
            if (statusCode == 200) {
                listener.onStateChange(result, true);
            } else
                listener.onStateChange(result, false);
        }

        @Override
        protected void onPreExecute() {
            DialogFragmentUtil.showProgressDialogFragment((FragmentActivity) context);
            super.onPreExecute();
        }
    }
}
