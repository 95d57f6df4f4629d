package at.dalmetix.application;

import org.androidannotations.annotations.sharedpreferences.DefaultInt;
import org.androidannotations.annotations.sharedpreferences.SharedPref;

/**
 * Interface for persisting preferences across application start
 *
 */
@SharedPref(value=SharedPref.Scope.APPLICATION_DEFAULT)
public interface AppPreferences {

	// cached push token
	String pushToken();

	// last used app version
	@DefaultInt(Integer.MIN_VALUE)
	int appVersion();
	
	// comma separated list of all regions that were last registered for monitoring
	String monitoredRegions();
	
	String fencingUrl();
	
	// current badge count for app icon
	int badgeCount();
	
	String payPalClientId();
}
