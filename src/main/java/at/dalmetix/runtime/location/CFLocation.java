/*
 * Holds a latitude/longitude pair that Jackson fills from the JSON keys "latitude" and
 * "longitude", or that code builds directly; it has only getters, so nothing changes it
 * afterwards.
 */
package at.dalmetix.runtime.location;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class CFLocation {
    @JsonProperty("latitude")
    private double mLatitude;

    @JsonProperty("longitude")
    private double mLongitude;

    public CFLocation() {
        //Default constructor needed for deserialization
    }

    /**
     * Longitude comes first here, so passing (latitude, longitude) swaps the two axes without any
     * error.
     */
    public CFLocation(double pLongitude, double pLatitude) {
        mLongitude = pLongitude;
        mLatitude = pLatitude;
    }

    public double getLatitude() {
        return mLatitude;
    }

    public double getLongitude() {
        return mLongitude;
    }
}
