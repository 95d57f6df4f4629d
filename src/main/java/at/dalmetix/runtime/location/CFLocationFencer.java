package at.dalmetix.runtime.location;

import android.content.Context;
import android.util.Log;

import at.dalmetix.application.AppPreferences_;
import at.dalmetix.runtime.network.CFHttpRequest;
import at.dalmetix.runtime.network.CFHttpResult;
import at.dalmetix.runtime.network.CFNetworkClient;

import com.google.android.gms.location.Geofence;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.androidannotations.annotations.sharedpreferences.Pref;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * This class manages the fencing process for the application.
 * It interacts with the CFGeofenceManager in order to manage geofences for the application
 *
 * All regions, which are used for the fencing process are stored in the SharedPreferences of Android.
 */
@EBean(scope = EBean.Scope.Singleton)
public class CFLocationFencer
{
    @RootContext
    Context mContext;

    @Pref
    AppPreferences_ mAppPreferences;

    @Bean
    CFGeofenceManager mGeofenceManager;
    @Bean
    CFNetworkClient mNetworkClient;

    private Map<String, CFGeofence> mRegions;
    private CFLocationFencerCallback mLocationFencerCallback;

    /**
     * The CFLocationFencerCallback which must be implemented by the application.
     */
    public interface CFLocationFencerCallback
    {

        /**
         * This method will be called when the user has entered a monitored region.
         *
         * @param fence The region which has been entered.
         */
        public void onFenceEntered(CFGeofence fence);

        /**
         * This method will be called when the user has exited a monitored region.
         *
         * @param fence The region which has been left.
         */
        public void onFenceExited(CFGeofence fence);
    }

    /**
     * Default constructor of the CFLocationFencer.
     */
    public CFLocationFencer()
    {
    }

    /**
     * This method is called after initialization of the class by AA.
     */
    @AfterInject
    void init()
    {
        //get stored regions and start monitoring regions
        String jsonString = mAppPreferences.monitoredRegions().get();
        mRegions = new HashMap<String, CFGeofence>();
        if (jsonString != null && !jsonString.isEmpty()) {

            ArrayList<CFGeofence> regions = CFLocationCoder.getCFGefonecesFromJSON(jsonString);
            if (regions != null) {
                for (CFGeofence g : regions) {
                    mRegions.put(g.getId(), g);
                }
            }
        }

        for (CFGeofence g : mRegions.values()) {
            mGeofenceManager.startMonitoringForRegion(g);
        }
    }

    /**
     * Can be used to set the CFLocationFencerCallback, so the application can react to geofence changes
     *
     * @param fencerCallback CFLocationFencerCallback
     */
    public void setLocationFencerCallback(CFLocationFencerCallback fencerCallback)
    {
        mLocationFencerCallback = fencerCallback;
    }

    /**
     * Adds a new region to the currently monitored region set and saves it for later used in the SharedPreferences of Android.
     *
     * @param fence The region to add to the monitored region set.
     */
    public void addObservedRegion(CFGeofence fence)
    {
        //start monitoring for the new region
        mGeofenceManager.startMonitoringForRegion(fence);
        mRegions.put(fence.getId(), fence);

        //update shared preferences
        updateSharedPreferences();
    }

    /**
     * Removes a new region from the currently monitored region set and removes it from the SharedPreferences.
     *
     * @param fenceId The id of the region to remove from the monitored region set.
     */
    public void removeObservedRegion(String fenceId)
    {
        CFGeofence fence = mRegions.get(fenceId);
        if (fence != null) {
            mGeofenceManager.stopMonitoringForRegion(fence);
            mRegions.remove(fenceId);
        }
        //update shared preferences
        updateSharedPreferences();
    }

    /**
     * This method updates the shared preferences to contain the currently monitored regions set.
     */
    private void updateSharedPreferences()
    {
        JSONArray json = CFLocationCoder.fromCFGeofences(mRegions.values());
        String jsonString = json.toString();

        AppPreferences_.AppPreferencesEditor_ editor = mAppPreferences.edit();
        editor.monitoredRegions().put(jsonString).apply();
    }

    /**
     * Returns a collection of all the geofences that the application is currently monitoring.
     */
    public Collection<CFGeofence> getMonitoredRegions()
    {
        return mRegions.values();
    }

    /**
     * Informs the CFLocationFencer of the transitions of the monitored regions.
     *
     * @param transition The geofence transition that occurred.
     * @param ids        An arraylist containing the ids of the geofences, which this event is related to
     */
    public void onGeofenceTransition(int transition, ArrayList<String> ids)
    {
        for (String region : ids) {
            CFGeofence geofence = getRegion(region);
            if (geofence != null) {
                if (transition == Geofence.GEOFENCE_TRANSITION_ENTER) {
                    if (mLocationFencerCallback != null) {
                        mLocationFencerCallback.onFenceEntered(geofence);
                    }
                    //send entry event to server
                    sendEventToServer("enter", geofence);
                } else if (transition == Geofence.GEOFENCE_TRANSITION_EXIT) {
                    if (mLocationFencerCallback != null) {
                        mLocationFencerCallback.onFenceExited(geofence);
                    }

                    //send exit event to server
                    sendEventToServer("exit", geofence);
                }
            }
        }
    }

    /**
     * Informs the CFLocationFencer of changed location settings.
     */
    public void onLocationSettingsChanged()
    {
        //restart all region monitoring
        for (CFGeofence g : mRegions.values()) {
            mGeofenceManager.startMonitoringForRegion(g);
        }
    }

    /**
     * Returns a CFGeofence for the given id.
     *
     * @param id The id of the region to be returned.
     */
    private CFGeofence getRegion(String id)
    {
        return mRegions.get(id);
    }

    /**
     * Will process the information about a geofence enter/leave event a sending it to a preconfigured server.
     *
     * @param type Enter/Exit
     * @param geofence the Geofence related to the event
     */
    private void sendEventToServer(String type, CFGeofence geofence)
    {
        String url = mAppPreferences.fencingUrl().get();
        //send event request to server in asynchronous manner
        if (url != null && !url.isEmpty()) {
            CFHttpRequest request = new CFHttpRequest();
            request.setUrl(url);
            request.setMethod("POST");
            CFGeofenceData geofenceData = new CFGeofenceData(type, geofence);
            JSONObject geofenceDataJSON = CFLocationCoder.toJSON(geofenceData);
            request.setBody(geofenceDataJSON.toString());
            Log.d(getClass().getName(), "sendEventToServer: " + url + "::" + request.getBody());

            processNetworkRequestAsync(request);
        }
    }

    /**
     * Will process the network request to the server in asynchronous mode.
     *
     * @param request Network request to process;
     */
    @Background
    void processNetworkRequestAsync(CFHttpRequest request)
    {
        try {
            //send request and get the result
            CFHttpResult result = mNetworkClient.sendRequest(request, false);
            Log.d(getClass().getName(), "Result: " + result.getResultBody().toString());
        } catch (Exception e) {
            //handle error
            Log.e(getClass().getName(), "Error while processing asynchronous network operation", e);
        }
    }
}
