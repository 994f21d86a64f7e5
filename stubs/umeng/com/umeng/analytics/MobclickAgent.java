/*
 * Stand-in for the Umeng analytics SDK (the served versions lack onResume(Context, String, String)):
 * it sends nothing and only writes each call to the log, under the tag MobclickAgent.
 */
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

public class MobclickAgent {
	private static final String TAG = "MobclickAgent";

	public static void onPageStart(String page) {
		Log.d(TAG, "onPageStart " + page);
	}

	public static void onPageEnd(String page) {
		Log.d(TAG, "onPageEnd " + page);
	}

	public static void onResume(Context context, String appKey, String channel) {
		Log.d(TAG, "onResume " + appKey);
	}

	public static void onPause(Context context) {
		Log.d(TAG, "onPause");
	}
}
