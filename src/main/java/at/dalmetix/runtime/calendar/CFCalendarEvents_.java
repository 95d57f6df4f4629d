/*
 * Subclass supplying CFCalendarEvents instances: getInstance_ builds a new object per call, and
 * init_ copies the context into mContext before calling initHandler.
 */
package at.dalmetix.runtime.calendar;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;

@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
public final class CFCalendarEvents_
    extends CFCalendarEvents {

    private Context context_;

    private CFCalendarEvents_(Context context) {
        this.context_ = context;
        init_();
    }

    public static CFCalendarEvents_ getInstance_(Context context) {
        return new CFCalendarEvents_(context);
    }

    private void init_() {
        // Must precede initHandler, which reads mContext to get the content resolver.
        mContext = context_;
        initHandler();
    }

    /**
     * Swapping the context also builds a new async handler from the new context's content
     * resolver.
     */
    public void rebind(Context context) {
        this.context_ = context;
        init_();
    }

}
