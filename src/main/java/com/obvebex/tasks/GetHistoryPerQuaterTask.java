/*
 * Fetches plug usage for pId over a named period behind a progress dialog and passes the response
 * body, a success flag and the caller-set type to a HistoryCallbackListener. startTask starts a
 * new inner AsyncTask on each call. doInBackground records the HTTP status after reading the body.
 * onPostExecute closes the dialog and reports success only for status 200.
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

@Deprecated
public class GetHistoryPerQuaterTask {

	private Context context;
	private String pId;
	private String period;
	private HistoryCallbackListener chargeListener;
	/**
	 * Only echoed to the listener; 0 until setType is called. It is read when the result is
	 * delivered, so a call after startTask can still change it.
	 */
	private int type;
	
	public static final String TODAY = "Today";
	public static final String YESTERDAY = "Yesterday";
	
	public static final int MAX_YEAR_INDEX = 1;
	
	public GetHistoryPerQuaterTask(Context context, String pId, String period, HistoryCallbackListener chargeListener) {
		this.context = context;
		this.pId = pId;
		this.period = period;
		this.chargeListener = chargeListener;
	}
	
	public void startTask() {
		EnterTask enterTask = new EnterTask();
		enterTask.execute();
	}
	
	public void setType(int type) {
		this.type = type;
	}
	
	private class EnterTask extends AsyncTask<String, HttpResponse, String> {
		private int statusCode;

		@Override
		protected void onPreExecute() {
			// The context must be a FragmentActivity, otherwise this cast throws.
			DialogFragmentUtil.showProgressDialogFragment((FragmentActivity)context);
			super.onPreExecute();
		}
		
		@Override
		protected String doInBackground(String... params) {
			String resp = null;
			
			// A null response leaves resp null and statusCode 0, giving onResult(null, false,
			// type).
			HttpResponse response = ConnectionManager.getPlugUsage(context, pId, period);
			if (response != null) {
				try {
					resp = ConnectionManager.readBody(response);

					// Skipped if readBody throws, so the status stays 0 and the call is reported
					// as failed.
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
			if (statusCode == 200) {
				chargeListener.onResult(result, true, type);
			} else {
				chargeListener.onResult(result, false, type);
			}
		}
	}

}
