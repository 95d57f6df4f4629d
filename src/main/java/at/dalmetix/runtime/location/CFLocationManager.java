package at.dalmetix.runtime.location;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

/**
 * This class encapsulates the Google API GPS provider and forwards found locations to the subclass via gpsFound / noGpsFound.
 * Without tracking, only the last known location is reported once the client is connected.
 * <p/>
 * With tracking, location updates are requested continuously until disconnect is called.
 */
abstract public class CFLocationManager implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener {

    public static final long INTERVAL = 5000;
    public static final long FASTEST_INTERVAL = 2500;
    public static int PRIORITY = LocationRequest.PRIORITY_HIGH_ACCURACY;

    private final Context mContext;
    private final boolean mIsTracking;
    private GoogleApiClient mGoogleApiClient;
    private LocationRequest mLocationRequest;

    /**
     * Creates and initializes the CFLocationManager with the specified parameters.
     * tracking will be set to false.
     *
     * @param context The application context that this manager uses.
     */
    public CFLocationManager(Context context) {
        this(context, false);
    }

    /**
     * Creates and initializes the CFLocationManager with the specified parameters.
     *
     * @param context  The application context that this manager uses.
     * @param tracking true, if the current location is permanently monitored (attention: this is battery intensive)
     */
    public CFLocationManager(Context context, boolean tracking) {
        mContext = context;
        mIsTracking = tracking;
        createLocationClient();
    }

    /**
     * Enqueues the location to be refreshed as soon as possible.
     * YOU ARE RESPONSIBLE TO CALL DISCONNECT WHEN YOU DON'T NEED THE UPDATES ANYMORE!
     */
    public void refresh() {
        if (mGoogleApiClient == null) {
            createLocationClient();
        }
        if (mGoogleApiClient.isConnected()) {
            startLocationUpdates();
        } else {
            mGoogleApiClient.connect();
        }
    }

    /**
     * Connects the location client.
     */
    public void connect() {
        // connect to Play Services
        if (mGoogleApiClient != null && !mGoogleApiClient.isConnected()) {
            mGoogleApiClient.connect();
        }
    }

    /**
     * Disconnects the location client.
     * NOTE: any pending location queries will be cancelled, since they are stopped.
     */
    public void disconnect() {
        //stop location updates
        stopLocationUpdates();
        mGoogleApiClient.disconnect();
    }

    private void createLocationClient() {
        mGoogleApiClient = new GoogleApiClient.Builder(mContext)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();


        // create the location request to start receiving updates
        mLocationRequest = new LocationRequest();
        mLocationRequest.setInterval(INTERVAL);
        mLocationRequest.setFastestInterval(FASTEST_INTERVAL);
        mLocationRequest.setPriority(PRIORITY);
    }

    private void getLastKnownLocation() {
        Location currentLocation = null;
        try {
            currentLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
        } catch (SecurityException ex) {
            Log.e(getClass().getName(), ex.toString());
        }

        if (currentLocation != null) {
            gpsFound(currentLocation);
        } else {
            noGpsFound();
        }
    }

    /**
     * Starts permanent location updates when tracking, otherwise reports the last known location.
     */
    private void startLocationUpdates() {
        if (!mIsTracking) {
            getLastKnownLocation();
        } else {
            try {
                LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
            } catch (SecurityException ex) {
                Log.e(getClass().getName(), ex.toString());
            }
        }
    }

    /**
     * Stops permanent location updates.
     */
    private void stopLocationUpdates() {
        if (mGoogleApiClient.isConnected()) {
            LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
        } else {
            Log.e("me", "Google API client not connected");
        }
    }

    // interface ConnectionCallbacks ---------------------------------------------------------------
    @Override
    public void onConnected(Bundle dataBundle) {
        Log.d(getClass().getName(), "onConnected");

        //requesting location updates
        startLocationUpdates();
    }

    @Override
    public void onConnectionSuspended(int cause) {
        Log.d(getClass().getName(), "onConnectionSuspended - cause: " + cause);
    }

    // interface OnConnectionFailedListener --------------------------------------------------------
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Log.d(getClass().getName(), "Connection failed: Error code = " + connectionResult.getErrorCode());
        noGpsFound();
    }

    // interface LocationListener ------------------------------------------------------------------
    @Override
    public void onLocationChanged(Location location) {
        Log.d(getClass().getName(), "onLocationChanged: " + location);
        if (location != null) {
            gpsFound(location);
        } else {
            noGpsFound();
        }
    }

    /**
     * This is called after gps location is found.
     *
     * @param location the Location which was found
     */
    abstract public void gpsFound(Location location);

    /**
     * This is called, when no gps location is found
     */
    abstract public void noGpsFound();
}
