/*
 * Reads the analytics key from the app's manifest meta-data.
 */
package com.hh80.sfsy;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class EcmobileManager {
	/**
	 * The analytics key: the manifest's meta-data UMENG_APPKEY, or null when none is set.
	 */
	public static String getUmengKey(Context context) {
		try {
			Bundle metaData = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA).metaData;
			// Application meta-data is null when the manifest declares none, so that case and an
			// unknown package name both give null.
			return metaData == null ? null : metaData.getString("UMENG_APPKEY");
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}
}
