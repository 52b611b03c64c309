/*
 * Sends the login and password to the server through ConnectionManager.getEnergyDvices on a
 * background thread and passes the body and a success flag to a CommonListener. startTask creates
 * a fresh inner AsyncTask. That task shows a progress dialog unless it follows the splash screen,
 * and records the HTTP status in the background. On the UI thread it dismisses the dialog and
 * calls onResult, with true only for status 200. A missing response cancels the task, which skips
 * the listener and shows the network error dialog.
 */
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

public class LoginTask {

    private Context context;
    private CommonListener loginListener;
    private String login;
    private String password;
    /**
     * Set only by the five-argument constructor. The four-argument one leaves it false, so that
     * path always shows the progress dialog.
     */
    private boolean isAfterSplashScreen;
    private static final String TAG = "LoginTask";

    public LoginTask(Context context, String login, String password, CommonListener listener, boolean isAfterSplashScreen) {
        this.context = context;
        this.login = login;
        this.password = password;
        loginListener = listener;
        this.isAfterSplashScreen = isAfterSplashScreen;
    }

    public LoginTask(Context context, String login, String password, CommonListener listener) {
        this.context = context;
        this.login = login;
        this.password = password;
        loginListener = listener;
    }

    /**
     * Each call runs a new EnterTask, because an AsyncTask instance can be executed only once.
     */
    public void startTask() {
        EnterTask enterTask = new EnterTask();
        enterTask.execute();
    }

    private class EnterTask extends AsyncTask<String, HttpResponse, String> {
        private int statusCode;

        @Override
        protected String doInBackground(String... params) {
            String resp = null;
            try {
                HttpResponse response = ConnectionManager.getEnergyDvices(context, login, password);
                if (response != null) {
                    resp = ConnectionManager.readBody(response);
                }
                if (response == null) {
                    // With the task cancelled, onPostExecute is skipped and the listener is not
                    // called. onCancelled shows the network dialog on the UI thread, and
                    // showNetworkDialog takes over dismissing the progress dialog.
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
        protected void onPostExecute(String result) {
            DialogFragmentUtil.dissmisProgressDialogFragment((FragmentActivity) context);
            // An IOException while reading the body leaves statusCode at 0 and the result null, so
            // the listener is told the login failed.
            if (statusCode == 200) {
                loginListener.onResult(result, true);
            } else {
                loginListener.onResult(result, false);
            }
        }

        @Override
        protected void onPreExecute() {
            if (!isAfterSplashScreen) {
                DialogFragmentUtil.showProgressDialogFragment((FragmentActivity) context);
            }
            super.onPreExecute();
        }

        @Override
        protected void onCancelled() {
            showNetworkDialog();
        }

        private void showNetworkDialog() {
            DialogFragmentUtil.dissmisProgressDialogFragment((FragmentActivity) context);
            DialogFragmentUtil.showDialog(DialogFragmentUtil.NETWORK_CONNECTION_ERROR, (FragmentActivity) context);
        }
    }
}
