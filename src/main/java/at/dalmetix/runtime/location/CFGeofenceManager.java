/*
 * Registers circular geofences with Google Play services and keeps the current set in a map keyed
 * by request id. startMonitoringForRegion adds a fence to the map. It then connects the
 * GoogleApiClient, whose onConnected callback submits the whole map, or submits at once if the
 * client is already connected. Transitions are delivered through a PendingIntent to
 * CFGeofenceTransitionsIntentService. stopMonitoringForRegion removes one fence from the map and
 * from the service, and disconnects once the map is empty; onResult only logs the status of each
 * request.
 */
package at.dalmetix.runtime.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationServices;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

@EBean
public class CFGeofenceManager implements ResultCallback<Status>, GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {
    @RootContext
    Context mContext;

    private GoogleApiClient mGoogleApiClient;
    private PendingIntent mGeofencePendingIntent;
    /**
     * Keyed by request id, so adding a region whose id is already present replaces the earlier
     * fence.
     */
    private Map<String, Geofence> mGeofences;

    /**
     * An existing map is kept, so rerunning init on rebind does not drop fences already added, but
     * a new client is built each time.
     */
    @AfterInject
    void init() {
        if (mGeofences == null) {
            mGeofences = new HashMap<>();
        }
        mGeofencePendingIntent = null;
        createLocationClient();
    }

    private void createLocationClient() {
        Log.d(getClass().getName(), "createLocationClient");
        mGoogleApiClient = new GoogleApiClient.Builder(mContext)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
    }

    @Override
    public void onConnectionFailed(ConnectionResult pConnectionResult) {
        Log.d(getClass().getName(), "Connection failed: Error code = " + pConnectionResult.getErrorCode());
    }

    /**
     * Fires after the connect issued by startMonitoringForRegion and submits every fence in the
     * map, not just the newest one.
     */
    @Override
    public void onConnected(Bundle connectionHint) {
        Log.d(getClass().getName(), "Connected to GoogleApiClient");
        startMonitoring();
    }

    @Override
    public void onConnectionSuspended(int cause) {
        Log.d(getClass().getName(), "Connection suspended");
    }

    /**
     * Built from a copy of all map values, so each submission adds again every fence known here.
     */
    private GeofencingRequest getGeofencingRequest() {
        GeofencingRequest.Builder builder = new GeofencingRequest.Builder();
        builder.setInitialTrigger(0);
        builder.addGeofences(new ArrayList<>(mGeofences.values()));
        return builder.build();
    }

    public void startMonitoringForRegion(CFGeofence pRegion) {
        Log.d(getClass().getName(), "startMonitoringForRegion");
        addGeofence(pRegion);
        if (!mGoogleApiClient.isConnected()) {
            mGoogleApiClient.connect();
        } else {
            startMonitoring();
        }
    }

    /**
     * Needs location permission when it is called; without it the SecurityException is logged and
     * nothing is registered.
     */
    private void startMonitoring() {
        try {
            LocationServices.GeofencingApi.addGeofences(
                    mGoogleApiClient,
                    getGeofencingRequest(),
                    getGeofencePendingIntent()
            ).setResultCallback(this);
        } catch (SecurityException pSecurityException) {
            logSecurityException(pSecurityException);
        }
    }

    private void addGeofence(CFGeofence pRegion) {
        // Each fence never expires and reports both enter and exit; the double radius is narrowed
        // to float, the type the builder takes.
        Geofence geofence = new Geofence.Builder()
                .setRequestId(pRegion.getId())
                .setCircularRegion(pRegion.getLatitude(), pRegion.getLongitude(), (float) pRegion.getRadius())
                .setExpirationDuration(Geofence.NEVER_EXPIRE)
                .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER | Geofence.GEOFENCE_TRANSITION_EXIT)
                .build();
        mGeofences.put(geofence.getRequestId(), geofence);
    }

    /**
     * An unknown id skips the removal request, but the emptiness check still runs, so stopping an
     * unknown region while the map is empty also disconnects the client.
     */
    public void stopMonitoringForRegion(CFGeofence pRegion) {
        Log.d(getClass().getName(), "stopMonitoringForRegion");
        Geofence geofence = getGeofence(pRegion.getId());

        if (geofence != null) {
            mGeofences.remove(geofence.getRequestId());
            ArrayList<String> region = new ArrayList<>();
            region.add(geofence.getRequestId());
            PendingResult<Status> status = LocationServices.GeofencingApi.removeGeofences(mGoogleApiClient, region);
            status.setResultCallback(this);
        }

        if (mGeofences.isEmpty()) {
            mGoogleApiClient.disconnect();
        }
    }

    private void logSecurityException(SecurityException pSecurityException) {
        Log.e(getClass().getName(), "Invalid location permission. You need to use ACCESS_FINE_LOCATION with geofences", pSecurityException);
    }

    /**
     * Returns the live values view of the map, so it changes as fences are added or removed.
     */
    public Collection<Geofence> getMonitoredRegions() {
        return mGeofences.values();
    }

    private Geofence getGeofence(String pId) {
        return mGeofences.get(pId);
    }

    /**
     * Targets CFGeofenceTransitionsIntentService with request code 0 and FLAG_UPDATE_CURRENT;
     * repeated calls resolve to the same system PendingIntent because the intent and request code
     * match.
     */
    private PendingIntent getGeofencePendingIntent() {
        if (mGeofencePendingIntent != null) {
            return mGeofencePendingIntent;
        }
        Intent intent = new Intent(mContext, CFGeofenceTransitionsIntentService.class);
        return PendingIntent.getService(mContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    @Override
    public void onResult(Status status) {
        if (status.isSuccess()) {
            Log.d(getClass().getName(), "onResult::success");
        } else {
            Log.e(getClass().getName(), CFGeofenceUtils.getErrorString(status.getStatusCode()));
        }
    }
}
