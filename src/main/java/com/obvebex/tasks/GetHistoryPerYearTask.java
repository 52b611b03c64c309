/*
 * Fetches a device's history for a named year period, such as THIS_YEAR or LAST_YEAR, behind a
 * progress dialog and hands the body to a HistoryCallbackListener. startTask creates a fresh inner
 * AsyncTask. doInBackground reads the body and then the status. onPostExecute closes the dialog
 * and reports success only for status 200, passing along the type set through setType.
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
public class GetHistoryPerYearTask {

	private Context context;
	private String pId;
	private String period;
	private HistoryCallbackListener chargeListener;
	/**
	 * Never sent to the server; echoed to the listener, and 0 until setType is called.
	 */
	private int type;

	public static final String THIS_YEAR = "ThisYear";
	public static final String LAST_YEAR = "LastYear";
	public static final int MAX_YEAR_INDEX = 1;

	public GetHistoryPerYearTask(Context context, String pId, String period, HistoryCallbackListener chargeListener) {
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
			DialogFragmentUtil.showProgressDialogFragment((FragmentActivity) context);
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			String resp = null;

			// A null response leaves resp null and statusCode 0, so the listener receives (null,
			// false, type).
			HttpResponse response = ConnectionManager.getHistoryPerYear(context, pId, period);
			if (response != null) {
				try {
					resp = ConnectionManager.readBody(response);

					// Reached only after the body is read; an IOException there leaves the status
					// at 0.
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
			if (statusCode == 200) {
				chargeListener.onResult(result, true, type);
			} else {
				chargeListener.onResult(result, false, type);
			}
		}
	}
}
