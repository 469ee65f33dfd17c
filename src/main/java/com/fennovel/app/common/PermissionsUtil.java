package com.fennovel.app.common;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks at once for the runtime permissions the app needs that are not granted yet.
 */
public class PermissionsUtil {

	public static final int REQUEST_CODE = 100;

	private static final String[] PERMISSIONS = {
			Manifest.permission.WRITE_EXTERNAL_STORAGE,
			Manifest.permission.ACCESS_FINE_LOCATION,
			Manifest.permission.READ_PHONE_STATE};

	public static void checkAndRequestPermissions(Activity activity) {
		List<String> vMissing = new ArrayList<String>();
		for (String vPermission : PERMISSIONS) {
			if (ActivityCompat.checkSelfPermission(activity, vPermission) != PackageManager.PERMISSION_GRANTED) {
				vMissing.add(vPermission);
			}
		}
		if (!vMissing.isEmpty()) {
			ActivityCompat.requestPermissions(activity, vMissing.toArray(new String[0]), REQUEST_CODE);
		}
	}
}
