/*
 * Stores typed values in a private SharedPreferences file, fetched again on each call so a rebound
 * context takes effect. setValue picks the editor method by the value's runtime type; getters
 * return 0, false or null for missing keys.
 */
package at.dalmetix.runtime;

import android.content.Context;
import android.content.SharedPreferences;

import at.dalmetix.runtime.exceptions.StorageException;
import at.dalmetix.runtime.interfaces.IStorage;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

/**
 * Storage that outlives the app's process, kept in the shared preferences "CFPersistentStorage".
 */
@EBean
public class Persistence implements IStorage {

    @RootContext
    Context mContext;

    private SharedPreferences preferences() {
        return mContext.getSharedPreferences("CFPersistentStorage", Context.MODE_PRIVATE);
    }

    @Override
    public <T> void setValue(String pKey, T pValue) throws StorageException {
        SharedPreferences.Editor editor = preferences().edit();
        // Only Boolean, Integer, Float, Long, String and null are accepted: setValue(k, 5) goes to
        // putInt, while a Double throws StorageException before anything is written.
        if (pValue instanceof Boolean) {
            editor.putBoolean(pKey, (Boolean) pValue);
        } else if (pValue instanceof Integer) {
            editor.putInt(pKey, (Integer) pValue);
        } else if (pValue instanceof Float) {
            editor.putFloat(pKey, (Float) pValue);
        } else if (pValue instanceof Long) {
            editor.putLong(pKey, (Long) pValue);
        } else if (pValue == null || pValue instanceof String) {
            // Storing null through putString removes the key, so valueExists then returns false.
            editor.putString(pKey, (String) pValue);
        } else {
            throw new StorageException("Cannot store a " + pValue.getClass().getName());
        }
        // apply updates memory at once and writes to disk asynchronously, reporting no failure.
        editor.apply();
    }

    @Override
    public boolean getBoolean(String pKey) {
        return preferences().getBoolean(pKey, false);
    }

    @Override
    public int getInt(String pKey) {
        return preferences().getInt(pKey, 0);
    }

    @Override
    public float getFloat(String pKey) {
        return preferences().getFloat(pKey, 0);
    }

    @Override
    public long getLong(String pKey) {
        return preferences().getLong(pKey, 0);
    }

    @Override
    public String getString(String pKey) {
        return preferences().getString(pKey, null);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T getObject(String pKey) {
        // Returns whatever type was stored; a typed getter on a key holding another type throws
        // ClassCastException.
        return (T) preferences().getAll().get(pKey);
    }

    @Override
    public boolean valueExists(String pKey) {
        return preferences().contains(pKey);
    }
}
