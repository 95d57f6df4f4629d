/*
 * Creates the one DataPool for the process on the first getInstance_ call, keeping the application
 * context; later calls return the same object. init_ has nothing to inject.
 */
package at.dalmetix.runtime;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class DataPool_
    extends DataPool
{

    private Context context_;
    private static DataPool_ instance_;

    private DataPool_(Context context) {
        context_ = context;
    }

    private void init_() {
    }

    /**
     * The Application class scope will be singleton
     */
    public static DataPool_ getInstance_(Context context) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new DataPool_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

}
