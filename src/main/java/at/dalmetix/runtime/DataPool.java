/*
 * Keeps values in one synchronized map for the whole process; each typed getter reads through get,
 * which returns a default for a missing or null value.
 */
package at.dalmetix.runtime;

import at.dalmetix.runtime.interfaces.IStorage;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.androidannotations.annotations.EBean;

/**
 * Storage in memory, one for the whole app: its values are shared by all pages until the process ends.
 */
@EBean(scope = EBean.Scope.Singleton)
public class DataPool implements IStorage {

    private final Map<String, Object> mValues = Collections.synchronizedMap(new HashMap<String, Object>());

    @Override
    public <T> void setValue(String pKey, T pValue) {
        mValues.put(pKey, pValue);
    }

    @SuppressWarnings("unchecked")
    private <T> T get(String pKey, T pDefault) {
        Object value = mValues.get(pKey);
        // The cast is unchecked, so a value of another type fails only where the caller uses it:
        // getInt on a stored String throws ClassCastException.
        return value == null ? pDefault : (T) value;
    }

    @Override
    public boolean getBoolean(String pKey) {
        return get(pKey, false);
    }

    @Override
    public int getInt(String pKey) {
        return get(pKey, 0);
    }

    @Override
    public float getFloat(String pKey) {
        return get(pKey, 0f);
    }

    @Override
    public long getLong(String pKey) {
        return get(pKey, 0L);
    }

    @Override
    public String getString(String pKey) {
        return get(pKey, null);
    }

    @Override
    public <T> T getObject(String pKey) {
        return get(pKey, null);
    }

    @Override
    public boolean valueExists(String pKey) {
        // True for a key stored with null, even though the getters then return their defaults.
        return mValues.containsKey(pKey);
    }
}
