/*
 * Handles an install referral broadcast. It first passes the same intent to this app's other
 * enabled, exported receivers that match it. It then URL-decodes the "referrer" extra, splits it
 * into key-value pairs, saves the raw referrer and any UTM values in shared preferences, and
 * notifies ReferralTracker. An exception in that path is reported to ReferralTracker, and the
 * stack trace, intent data and device details are posted to a remote endpoint from a background
 * task.
 */
package com.midenor;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public final class ReferralReceiver extends BroadcastReceiver {
	Context context;
	private static final String[] utmKeys = new String[] {
	  "utm_source",
	  "utm_medium",
	  "utm_term",
	  "utm_content",
	  "utm_campaign"
	};


	/**
	 * Holds the utm_content value from the latest referrer that contained it. Being static, it can
	 * be read without a receiver instance; it stays empty until such a referrer arrives.
	 */
	public static String utmContent = "";

	public static void saveUtmParams(Context context, Map<String, String> params )
	{
		// Only the five keys in utmKeys are copied, and a key absent from params leaves its
		// earlier stored value in place. The sent flag is reset to false on every save, and commit
		// writes synchronously.
		SharedPreferences.Editor editor = context.getSharedPreferences("cpalead", 0).edit();

		for (String key : utmKeys)
		{
			String value = params.get( key );
			if ( value != null )
			{
				editor.putString( key, value );
			}
		}
		editor.putBoolean("cpaleadSent", false);
		editor.commit();
	}

	/**
	 * Sends one error report as a URL-encoded form POST off the main thread. Encoding and network
	 * failures are ignored, and nothing is returned.
	 */
	private class ErrorReporter extends AsyncTask<Void, Void, Void> {
		String title;
		String note;
		String url;
		String stackTrace;
		String deviceInfo;
		String packageName;
		
		public ErrorReporter(String title, String url, String stack, String package_name, String deviceInfo, String note)
		{
			this.title = title;
			this.url = url;
			this.stackTrace = stack;
			this.packageName = package_name;
			this.deviceInfo = deviceInfo;
			this.note = note;
		}

		@Override
		protected Void doInBackground(Void... params) {
			DefaultHttpClient client = new DefaultHttpClient();
			HttpPost post = new HttpPost("https://cpalead.com/postback/cpi/receiver.php");
			List<NameValuePair> pairs = new ArrayList<NameValuePair> ();
			pairs.add(new BasicNameValuePair("action", "error"));
			pairs.add(new BasicNameValuePair("e", this.title));
			pairs.add(new BasicNameValuePair("r", this.url));
			pairs.add(new BasicNameValuePair("y", this.stackTrace));
			pairs.add(new BasicNameValuePair("g", this.packageName));
			pairs.add(new BasicNameValuePair("p", this.deviceInfo));
			pairs.add(new BasicNameValuePair("d", this.note));
			
			try {
				post.setEntity(new UrlEncodedFormEntity(pairs));
			} catch (UnsupportedEncodingException e1) {
			}

			try {
				client.execute(post);
			} catch (Exception e) {
			}
			return null;
		}

	}
	/**
	 * Returns an empty string if the package name cannot be read.
	 */
	private String getAppPackage()
	{
		try
		{
			return this.context.getPackageName();
		}
		catch (Exception e)
		{
		}

		return "";

	}

	@Override
	@SuppressLint("SetJavaScriptEnabled")
	public void onReceive(Context context, Intent intent) {
		try
		{
		this.context = context;

		// Pass the broadcast on to this app's other exported receivers for the same intent
		try {
			PackageManager manager = context.getPackageManager();
			List< ResolveInfo > infos = manager.queryBroadcastReceivers(intent, 0);

			// Forwarding happens only when this class is the first matching receiver, so within
			// the app a single receiver passes the broadcast on.
			if(infos.size() > 0 && infos.get(0).activityInfo.name.equals(getClass().getName())) {
				for (ResolveInfo info: infos) {
					ActivityInfo activity = info.activityInfo;

					if (activity.enabled && activity.exported) {
						if (activity.packageName.equals(context.getPackageName())) {
							String className = activity.name;

							// Skips itself so that forwarding does not call back into this
							// receiver.
							if (className.equals(getClass().getName()))
								continue;

							try {
								// Each receiver is created by reflection through its no-argument
								// constructor and called directly, with the intent's component set
								// to that class. A failure in one is printed, and the rest still
								// run.
								BroadcastReceiver receiver = (BroadcastReceiver)Class.forName(className).newInstance();

								intent.setClassName(context, className);
								receiver.onReceive(context, intent);
							}
							catch (Throwable t) {
								t.printStackTrace();
							}
						}
					}
				}
			}
		}
		catch (Exception e) {
		}
		try {
			// Reading the extras unparcels them; a malformed bundle ends processing here
			Bundle bundles = intent.getExtras(); 
			if (bundles != null)
			{
				bundles.containsKey(null);
			}
		} catch (Exception e) {
			return;
		}
		

			HashMap<String, String> params = new HashMap<String, String> ();
			String referrer = intent.getStringExtra("referrer");
			// A missing or empty referrer ends the method before anything is saved.
			if ( referrer == null || referrer.length() == 0 ) return;

			try {
				referrer = URLDecoder.decode(referrer, "UTF-8");
			} catch (UnsupportedEncodingException e2) {
				return;
			}

			SharedPreferences.Editor editor = context.getSharedPreferences("cpalead", 0).edit();
			// Stores the referrer as received, before decoding.
			editor.putString("ref", intent.getStringExtra("referrer"));
			editor.commit();

			// Example: "utm_source%3Dads%26utm_content%3Dx1" decodes to
			// "utm_source=ads&utm_content=x1", which yields utm_source=ads and utm_content=x1. A
			// part without "=", or one like "a=" with an empty value, is skipped. A repeated key
			// keeps its last value, and in "a=b=c" only "b" is kept.
			String[] parts = referrer.split("&");
			for (String part : parts) {
				String[] kv = part.split("=");
				if (kv.length < 2) continue;
				params.put(kv[0], kv[1]);
			}
			
			if ( params.get( "utm_content" ) != null )
			{
				this.utmContent = params.get( "utm_content" );
			}
			
			saveUtmParams( context, params );

			ReferralTracker.onReferralReceived(context);
			} 
		catch (Exception e) {
			
			// Reached for any exception in the steps above, including a failed save or a failed
			// tracker call.
			ReferralTracker.onReferralError(context); 
			
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			e.printStackTrace(pw);
			String url = "";
			try
			{
				// The URL stays empty if reading the intent data throws.
				url = intent.getDataString();
			}
			catch (Exception ex2)
			{}
			String stackTrace = sw.toString();
			pw.close();
			new ErrorReporter("referral crash", url, stackTrace, getAppPackage(), getDeviceInfo(), "").execute();	
		}
	}
	/**
	 * Joins "android", the SDK level, the manufacturer and the model with spaces and URL-encodes
	 * the result, so spaces become '+'. If UTF-8 encoding is unavailable, it returns plain
	 * "android".
	 */
	private String getDeviceInfo()
	{
		String deviceInfo = "android";
		try
		{
			deviceInfo = URLEncoder.encode("android " + android.os.Build.VERSION.SDK_INT + " " + Build.MANUFACTURER + " " + Build.MODEL, "UTF-8" );
			
		} catch (UnsupportedEncodingException e) 
		{
			e.printStackTrace();
		}
		return deviceInfo;
		
	}
}
