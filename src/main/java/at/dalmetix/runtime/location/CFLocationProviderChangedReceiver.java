/*
 * Forwards every broadcast it receives to the injected CFLocationFencer, calling
 * onLocationSettingsChanged whatever the intent's action or extras are.
 */
package at.dalmetix.runtime.location;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EReceiver;

/**
 * Tells the {@link CFLocationFencer} when the location settings change.
 */
@EReceiver
public class CFLocationProviderChangedReceiver extends BroadcastReceiver {
    @Bean
    CFLocationFencer mLocationFencer;

    @Override
    public void onReceive(Context context, Intent intent) {
        mLocationFencer.onLocationSettingsChanged();
    }
}
