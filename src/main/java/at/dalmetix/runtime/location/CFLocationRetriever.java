package at.dalmetix.runtime.location;

import android.content.Context;
import android.location.Location;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

/**
 * Implements the logic for retrieving the current location.
 */
@EBean
public class CFLocationRetriever {

    final private List<CFLocationRetrieverCallback> mLocationRetrieverCallbacks = new ArrayList<CFLocationRetrieverCallback>();
    private CFLocationManager mLocationManager;

    @RootContext
    Context mContext;

    /**
     * Simple callback for the CFLocationRetriever queries.
     */
    public interface CFLocationRetrieverCallback {

        /**
         * Callback for location updates
         *
         * @param location The current location
         */
        public void onLocationUpdate(Location location);
    }

    /**
     * Default constructor of the CFLocationRetriever
     */
    public CFLocationRetriever() {
    }

    @AfterInject
    void init() {
        mLocationManager = new CFLocationManager(mContext, true) {
            @Override
            public void gpsFound(Location location) {
                CFLocationRetriever.this.mLocationManager.disconnect();

                for (Iterator<CFLocationRetrieverCallback> iterator = mLocationRetrieverCallbacks.iterator(); iterator.hasNext(); ) {
                    CFLocationRetrieverCallback callback = iterator.next();
                    callback.onLocationUpdate(location);
                }
                mLocationRetrieverCallbacks.clear();
            }

            @Override
            public void noGpsFound() {}//do nothing since we are permantly monitoring the location
        };

    }

    /**
     * Force the retriever to get the current Location from the Google service.
     * The location will be propagated to the CFLocationRetrieverCallback, which has to be passed in this method.
     */
    public void updateCurrentLocation(CFLocationRetrieverCallback callback) {
        mLocationRetrieverCallbacks.add(callback);
        mLocationManager.refresh();
    }
}
