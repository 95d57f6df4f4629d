/*
 * Declares a single stored string preference named recentList, activity-scoped.
 */
package at.dalmetix.gui.appdownload;

import org.androidannotations.annotations.sharedpreferences.SharedPref;

@SharedPref(SharedPref.Scope.ACTIVITY)
public interface RecentList {
    String recentList();
}
