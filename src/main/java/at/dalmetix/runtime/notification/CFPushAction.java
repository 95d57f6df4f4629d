/*
 * Holds a push action's type and tag for Jackson, bound to the JSON keys "type" and "myTag".
 * Unknown keys are ignored, and the empty constructor lets Jackson create the object before
 * setting its fields.
 */
package at.dalmetix.runtime.notification;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown=true)
public class CFPushAction {
	
	@JsonProperty("type")
	private String mType;
	
	@JsonProperty("myTag")
	private String mMyTag;
	
	public CFPushAction() {}
	
	public CFPushAction(String type, String myTag) {
		mType = type;
		mMyTag = myTag;
	}
	
	public String getType() {
		return mType;
	}
	
	public void setType(String type) {
		mType = type;
	}
	
	public String getMyTag() {
		return mMyTag;
	}
	
	public void setMyTag(String myTag) {
		mMyTag = myTag;
	}
}
