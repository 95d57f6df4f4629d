/*
 * Turns a geofence event from Location Services into an app-internal broadcast. onHandleIntent
 * decodes the event and stops after logging if it carries an error. For enter or exit transitions
 * it collects the request id of each triggering geofence. createBroadcastIntent then builds an
 * intent with the shared action and category from CFGeofenceUtils, and the id list and transition
 * type are added as extras before sending. Other transition types are only logged.
 * sendNotification builds a notification that opens SplashActivity_ through a back stack.
 */
package at.dalmetix.runtime.location;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.util.Log;

import at.dalmetix.gui.splash.SplashActivity_;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * Listener for geofence transition changes.
 *
 * Receives geofence transition events from Location Services in the form of an Intent containing
 * the transition type and geofence id(s) that triggered the transition. Sends a broadcast containing
 * the transition type and the ids of the triggering geofences.
 */
public class CFGeofenceTransitionsIntentService extends IntentService
{

    public CFGeofenceTransitionsIntentService()
    {
        // The class name becomes the name of the worker thread that IntentService creates.
        super(CFGeofenceTransitionsIntentService.class.getName());
    }

    @Override protected void onHandleIntent(Intent intent)
    {
        GeofencingEvent geofencingEvent = GeofencingEvent.fromIntent(intent);
        // An error event has no transition data, so the method returns right after logging the
        // mapped message.
        if (geofencingEvent.hasError()) {
            String errorMessage = CFGeofenceUtils.getErrorString(geofencingEvent.getErrorCode());
            Log.e(getClass().getName(), errorMessage);
            return;
        }

        int geofenceTransition = geofencingEvent.getGeofenceTransition();
        // Only enter and exit are forwarded; a dwell transition, for example, falls to the else
        // branch and is logged as invalid.
        if (geofenceTransition == Geofence.GEOFENCE_TRANSITION_ENTER || geofenceTransition == Geofence.GEOFENCE_TRANSITION_EXIT) {
            List<Geofence> triggeringGeofences = geofencingEvent.getTriggeringGeofences();
            // An ArrayList is used because putExtra accepts it as a Serializable value, so the
            // whole id list fits into one extra.
            ArrayList<String> aTriggeringGeofencesIdsList = new ArrayList<String>();
            for (Geofence geofence : triggeringGeofences) {
                aTriggeringGeofencesIdsList.add(geofence.getRequestId());
            }

            // A receiver's filter must list both this action and the category added in
            // createBroadcastIntent to get the intent.
            Intent aIntent = createBroadcastIntent(CFGeofenceUtils.ACTION_GEOFENCE_TRANSITION);
            aIntent.putExtra(CFGeofenceUtils.EXTRA_GEOFENCE_ID, aTriggeringGeofencesIdsList);
            aIntent.putExtra(CFGeofenceUtils.EXTRA_GEOFENCE_TRANSITION_TYPE, geofenceTransition);
            sendBroadcast(aIntent);
        } else {
            Log.e(getClass().getName(), "geofence::invalid transition type");
        }
    }

    /**
     * Builds an implicit intent with no target component, so it is delivered by matching action
     * and category only.
     */
    private Intent createBroadcastIntent(String aAction)
    {
        Intent aIntent = new Intent();
        aIntent.addCategory(CFGeofenceUtils.CATEGORY_LOCATION_SERVICES);
        aIntent.setAction(aAction);
        return aIntent;
    }

    private void sendNotification(String Text)
    {
        Intent aIntent = new Intent(this, SplashActivity_.class);
        TaskStackBuilder aStackBuilder = TaskStackBuilder.create(this);
        aStackBuilder.addParentStack(SplashActivity_.class);
        aStackBuilder.addNextIntent(aIntent);
        // Request code 0 with FLAG_UPDATE_CURRENT makes repeated calls reuse one PendingIntent and
        // only refresh its extras.
        PendingIntent aNotificationPendingIntent = aStackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder aBuilder = new NotificationCompat.Builder(this);

        aBuilder.setSmallIcon(android.R.drawable.ic_dialog_alert)
                .setAutoCancel(true)
                .setDefaults(Notification.DEFAULT_ALL)
                .setContentTitle(getString(android.R.string.ok))
                .setContentText(Text)
                .setContentIntent(aNotificationPendingIntent);

        NotificationManager notificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
        // Notification id 0 is fixed, so each new notification replaces the previous one instead
        // of stacking.
        notificationManager.notify(0, aBuilder.build());
    }
}
