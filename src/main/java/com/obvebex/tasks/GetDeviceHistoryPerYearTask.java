/*
 * Fetches one device's yearly history on a background thread behind a progress dialog and hands
 * the response body to a HistoryCallbackListener. startTask creates a new inner AsyncTask on each
 * call. onPreExecute shows the dialog. doInBackground sends pId, period and taskType, then reads
 * the body and the HTTP status. onPostExecute dismisses the dialog and reports success only for
 * status 200. The type set through setType is never sent to the server; it is only echoed back to
 * the listener when the result arrives.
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

public class GetDeviceHistoryPerYearTask {

	private Context context;
	private String pId;
	private String period;
	private HistoryCallbackListener chargeListener;
	/**
	 * Sent with the request; the four-argument constructor fills in DEVICE_TYPE (0).
	 */
	private int taskType;
	/**
	 * Only echoed back to the listener; stays 0 unless setType is called, and is read at delivery
	 * time, so a call after startTask still takes effect.
	 */
	private int type;
	
	public static final int TOTAL_TYPE = 1;
	public static final int DEVICE_TYPE = 0;
	
	public static final String THIS_YEAR = "ThisYear";
	public static final String LAST_YEAR = "LastYear";
	public static final int MAX_YEAR_INDEX = 1;
	
	public GetDeviceHistoryPerYearTask(Context context, String pId, String period, HistoryCallbackListener chargeListener) {
		this(context, pId, period, chargeListener, DEVICE_TYPE);
	}
	
	public GetDeviceHistoryPerYearTask(Context context, String pId, String period, HistoryCallbackListener chargeListener,
			int taskType) {
		this.context = context;
		this.pId = pId;
		this.period = period;
		this.taskType = taskType;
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
			// The context must be a FragmentActivity, otherwise this cast throws
			// ClassCastException; the same activity dismisses the dialog in onPostExecute.
			DialogFragmentUtil.showProgressDialogFragment((FragmentActivity)context);
			super.onPreExecute();
		}
		
		@Override
		protected String doInBackground(String... params) {
			String resp = null;
			
			HttpResponse response = ConnectionManager.getDeviceHistoryPerYear(context, pId, period, taskType);
			if (response != null) {
				try {
					resp = ConnectionManager.readBody(response);

					// Read after the body, so an IOException inside readBody skips this line,
					// leaves statusCode at 0, and the result counts as a failure.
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
			// Any code other than 200 is a failure, but the body still reaches the listener: a 404
			// gives onResult(body, false, type), and no response at all gives onResult(null,
			// false, type).
			if (statusCode == 200) {
				chargeListener.onResult(result, true, type);
			} else {
				chargeListener.onResult(result, false, type);
			}
		}
	}
	
	
	
}
