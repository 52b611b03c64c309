/*
 * Fetches the status of the plug identified by pId on a background thread and reports the body and
 * a success flag to a PlugStatusListener. startTask runs an inner AsyncTask that shows a progress
 * dialog before the request. The task reads the response off the UI thread, then dismisses the
 * dialog and calls the listener on the UI thread.
 */
package com.obvebex.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import com.obvebex.connection.soap.ConnectionManager;
import com.obvebex.dialogs.utils.DialogFragmentUtil;
import com.obvebex.tasks.callback.PlugStatusListener;

import java.io.IOException;

import org.apache.http.HttpResponse;

public class GetSmartPlugSwichStatus {

    private Context context;
    private String pId;
    private PlugStatusListener listener;

    /**
     * The context must be a FragmentActivity, because the inner task casts it to show and dismiss
     * the progress dialog.
     */
    public GetSmartPlugSwichStatus(Context context, String pId, PlugStatusListener listener) {
        this.context = context;
        this.pId = pId;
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
            HttpResponse response = ConnectionManager.getStatus(context, pId);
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
            // Only HTTP 200 counts as success. A null response or an IOException leaves statusCode
            // at its default of 0, so the listener still gets called, with a null result and
            // false.
            if (statusCode == 200) {
                listener.onPlugStatus(result, true);
            } else
                listener.onPlugStatus(result, false);
        }

        @Override
        protected void onPreExecute() {
            DialogFragmentUtil.showProgressDialogFragment((FragmentActivity) context);
            super.onPreExecute();
        }
    }
}
