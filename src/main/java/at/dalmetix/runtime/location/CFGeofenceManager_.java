/*
 * Supplies CFGeofenceManager's context and runs its init. getInstance_ returns a new manager on
 * every call. rebind swaps the context and reruns init, which creates a fresh GoogleApiClient but
 * keeps the fence map.
 */
package at.dalmetix.runtime.location;

import android.content.Context;

public final class CFGeofenceManager_
    extends CFGeofenceManager
{

    private Context context_;

    private CFGeofenceManager_(Context context) {
        context_ = context;
        init_();
    }

    public static CFGeofenceManager_ getInstance_(Context context) {
        return new CFGeofenceManager_(context);
    }

    private void init_() {
        mContext = context_;
        init();
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
