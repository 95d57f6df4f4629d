/*
 * Key-value storage contract. setValue stores a value of any type and may throw StorageException,
 * typed getters read primitives and strings back, getObject returns a generic value and may also
 * throw, and valueExists tests a key.
 */
package at.dalmetix.runtime.interfaces;

import at.dalmetix.runtime.exceptions.StorageException;

public interface IStorage {
    <T> void          setValue (String pKey, T pValue) throws StorageException;

    boolean           getBoolean(String pKey);

    int               getInt(String pKey);

    float             getFloat(String pKey);

    long              getLong(String pKey);

    String            getString(String pKey);

    <T> T             getObject(String pKey) throws StorageException;

    boolean           valueExists(String pKey);
}
