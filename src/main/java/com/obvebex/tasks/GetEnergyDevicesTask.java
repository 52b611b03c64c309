/*
 * Fetches the energy device list for a login and password in the background behind a progress
 * dialog and passes the response body to a CommonListener. startTask builds a new inner AsyncTask
 * each time. doInBackground stores the HTTP status after reading the body. onPostExecute dismisses
 * the dialog and flags success only when that status is 200.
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

public class GetEnergyDevicesTask {

	private Context context;
	private String login;
	private String password;
	private CommonListener listener;
	
	public GetEnergyDevicesTask(Context context, String login, String password, CommonListener listener) {
		this.context = context;
		this.listener = listener;
		this.login = login;
		this.password = password;
	}
	
	public void startTask() {
		EnterTask enterTask = new EnterTask();
		enterTask.execute();
	}
	
	private class EnterTask extends AsyncTask<String, HttpResponse, String> {
		private int statusCode;

		@Override
		protected void onPreExecute() {
			// Requires context to be a FragmentActivity, otherwise the cast throws; the same
			// activity is used to dismiss the dialog afterwards.
			DialogFragmentUtil.showProgressDialogFragment((FragmentActivity)context);
			super.onPreExecute();
		}
		
		@Override
		protected String doInBackground(String... params) {
			String resp = null;
			
			// statusCode starts at 0, so a null response or a read failure ends in onResult(null,
			// false).
			HttpResponse response = ConnectionManager.getEnergyDvices(context, login, password);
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
			DialogFragmentUtil.dissmisProgressDialogFragment((FragmentActivity)context);
			// Only 200 counts as success; for any other status the body is still passed along with
			// false.
			if (statusCode == 200) {
				listener.onResult(result, true);
			} else {
				listener.onResult(result, false);
			}
		}
	}

}
