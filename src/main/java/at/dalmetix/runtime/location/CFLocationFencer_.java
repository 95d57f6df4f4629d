/*
 * Subclass of CFLocationFencer that provides one shared instance, injects its dependencies and
 * runs its network call on a background thread. getInstance_ builds the instance once from the
 * application context. It fills the preference, network, geofence-manager and context fields, and
 * only then calls init, which depends on them.
 */
package at.dalmetix.runtime.location;

import android.content.Context;

import at.dalmetix.application.AppPreferences_;
import at.dalmetix.runtime.network.CFHttpRequest;
import at.dalmetix.runtime.network.CFNetworkClient_;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class CFLocationFencer_
        extends CFLocationFencer
{
    private Context context_;
    private static CFLocationFencer_ instance_;

    private CFLocationFencer_(Context context)
    {
        context_ = context;
    }

    public static CFLocationFencer_ getInstance_(Context context)
    {
        // Only the first call creates the instance; later calls return it and ignore their context
        // argument.
        if (instance_ == null) {
            // The current view-change notifier is set aside while the bean is built and is
            // restored right after.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            // The application context is stored rather than the caller's context, because the
            // single instance outlives any one component.
            instance_ = new CFLocationFencer_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_()
    {
        mAppPreferences = new AppPreferences_(context_);
        mNetworkClient = CFNetworkClient_.getInstance_(context_);
        mGeofenceManager = CFGeofenceManager_.getInstance_(context_);
        mContext = context_;
        // init runs last because it reads mAppPreferences and calls mGeofenceManager, which must
        // already be set.
        init();
    }

    @Override
    void processNetworkRequestAsync(final CFHttpRequest request)
    {
        // Overrides the @Background method so the request runs through BackgroundExecutor instead
        // of on the calling thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute()
            {
                try {
                    CFLocationFencer_.super.processNetworkRequestAsync(request);
                }
                catch (Throwable e) {
                    // Throwables that escape the superclass method are passed to the default
                    // uncaught-exception handler.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }
}
