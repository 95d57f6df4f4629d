/*
 * Creates a DefaultNavigation bound to the given context on every getInstance_ call, not a shared
 * one; rebind points an existing instance at another context.
 */
package at.dalmetix.runtime;

import android.content.Context;

public final class DefaultNavigation_
    extends DefaultNavigation
{

    private Context context_;

    private DefaultNavigation_(Context context) {
        context_ = context;
        init_();
    }

    public static DefaultNavigation_ getInstance_(Context context) {
        return new DefaultNavigation_(context);
    }

    private void init_() {
        mContext = context_;
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
