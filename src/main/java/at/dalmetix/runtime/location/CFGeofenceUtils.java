/*
 * Holds the action, category and extra keys shared by the geofence broadcast sender and its
 * receivers. It also maps Location Services geofence error codes to short log messages.
 */
package at.dalmetix.runtime.location;

import com.google.android.gms.location.GeofenceStatusCodes;

public class CFGeofenceUtils
{
    // Broadcast identifier
    public static final String ACTION_GEOFENCE_TRANSITION = "at.dalmetix.runtime.location.ACTION_GEOFENCE_TRANSITION";
    public static final String CATEGORY_LOCATION_SERVICES = "at.dalmetix.runtime.location.CATEGORY_LOCATION_SERVICES";
    /**
     * Sender and receiver must use these same key constants to store and read the id list and the
     * transition type.
     */
    public static final String EXTRA_GEOFENCE_ID = "EXTRA_GEOFENCE_ID";

    public static final String EXTRA_GEOFENCE_TRANSITION_TYPE = "EXTRA_GEOFENCE_TRANSITION_TYPE";

    // Maps the reason codes for Geofence errors to readable messages
    public static String getErrorString(int errorCode)
    {
        switch (errorCode) {
            case GeofenceStatusCodes.GEOFENCE_NOT_AVAILABLE:
                return "geofence::not available";
            case GeofenceStatusCodes.GEOFENCE_TOO_MANY_GEOFENCES:
                return "geofence::too many geofences";
            case GeofenceStatusCodes.GEOFENCE_TOO_MANY_PENDING_INTENTS:
                return "geofence::too many pending intents";
            // Any code not listed here falls back to the generic message.
            default:
                return "geofence::unknown error";
        }
    }
}
