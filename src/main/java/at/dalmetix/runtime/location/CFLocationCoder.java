/*
 * Converts locations and geofences to org.json objects and parses geofences back, using Jackson in
 * both directions. Each converter writes the bean to a JSON string with a new ObjectMapper and
 * wraps that string in a JSONObject or JSONArray. Locations are first reduced to CFLocation, which
 * holds only longitude and latitude. Failures are logged and returned as null instead of being
 * thrown.
 */
package at.dalmetix.runtime.location;

import android.location.Location;
import android.util.Log;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CFLocationCoder
{
    public static JSONObject fromLocation(Location location)
    {
        return toJSON(toCFLocation(location));
    }
    public static JSONArray fromLocations(ArrayList<Location> locationList)
    {
        ArrayList<CFLocation> outList = new ArrayList<CFLocation>();

        for (Location l : locationList) {
            outList.add(toCFLocation(l));
        }
        return toJSON(outList);
    }
    private static CFLocation toCFLocation(Location location)
    {
        // A null location becomes longitude 0 and latitude 0 instead of failing, so null entries
        // in fromLocations are encoded as that point.
        double longitude = 0;
        double latitude = 0;
        if (location != null) {
            longitude = location.getLongitude();
            latitude = location.getLatitude();
        }

        return new CFLocation(longitude, latitude);
    }

    public static JSONObject toJSON(Object object)
    {
        ObjectMapper objectMapper = new ObjectMapper();
        JSONObject json = null;

        try {
            // Jackson writes the bean to a string, which JSONObject then parses; if either step
            // throws, json stays null and null is returned.
            json = new JSONObject(objectMapper.writeValueAsString(object));
            Log.d(CFLocationCoder.class.getName(), "Converted " + object.getClass().getName() + " to JSON: " + json);
        } catch (Exception e) {
            Log.e(CFLocationCoder.class.getName(), "Error converting " + object.getClass().getName() + " to JSON", e);
        }
        return json;
    }

    /**
     * Calls with a Collection argument resolve to this overload, because a collection serializes
     * to a JSON array rather than an object.
     */
    public static JSONArray toJSON(Collection<? extends Object> objects)
    {
        ObjectMapper objectMapper = new ObjectMapper();
        JSONArray json = null;

        try {
            json = new JSONArray(objectMapper.writeValueAsString(objects));
        } catch (Exception e) {
            Log.e(CFLocationCoder.class.getName(), "Error converting " + objects.getClass().getName() + " to JSON", e);
        }

        return json;
    }

    public static JSONObject fromCFGeofence(CFGeofence geofence)
    {
        return toJSON(geofence);
    }
    public static JSONArray fromCFGeofences(Collection<CFGeofence> geofences)
    {
        return toJSON(geofences);
    }

    public static CFGeofence getCFGeofenceFromJSON(String jsonString)
    {
        ObjectMapper objectMapper = new ObjectMapper();
        try {
            // Jackson fails by default on unknown fields, and that failure ends in the null result
            // below.
            return objectMapper.readValue(jsonString, CFGeofence.class);

        } catch (JsonParseException e) {
            Log.e(CFLocationCoder.class.getName(), "Error converting " + CFGeofence.class.getName() + " from JSON", e);
        } catch (IOException e) {
            Log.e(CFLocationCoder.class.getName(), "Error converting " + CFGeofence.class.getName() + " from JSON", e);
        }
        // A null return is the only sign of a parse failure to the caller.
        return null;
    }
    public static ArrayList<CFGeofence> getCFGefonecesFromJSON(String jsonString)
    {
        ObjectMapper objectMapper = new ObjectMapper();
        try {
            // The TypeReference keeps the element type, so entries become CFGeofence objects
            // rather than maps. The cast relies on Jackson building an ArrayList for a List
            // target.
            return (ArrayList<CFGeofence>) objectMapper.readValue(jsonString, new TypeReference<List<CFGeofence>>() {});

        } catch (JsonParseException e) {
            Log.e(CFLocationCoder.class.getName(), "Error converting " + CFGeofence.class.getName() + " from JSON", e);
        } catch (IOException e) {
            Log.e(CFLocationCoder.class.getName(), "Error converting " + CFGeofence.class.getName() + " from JSON", e);
        }
        return null;
    }
}
