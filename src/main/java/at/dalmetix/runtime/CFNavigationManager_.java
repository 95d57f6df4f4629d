/*
 * Supplies the single shared navigation manager. The first getInstance_ call creates it with the
 * application context rather than the caller's, so the singleton keeps no activity alive.
 */
package at.dalmetix.runtime;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class CFNavigationManager_
    extends CFNavigationManager
{

    private Context context_;
    private static CFNavigationManager_ instance_;

    private CFNavigationManager_(Context context) {
        context_ = context;
    }

    private void init_() {
    }

    /**
     * The Application class scope will be singleton
     */
    public static CFNavigationManager_ getInstance_(Context context) {
        if (instance_ == null) {
            // The current notifier is swapped out during construction and put back afterward.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new CFNavigationManager_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

}
