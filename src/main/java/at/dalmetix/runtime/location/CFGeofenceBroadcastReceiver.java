/*
 * Receives geofence transition broadcasts and hands the transition type and the list of fence ids
 * from the intent extras to the shared CFLocationFencer.
 */
package at.dalmetix.runtime.location;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EReceiver;

@EReceiver
public class CFGeofenceBroadcastReceiver extends BroadcastReceiver {
    @Bean
    CFLocationFencer mLocationFencer;

    @Override
    public void onReceive(Context pContext, Intent pIntent) {
        Bundle extras = pIntent.getExtras();
        // A broadcast without extras is ignored. A missing transition-type extra reads as 0, the
        // default of getInt.
        if (extras != null) {
            ArrayList<String> ids = extras.getStringArrayList("EXTRA_GEOFENCE_ID");
            int transitionType = extras.getInt("EXTRA_GEOFENCE_TRANSITION_TYPE");
            Log.d(getClass().getName(), "onReceive: " + transitionType + " :: " + ids.toString());
            mLocationFencer.onGeofenceTransition(transitionType, ids);
        }
    }
}
