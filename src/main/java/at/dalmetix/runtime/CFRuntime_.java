/*
 * Creates the one CFRuntime for the process on the first getInstance_ call, bound to the
 * application context, and injects the fragment factory and context; later calls return that
 * object and ignore their argument.
 */
package at.dalmetix.runtime;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class CFRuntime_
    extends CFRuntime
{

    private Context context_;
    private static CFRuntime_ instance_;

    private CFRuntime_(Context context) {
        context_ = context;
    }

    private void init_() {
        mFragmentFactory = CFFragmentFactory_.getInstance_(context_);
        mContext = context_;
    }

    /**
     * The Application class scope will be singleton
     */
    public static CFRuntime_ getInstance_(Context context) {
        if (instance_ == null) {
            // The caller's view-change notifier is set aside while building, so the new bean does
            // not register with it.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new CFRuntime_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

}
