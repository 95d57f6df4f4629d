/*
 * Each getInstance_ call builds a new client holding the given context. rebind swaps that context,
 * and init_ has nothing to inject, so the base class never receives it.
 */
package at.dalmetix.runtime.network;

import android.content.Context;

public final class CFNetworkClient_
    extends CFNetworkClient
{

    private Context context_;

    private CFNetworkClient_(Context context) {
        context_ = context;
        init_();
    }

    public static CFNetworkClient_ getInstance_(Context context) {
        return new CFNetworkClient_(context);
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

    private void init_() {
    }

}
