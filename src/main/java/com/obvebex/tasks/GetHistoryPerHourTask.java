/*
 * Requests hourly history for pId at a given instant behind a progress dialog and forwards the
 * response body to a HistoryCallbackListener. The constructor's date is in epoch milliseconds and
 * is turned into a timestamp string inside doInBackground, just before the request. onPostExecute
 * dismisses the dialog and reports success only for status 200, always with type 1.
 */
package com.obvebex.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.support.v4.app.FragmentActivity;
import android.text.format.DateFormat;
import android.util.Log;

import com.obvebex.connection.soap.ConnectionManager;
import com.obvebex.dialogs.utils.DialogFragmentUtil;
import com.obvebex.tasks.callback.HistoryCallbackListener;

import java.io.IOException;
import java.util.Date;

import org.apache.http.HttpResponse;

/**
 * Executes get hourly usage task asynchronously
 *
 */
@Deprecated
public class GetHistoryPerHourTask {

	private Context context;
	private String pId;
	private long date;
	private HistoryCallbackListener chargeListener;
	/**
	 * Holds the most recent AsyncTask; each startTask call replaces it with a new one.
	 */
	private EnterTask enterTask;

	public static final int MAX_DAYS_INDEX = 62;

	private static final String TAG = "GetHistoryPerHourTask";

	public GetHistoryPerHourTask(Context context, long date, String pId, HistoryCallbackListener chargeListener) {
		this.context = context;
		this.pId = pId;
		this.date = date;
		this.chargeListener = chargeListener;
	}

	public void startTask() {
		enterTask = new EnterTask();
		enterTask.execute();
	}

	private class EnterTask extends AsyncTask<String, HttpResponse, String> {
		private int statusCode;

		@Override
		protected void onPreExecute() {
			// The context must be a FragmentActivity or this cast throws.
			DialogFragmentUtil.showProgressDialogFragment((FragmentActivity) context);
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			String resp = null;

			Date currentDate = new Date(date);
			// Android's DateFormat formats in the device's default time zone, so the same
			// millisecond value can yield different strings on devices set to different zones.
			String formattedDate = (String) DateFormat.format("yyyy-MM-ddTHH:mm:ss", currentDate);

			Log.i(TAG, "Formatted date = "+formattedDate);

			HttpResponse response = ConnectionManager.getHistoryPerHour(context, formattedDate, pId);
			if (response != null) {
				try {
					resp = ConnectionManager.readBody(response);

					// A failure inside readBody skips this line and leaves 0, which onPostExecute
					// treats as a failure.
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
				// The listener's type argument is fixed at 1 here rather than taken from a setter.
				chargeListener.onResult(result, true, 1);
			} else {
				chargeListener.onResult(result, false, 1);
			}
		}
	}
}
