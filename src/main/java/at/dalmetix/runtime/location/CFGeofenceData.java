/*
 * Jackson-mapped pair of an event string and the CFGeofence it concerns, read from the JSON fields
 * event and fence. Unknown fields are ignored, and the no-argument constructor lets Jackson create
 * the object before setting its fields.
 */
package at.dalmetix.runtime.location;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class CFGeofenceData {
    @JsonProperty("event")
    private String mEvent;

    @JsonProperty("fence")
    private CFGeofence mFence;

    public CFGeofenceData() {
        //Default constructor needed for deserialization
    }

    public CFGeofenceData(String pEvent, CFGeofence pFence) {
        mEvent = pEvent;
        mFence = pFence;
    }

    public String getEvent() {
        return mEvent;
    }

    public void setEvent(String pEvent) {
        mEvent = pEvent;
    }

    public CFGeofence getFence() {
        return mFence;
    }

    public void setFence(CFGeofence pFence) {
        mFence = pFence;
    }
}
