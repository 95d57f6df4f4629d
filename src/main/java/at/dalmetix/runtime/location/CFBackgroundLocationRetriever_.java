/*
 * Holds the process-wide CFBackgroundLocationRetriever and gives its @Background method a worker
 * thread. getInstance_ builds the single instance on first use, injects the network client and the
 * context, and then runs init. processNetworkRequestAsync queues the superclass body on
 * BackgroundExecutor.
 */
package at.dalmetix.runtime.location;

import android.content.Context;

import at.dalmetix.runtime.network.CFHttpRequest;
import at.dalmetix.runtime.network.CFNetworkClient_;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class CFBackgroundLocationRetriever_
    extends CFBackgroundLocationRetriever
{

    private static CFBackgroundLocationRetriever_ instance_;
    private Context context_;

    private CFBackgroundLocationRetriever_(Context context) {
        context_ = context;
    }

    public static CFBackgroundLocationRetriever_ getInstance_(Context context) {
        // The instance is created once, from the application context, so the shared object does
        // not keep alive the component that first asked for it.
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new CFBackgroundLocationRetriever_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        mNetworkClient = CFNetworkClient_.getInstance_(context_);
        mContext = context_;
        init();
    }

    @Override
    void processNetworkRequestAsync(final CFHttpRequest pRequest) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    CFBackgroundLocationRetriever_.super.processNetworkRequestAsync(pRequest);
                } catch (Throwable e) {
                    // Anything thrown on the worker thread, errors included, goes to the default
                    // uncaught-exception handler.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

}
