/*
 * Sends a one-off problem report for a channel to a server whose URL is stored in the "DB"
 * preferences under "ReportServerUrl". The request runs on a background thread, and its outcome is
 * not passed back to the caller.
 */
package com.taltevex.sanaltv.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class ProblemReporter {
	
	static HttpRequester httpFetcher = new HttpRequester();
	static AppUtils networkChecker = new AppUtils();
	
	static SharedPreferences prefs;
	static Thread worker;
	
	static String reportUrl;
	
	public static void sendReport(Context context, final long deviceNo, final String hash, final String channelNo, final String status, final String problem) {
		
		prefs = context.getSharedPreferences("DB", Context.MODE_PRIVATE);
		
		reportUrl = prefs.getString("ReportServerUrl", "");
		
		worker = new Thread(new Runnable() {
			public void run() {
				List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
				params.add(new BasicNameValuePair("aygitno", String.valueOf(deviceNo)));
				params.add(new BasicNameValuePair("hash", hash));
				
				// Channel, status and problem go into the query string URL-encoded. Device number
				// and hash travel as request parameters.
				httpFetcher.request(reportUrl + "?kanalno=" + Uri.encode(channelNo) + "&durum=" + Uri.encode(status) + "&problem=" + Uri.encode(problem), params, null, null);
			}
		});
		
		// The thread was created just above and never started, so isAlive() is false here. Sending
		// therefore depends only on network availability and a non-empty stored URL; otherwise the
		// report is silently dropped.
		if (!worker.isAlive() && networkChecker.isNetworkAvailable(context) && !reportUrl.equals("")) worker.start();
	}
}
