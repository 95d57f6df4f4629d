/*
 * Static helpers put a string, array or object into a JSONArray at an index or into a JSONObject
 * under a key. Any JSONException is logged rather than thrown, and the same container is returned
 * so calls can be chained.
 */
package at.dalmetix.runtime.utils;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class JSONUtils {

    private static final String TAG = JSONUtils.class.getName();

    private JSONUtils() {
    }

    /**
     * JSONArray.put with an index past the current end pads the gap with nulls, e.g. index 3 on an
     * empty array gives [null,null,null,data].
     */
    public static JSONArray StringToArray(JSONArray jsonArray, int index, String data) {

        try {
            jsonArray.put(index, data);
        } catch (JSONException e) {
            // After logging, the caller gets the container back and has no signal that the put
            // failed.
            Log.e(TAG, e.toString());
        }

        return jsonArray;
    }

    /**
     * Overwrites any value already stored under key, and JSONObject.put with a null value removes
     * the key.
     */
    public static JSONObject StringToObject(JSONObject jsonObject, String key, String data) {
        try {
            jsonObject.put(key, data);
        } catch (JSONException e) {
            Log.e(TAG, e.toString());
        }

        return jsonObject;
    }

    public static JSONObject ArrayToObject(JSONObject jsonObject, String key, JSONArray data) {
        try {
            jsonObject.put(key, data);
        } catch (JSONException e) {
            Log.e(TAG, e.toString());
        }

        return jsonObject;
    }

    public static JSONArray ArrayToArray(JSONArray jsonArray, int index, JSONArray data) {

        try {
            jsonArray.put(index, data);
        } catch (JSONException e) {
            Log.e(TAG, e.toString());
        }

        return jsonArray;
    }

    public static JSONObject ObjectToObject(JSONObject jsonObject, String key, JSONObject data) {
        try {
            jsonObject.put(key, data);
        } catch (JSONException e) {
            Log.e(TAG, e.toString());
        }

        return jsonObject;
    }

    public static JSONArray ObjectToArray(JSONArray jsonArray, int index, JSONObject data) {

        try {
            jsonArray.put(index, data);
        } catch (JSONException e) {
            Log.e(TAG, e.toString());
        }

        return jsonArray;
    }
}
