/*
 * Groups Android runtime permissions into named sets and wraps the support library calls that
 * check and request them. A type string such as "Camera" is lower-cased to pick a set, and the
 * string overload of checkSelfPermission is true only when every permission in that set is
 * granted. isPermissionGranted reads the results the system delivers back for a request, and
 * isGPSEnabled asks the LocationManager about the GPS provider.
 */
package at.dalmetix.runtime.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.support.v4.app.ActivityCompat;
import android.util.Log;

public final class Permission {

    public static final String[] LOCATION = {
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION
    };

    public static final String[] CAMERA = {
            Manifest.permission.CAMERA
    };

    public static final String[] CALENDAR = {
            Manifest.permission.READ_CALENDAR,
            Manifest.permission.WRITE_CALENDAR
    };

    public static final String[] CONTACTS = {
            Manifest.permission.READ_CONTACTS,
            Manifest.permission.GET_ACCOUNTS
    };

    public static final String[] STORAGE = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    private Permission() {
    }

    public static void requestPermissions(Context context, String[] permissions, int requestCode) {
        // The cast requires an Activity; any other Context throws ClassCastException.
        ActivityCompat.requestPermissions((Activity) context, permissions, requestCode);
    }

    /**
     * Stops at the first permission that is not granted; an empty array grants by default and
     * returns true.
     */
    public static boolean checkSelfPermission(Context context, String[] permissions) {
        for (String item :
                permissions) {
            if (ActivityCompat.checkSelfPermission(context, item) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }

        return true;
    }

    public static boolean checkSelfPermission(Context context, String type) {

        Log.d("", "checkSelfPermission " + type);

        String[] permissions = getPermissionsByType(type);
        // An unknown type yields null from getPermissionsByType, which short-circuits to false
        // instead of throwing.
        return permissions != null && checkSelfPermission(context, permissions);
    }

    public static String[] getPermissionsByType(String type) {

        Log.d("", "getPermissionsByType " + type);

        // Matching is case-insensitive; a null type throws NullPointerException from toLowerCase.
        switch (type.toLowerCase()) {
            case "location":
                return LOCATION;
            case "camera":
                return CAMERA;
            case "calendar":
                return CALENDAR;
            case "contacts":
                return CONTACTS;
            case "storage":
                return STORAGE;
        }

        return null;
    }

    public static boolean isPermissionGranted(int[] grantResults) {

        Log.d("", "isPermissionGranted grantResults " + grantResults);
        Log.d("", "isPermissionGranted PackageManagerPERMISSION_GRANTED " + PackageManager.PERMISSION_GRANTED);

        // Only the first result is checked, and an empty array, as delivered when a request is
        // interrupted, counts as denied.
        return grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean isGPSEnabled(Context context) {

        Log.d("", "isGPSEnabled CHECK");

        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }
}
