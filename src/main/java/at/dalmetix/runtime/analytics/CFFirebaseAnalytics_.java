/*
 * Subclass supplying CFFirebaseAnalytics instances: getInstance_ builds a new object on every call
 * and stores its context, rebind replaces that context, and init_ has no steps.
 */
package at.dalmetix.runtime.analytics;

import android.content.Context;

public final class CFFirebaseAnalytics_
        extends CFFirebaseAnalytics {

    private Context context_;

    private CFFirebaseAnalytics_(Context context) {
        this.context_ = context;
        init_();
    }

    public static CFFirebaseAnalytics_ getInstance_(Context context) {
        return new CFFirebaseAnalytics_(context);
    }

    private void init_() {
    }

    public void rebind(Context context) {
        this.context_ = context;
        init_();
    }

}
