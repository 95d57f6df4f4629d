/*
 * Application subclass that, at startup, forces a left-to-right layout, publishes itself as a
 * static instance, and sets up analytics, crash reporting and push registration. Push setup reads
 * the cached token through the generated preference helper and asks Firebase for a new token only
 * when the cached one is empty or was stored under a different app version. The new token arrives
 * asynchronously and is written back to the same preference. startGASession and stopGASession
 * forward activity start and stop to the analytics singleton when usesGA is set.
 */
package at.dalmetix.application;

import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import at.cloudfacesapp.R;

import com.crittercism.app.Crittercism;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.Locale;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EApplication;
import org.androidannotations.annotations.sharedpreferences.Pref;

/**
 * Application implementation for the DalmetixApp
 * 
 * 
 */
@EApplication
public class CFApplication extends Application {

	/**
	 * Static switches read at call time: usesGA gates tracker creation and session reporting, and
	 * usesFA gates initFA.
	 */
	public static boolean usesFA = true;
	public static boolean usesGA = true;
	
	@Pref
	AppPreferences_ appPreferences;
	
	private Tracker mTracker;

	/**
	 * Set in onCreate, so getInstance returns null until the application has been created.
	 */
	private static CFApplication mInstance;

	public static CFApplication getInstance() {
		return mInstance;
	}

	@Override
	public void onCreate() {
		// set layout direction programmatically to left to right
		Configuration config = getResources().getConfiguration();
		// Taking the direction from an English locale keeps layouts left to right even when the
		// device language is right to left; this runs before super.onCreate and before any of the
		// init calls.
		config.setLayoutDirection(new Locale("en"));
		getResources().updateConfiguration(config, getResources().getDisplayMetrics());
		super.onCreate();
		mInstance = this;
		initGA();
		initCrittercism();
		initGCM();
		initFA();
	}

	public Tracker getTracker() {
		return mTracker;
	}

	private void initGA() {
		// The null check keeps the first tracker if initGA runs again; getTracker returns null
		// when usesGA is false.
		if (usesGA && mTracker == null) {
			GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
			mTracker = analytics.newTracker(R.xml.app_tracker);
		}
	}
	
	private void initFA() {
		if (usesFA) {
		}
	}
	
	public void startGASession(Activity a) {
		if (usesGA) {
			GoogleAnalytics.getInstance(this).reportActivityStart(a);
		}
	}

	public void stopGASession(Activity a) {
		if (usesGA) {
			GoogleAnalytics.getInstance(this).reportActivityStop(a);
		}
	}
	
	public void initCrittercism() {
		// useCrittercism returns false here, so the key lookup and the init are skipped unless a
		// subclass overrides it.
		if (useCrittercism()) {
			String crittercismKey = getResources().getString(R.string.keys_crittercism);
			if (TextUtils.isEmpty(crittercismKey)) {
				System.out.println("!!! CrittercismKey not set !!!");
			} else {
				Crittercism.init(getApplicationContext(), crittercismKey);
			}
		}
	}
	
	public boolean useCrittercism() {
		return false;
	}
    
    public void initGCM() {
		// A boolean resource turns push on or off; when it is off, the stored token is overwritten
		// with null.
		if (getResources().getBoolean(R.bool.PushNotificationsAreActive)) {
	        if (checkPlayServices()) {
	        	String tokenFromPrefs = getRegistrationId();
	        	// A usable cached token (non-empty and stored for the current versionCode) skips
	        	// registration; otherwise a new token is requested.
	        	if (TextUtils.isEmpty(tokenFromPrefs)) {
	        		//Launch a background task to get regId to communicate
	        		registerGCMInBackground();
	        	}
	        }
    	} else {
    		appPreferences.pushToken().put(null);
    	}
    }
    
    /**
     * Checks whether the Google Play Services are available on the device.
     */
    private boolean checkPlayServices() {
		// Any result other than SUCCESS, including ones the user could resolve by updating Play
		// Services, counts as unavailable, and push registration is skipped.
		boolean isPlayServicesEnabled = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this) == ConnectionResult.SUCCESS; 
        return isPlayServicesEnabled;
    }
    
    /**
     * Get current push tokens from SharedPreferences if it has not been changed due to an app update .
     */
    private String getRegistrationId() {
        String registrationId = appPreferences.pushToken().get();
        if (TextUtils.isEmpty(registrationId)) {
            return null;
        }
        // in case of an app update we need to re register on gcm, even if the last token is loaded from preferences 
        int registeredVersion = appPreferences.appVersion().get();
        int currentVersion = getAppVersion();
        if (registeredVersion != currentVersion) {
            return null;
        }
        return registrationId;
    }

    /**
     * @return Application's version code from the {@code PackageManager}.
     */
    private int getAppVersion() {
        try {
            PackageInfo packageInfo = getPackageManager()
                    .getPackageInfo(getPackageName(), 0);
            // Looking up the app's own package is not expected to fail, so the checked exception
            // is rethrown unchecked instead of being handled.
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // should never happen
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    
    /**
     * Registers for push messages in background and stores the retrieved push token.
     */
    @Background
    void registerGCMInBackground() {
		// Enabling auto-init lets Firebase Messaging generate and refresh its token by itself.
		FirebaseMessaging.getInstance().setAutoInitEnabled(true);
		// The token arrives later in the listener. A failure is only logged and leaves the cached
		// value untouched, so initGCM requests a token again on a later start.
		FirebaseInstanceId.getInstance().getInstanceId()
				.addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
					@Override
					public void onComplete(@NonNull Task<InstanceIdResult> task) {
						if (!task.isSuccessful()) {
							Log.w("MyFirebaseMsgService", "getInstanceId failed", task.getException());
							return;
						}

						String token = task.getResult().getToken();

						Log.d("MyFirebaseMsgService", "TOKEN: "+token);
						appPreferences.pushToken().put(token);
					}
				});
    }
}
