/*
 * Fetches history for one device over a named period, such as a week or month offset, behind a
 * progress dialog, and passes the body to a HistoryCallbackListener. The public week names are
 * paired with indexes counting weeks back, from THIS_WEEK at 0 to EIGHT_WEEKS_AGO at 8. startTask
 * runs a new inner AsyncTask. onPostExecute dismisses the dialog and reports success only for
 * status 200, together with the type set through setType. onCancelled dismisses the dialog without
 * calling the listener.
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
public class GetHistoryPerPeriodTask {

	private Context context;
	private String pId;
	private String period;
	/**
	 * Only echoed to the listener; 0 unless setType is called.
	 */
	private int type;
	private HistoryCallbackListener chargeListener;
	
	public static final String SIX_WEEKS_AGO = "SixWeeksAgo";
	public static final int SIX_WEEKS_AGO_INDEX = 6;
	
	public static final String FIVE_WEEKS_AGO = "FiveWeeksAgo";
	public static final int FIVE_WEEKS_AGO_INDEX = 5;
	
	public static final String FOUR_WEEKS_AGO = "FourWeeksAgo";
	public static final int FOUR_WEEKS_AGO_INDEX = 4;
	
	public static final String THREE_WEEKS_AGO = "ThreeWeeksAgo";
	public static final int THREE_WEEKS_AGO_INDEX = 3;
	
	public static final String TWO_WEEKS_AGO = "TwoWeeksAgo";
	public static final int TWO_WEEKS_AGO_INDEX = 2;
	
	public static final String LAST_WEEK = "LastWeek";
	public static final int LAST_WEEK_INDEX = 1;
	
	public static final String THIS_WEEK = "ThisWeek";
	public static final int THIS_WEEK_INDEX = 0;
	/**
	 * Equals EIGHT_WEEKS_AGO_INDEX, so week indexes run from 0 to 8 inclusive, nine weeks in all.
	 */
	public static final int MAX_WEEK_INDEX = 8;
	
	public static final int MAX_MONTH_INDEX = 1;
	public static final String LAST_MONTH = "LastMonth";
	public static final String THIS_MONTH = "ThisMonth";
	
	public static final String LAST_YEAR = "?";
	
	public static final int EIGHT_WEEKS_AGO_INDEX = 8;
	public static final String EIGHT_WEEKS_AGO = "EightWeeksAgo";
	
	public static final int SEVEN_WEEKS_AGO_INDEX = 7;
	public static final String SEVEN_WEEKS_AGO = "SevenWeeksAgo";
	
	public GetHistoryPerPeriodTask(Context context, String pId, String period, HistoryCallbackListener chargeListener) {
		this.context = context;
		this.pId = pId;
		this.chargeListener = chargeListener;
		this.period = period;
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
			
			// The period string goes into the request unchanged, without being checked against the
			// names above.
			HttpResponse response = ConnectionManager.getHistoryPerPeriod(context, pId, period);
			if (response != null) {
				try {
					resp = ConnectionManager.readBody(response);

					// Read after the body, so a read failure leaves 0 and the result is reported
					// as false.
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
				// For example, status 200 gives onResult(body, true, type), while a 500 or no
				// response gives false with whatever body, possibly null, was read.
				chargeListener.onResult(result, true, type);
			} else {
				chargeListener.onResult(result, false, type);
			}
		}
		/**
		 * AsyncTask runs this instead of onPostExecute after cancellation, so the dialog still
		 * closes but the listener gets no result.
		 */
		@Override
		protected void onCancelled() {
			super.onCancelled();
			DialogFragmentUtil.dissmisProgressDialogFragment((FragmentActivity)context);
		}
	}

}
