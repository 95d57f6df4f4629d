/*
 * Each getInstance_ call builds a new instance. init_ copies the context into mContext and runs
 * init, which derives the resolver and account manager from it, and rebind repeats this for a new
 * context.
 */
package at.dalmetix.runtime.privacy;

import android.content.Context;

public final class CFPrivacy_
    extends CFPrivacy
{

    private Context context_;

    private CFPrivacy_(Context context) {
        context_ = context;
        init_();
    }

    public static CFPrivacy_ getInstance_(Context context) {
        return new CFPrivacy_(context);
    }

    private void init_() {
        mContext = context_;
        init();
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
