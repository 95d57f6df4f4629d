/*
 * Collects location fixes from a CFLocationManager, queues them in memory, tells an optional
 * listener, and POSTs each fix on a background thread when a URL is set. startLocationUpdates
 * stores the URL and connects the manager, after which each fix flows through gpsFound. Callers
 * drain the queue with getQueuedLocations, and stopLocationUpdates disconnects and discards
 * whatever is left. The bean has singleton scope, so the queue, URL and listener are shared by all
 * of its users.
 */
package at.dalmetix.runtime.location;

import android.content.Context;
import android.location.Location;
import android.util.Log;

import at.dalmetix.runtime.network.CFHttpRequest;
import at.dalmetix.runtime.network.CFHttpResult;
import at.dalmetix.runtime.network.CFNetworkClient;

import java.util.ArrayList;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

@EBean(scope = EBean.Scope.Singleton)
public class CFBackgroundLocationRetriever {
    @RootContext
    Context mContext;

    @Bean
    CFNetworkClient mNetworkClient;

    private CFLocationManager mLocationManager;
    private CFBackgroundLocationRetrieverCallback mLocationRetrieverCallback;
    /**
     * Fixes gathered since the last drain; filled from the location manager's callback and emptied
     * by getQueuedLocations or stopLocationUpdates.
     */
    private ArrayList<Location> mLocationQueue;
    private String mUrl;

    @AfterInject
    void init() {
        mLocationQueue = new ArrayList<>();
        // Each fix is queued first, then passed to the listener if one is set, then uploaded only
        // when a non-empty URL was given; noGpsFound is ignored.
        mLocationManager = new CFLocationManager(mContext, true) {
            @Override
            public void gpsFound(Location location) {
                mLocationQueue.add(location);
                if (mLocationRetrieverCallback != null) {
                    mLocationRetrieverCallback.onLocationUpdate(location);
                }
                if (mUrl != null && !mUrl.isEmpty()) {
                    sendLocationToServer(location);
                }
            }

            @Override
            public void noGpsFound() {
            }
        };
    }

    public void setLocationRetrieverCallback(CFBackgroundLocationRetrieverCallback pLocationRetrieverCallback) {
        mLocationRetrieverCallback = pLocationRetrieverCallback;
    }

    /**
     * A null or empty URL still starts updates but turns uploading off, because gpsFound checks
     * mUrl on every fix.
     */
    public void startLocationUpdates(String pUrl) {
        mUrl = pUrl;
        mLocationManager.connect();
    }

    public void stopLocationUpdates() {
        mLocationManager.disconnect();
        mLocationQueue.clear();
    }

    public ArrayList<Location> getQueuedLocations() {
        // Copies the queue and then clears it, so each fix is returned by one call at most.
        ArrayList<Location> result = new ArrayList(mLocationQueue);
        mLocationQueue.clear();
        return result;
    }

    private void sendLocationToServer(Location pLocation) {
        CFHttpRequest request = new CFHttpRequest();
        request.setUrl(mUrl);
        request.setMethod("POST");
        // The body is the string form of whatever CFLocationCoder.fromLocation returns for this
        // fix.
        request.setBody(CFLocationCoder.fromLocation(pLocation).toString());

        Log.d(getClass().getName(), "sendEventToServer: " + mUrl + "::" + request.getBody());
        processNetworkRequestAsync(request);
    }

    /**
     * Runs off the caller's thread through the subclass override. Any Exception, including one
     * from a missing result body, is logged and swallowed, so a failed upload never propagates
     * back into gpsFound.
     */
    @Background
    void processNetworkRequestAsync(CFHttpRequest pRequest) {
        try {
            CFHttpResult result = mNetworkClient.sendRequest(pRequest, false);
            Log.d(getClass().getName(), "Result: " + result.getResultBody().toString());
        } catch (Exception error) {
            Log.e(getClass().getName(), "Error while processing asynchronous network operation", error);
        }
    }

    public interface CFBackgroundLocationRetrieverCallback {
        void onLocationUpdate(Location pLocation);
    }

}
