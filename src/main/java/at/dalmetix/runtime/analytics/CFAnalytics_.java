/*
 * Subclass supplying CFAnalytics instances: getInstance_ builds a new object on every call, and
 * rebind replaces the stored context.
 */
package at.dalmetix.runtime.analytics;

import android.content.Context;

public final class CFAnalytics_
        extends CFAnalytics {

    private Context context_;

    private CFAnalytics_(Context context) {
        this.context_ = context;
        init_();
    }

    public static CFAnalytics_ getInstance_(Context context) {
        return new CFAnalytics_(context);
    }

    private void init_() {
    }

    public void rebind(Context context) {
        this.context_ = context;
        init_();
    }

}
