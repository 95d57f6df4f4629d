/*
 * Reads the Settings.Secure ANDROID_ID value through the content resolver of the injected context.
 */
package at.dalmetix.runtime.identity;

import android.content.Context;
import android.provider.Settings;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

@EBean
public class CFIdentity {
    @RootContext
    Context mContext;

    public String getAdvertisingIdentifier() {
        return Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
