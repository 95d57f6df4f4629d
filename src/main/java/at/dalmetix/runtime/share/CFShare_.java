/*
 * Copies a Context into the inherited CFShare field mContext; each getInstance_ call returns a new
 * object, and rebind swaps the context by rerunning that copy.
 */
package at.dalmetix.runtime.share;

import android.content.Context;

public final class CFShare_
        extends CFShare {

    private Context context_;

    private CFShare_(Context context) {
        context_ = context;
        init_();
    }

    public static CFShare_ getInstance_(Context context) {
        return new CFShare_(context);
    }

    private void init_() {
        mContext = context_;
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }
}
