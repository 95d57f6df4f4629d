/*
 * Jackson-mapped geofence made of a CFLocation centre plus an id and a radius, read from the JSON
 * fields id and radius, with unknown fields ignored.
 */
package at.dalmetix.runtime.location;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class CFGeofence extends CFLocation {
    @JsonProperty("id")
    private String mId;

    @JsonProperty("radius")
    private double mRadius;

    public CFGeofence() {
        //Default constructor needed for deserialization
    }

    public CFGeofence(double pLatitude, double pLongitude, String pId, double pRadius) {
        // Passes longitude first and latitude second to the CFLocation constructor, the reverse of
        // this constructor's own parameter order.
        super(pLongitude, pLatitude);
        mId = pId;
        mRadius = pRadius;
    }

    public String getId() {
        return mId;
    }

    public void setId(String pId) {
        mId = pId;
    }

    public double getRadius() {
        return mRadius;
    }

    public void setRadius(double pRadius) {
        mRadius = pRadius;
    }
}
