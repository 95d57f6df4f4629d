/*
 * Supplies CFIdentity's context. Each getInstance_ call creates a new instance, and rebind swaps
 * the context later by rerunning init_, which copies context_ into mContext.
 */
package at.dalmetix.runtime.identity;

import android.content.Context;

public final class CFIdentity_
    extends CFIdentity
{

    private Context context_;

    private CFIdentity_(Context context) {
        context_ = context;
        init_();
    }

    public static CFIdentity_ getInstance_(Context context) {
        return new CFIdentity_(context);
    }

    private void init_() {
        mContext = context_;
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
