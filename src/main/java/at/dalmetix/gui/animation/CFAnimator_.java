/*
 * Generated subclass that binds CFAnimator beans to a Context; getInstance_ always builds a new
 * instance, and rebind replaces the stored context.
 */
package at.dalmetix.gui.animation;

import android.content.Context;

public final class CFAnimator_
    extends CFAnimator
{
    private Context context_;

    private CFAnimator_(Context context) {
        context_ = context;
        init_();
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

    private void init_() {
    }

    public static CFAnimator_ getInstance_(Context context) {
        return new CFAnimator_(context);
    }

}
