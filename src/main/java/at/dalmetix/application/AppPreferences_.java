/*
 * Typed access to the app's default SharedPreferences: each reader method returns a field bound to
 * a fixed key and a default value, and edit() returns a chained editor whose methods use the same
 * keys. Reader and editor key strings must stay identical, or values written through one will not
 * be seen by the other.
 */
package at.dalmetix.application;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.androidannotations.api.sharedpreferences.EditorHelper;
import org.androidannotations.api.sharedpreferences.IntPrefEditorField;
import org.androidannotations.api.sharedpreferences.IntPrefField;
import org.androidannotations.api.sharedpreferences.SharedPreferencesHelper;
import org.androidannotations.api.sharedpreferences.StringPrefEditorField;
import org.androidannotations.api.sharedpreferences.StringPrefField;

public final class AppPreferences_
    extends SharedPreferencesHelper
{

    public AppPreferences_(Context context_) {
        // Uses the process-wide default preferences file, so these keys share one namespace with
        // any other code that uses the PreferenceManager defaults.
        super(PreferenceManager.getDefaultSharedPreferences(context_));
    }

    public static final class AppPreferencesEditor_
        extends EditorHelper<AppPreferencesEditor_>
    {


        AppPreferencesEditor_(SharedPreferences preferences) {
            super(preferences);
        }

        public StringPrefEditorField<AppPreferencesEditor_> pushToken() {
            return stringField("pushToken");
        }

        public IntPrefEditorField<AppPreferencesEditor_> appVersion() {
            return intField("appVersion");
        }

        public StringPrefEditorField<AppPreferencesEditor_> monitoredRegions() {
            return stringField("monitoredRegions");
        }

        public StringPrefEditorField<AppPreferencesEditor_> fencingUrl() {
            return stringField("fencingUrl");
        }

        public IntPrefEditorField<AppPreferencesEditor_> badgeCount() {
            return intField("badgeCount");
        }

        public StringPrefEditorField<AppPreferencesEditor_> payPalClientId() {
            return stringField("payPalClientId");
        }

    }

    /**
     * A new editor is built on each call over the same SharedPreferences; its field setters return
     * the editor, so several puts can be chained before the change is applied.
     */
    public AppPreferencesEditor_ edit() {
        return new AppPreferencesEditor_(getSharedPreferences());
    }

    /**
     * The empty-string default lets a missing token be tested with TextUtils.isEmpty, as
     * CFApplication does, instead of with a null check.
     */
    public StringPrefField pushToken() {
        return stringField("pushToken", "");
    }

    /**
     * Integer.MIN_VALUE marks a version that was never stored; it cannot equal a real versionCode,
     * so getRegistrationId in CFApplication treats the cached token as stale.
     */
    public IntPrefField appVersion() {
        return intField("appVersion", Integer.MIN_VALUE);
    }

    public StringPrefField monitoredRegions() {
        return stringField("monitoredRegions", "");
    }

    public StringPrefField fencingUrl() {
        return stringField("fencingUrl", "");
    }

    /**
     * Reads 0 when no badge count has been stored.
     */
    public IntPrefField badgeCount() {
        return intField("badgeCount", 0);
    }

    public StringPrefField payPalClientId() {
        return stringField("payPalClientId", "");
    }

}
