/*
 * Creates a new Persistence bound to the given context on each getInstance_ call; rebind swaps the
 * context later.
 */
package at.dalmetix.runtime;

import android.content.Context;

public final class Persistence_
    extends Persistence
{

    private Context context_;

    private Persistence_(Context context) {
        context_ = context;
        init_();
    }

    public static Persistence_ getInstance_(Context context) {
        return new Persistence_(context);
    }

    private void init_() {
        mContext = context_;
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
