/*
 * Lazily creates one process-wide RecentListHelper bound to the application context and gives it
 * its preference store.
 */
package at.dalmetix.gui.appdownload;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class RecentListHelper_
        extends RecentListHelper
{

    private static RecentListHelper_ instance_;
    private Context context_;

    private RecentListHelper_(Context context) {
        context_ = context;
    }

    public static RecentListHelper_ getInstance_(Context context) {
        if (instance_ == null) {
            // A null notifier is installed while building so that nothing registers on an
            // activity's notifier, and the application context keeps the instance from holding the
            // calling activity.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new RecentListHelper_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        mRecentList = new RecentList_(context_);
    }
}
