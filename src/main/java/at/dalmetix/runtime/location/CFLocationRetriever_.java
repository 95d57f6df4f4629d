/*
 * Subclass of CFLocationRetriever that creates a new instance on every getInstance_ call, sets its
 * context and runs init, which builds a new tracking location manager.
 */
package at.dalmetix.runtime.location;

import android.content.Context;

public final class CFLocationRetriever_
        extends CFLocationRetriever
{
    private Context context_;

    private CFLocationRetriever_(Context context)
    {
        context_ = context;
        init_();
    }

    public static CFLocationRetriever_ getInstance_(Context context)
    {
        return new CFLocationRetriever_(context);
    }

    private void init_()
    {
        mContext = context_;
        init();
    }

    /**
     * Rebinding replaces the context and reruns init, so a new location manager replaces the old
     * one. Callbacks already queued stay in the list.
     */
    public void rebind(Context context)
    {
        context_ = context;
        init_();
    }
}
