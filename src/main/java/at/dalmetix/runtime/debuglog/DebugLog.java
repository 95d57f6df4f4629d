/*
 * Holds one debug message with its level and the moment it was created, and renders it as an
 * HTML-style string. Levels 1 to 5 each wrap the message in a font tag with a color of its own,
 * and any other level gives plain text. The timestamp is fixed at construction, but its setter can
 * replace it.
 */
package at.dalmetix.runtime.debuglog;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Model-Class for the debug log.
 */
public class DebugLog  {

	private String timeOfDebug="";
	private String message;
	private int debugLevel;

	public DebugLog(String message,int debugLevel){
		// Stamped once from the current clock as year, month and day, then hours, minutes, seconds
		// and milliseconds. setTimeOfDebug can overwrite it, and toString shows whatever is
		// stored.
		this.timeOfDebug=new SimpleDateFormat("yyyyMMdd HH:mm:ss.SSS").format(new Date());
		this.message=message;	
		this.debugLevel=debugLevel;

	}

	public String getTimeOfDebug() {
		return timeOfDebug;
	}


	public void setTimeOfDebug(String timeOfDebug) {
		this.timeOfDebug = timeOfDebug;
	}


	public String getMessage() {
		return message;
	}


	public void setMessage(String message) {
		this.message = message;
	}


	public int getDebugLevel() {
		return debugLevel;
	}


	public void setDebugLevel(int debugLevel) {
		this.debugLevel = debugLevel;
	}


    @Override
	public String toString() {

		// Levels outside 1 to 5, such as 0 or 7, fall through to the last branch and get no font
		// tag.
		if (debugLevel==1){	
			return this.timeOfDebug + ": <font color=#000000>"+this.message+"</font>";
		}else if (debugLevel==2){
			return this.timeOfDebug + ": <font color=#FF0000>"+this.message+"</font>";
		}else if (debugLevel==3){
			return this.timeOfDebug + ": <font color=#FFAA00>"+this.message+"</font>";
		}else if (debugLevel==4){
			return this.timeOfDebug + ": <font color=#00AA00>"+this.message+"</font>";
		}else if (debugLevel==5){
			return this.timeOfDebug + ": <font color=#0000FF>"+this.message+"</font>";
		}else{
			return this.timeOfDebug + ": "+this.message;
		}

	}
	
	public String toStringWithoutTimes() {
		if(debugLevel==1){
			return "<font color=#000000>"+this.message+"</font>";
		}else if (debugLevel==2){
			return "<font color=#FF0000>"+this.message+"</font>";
		}else if (debugLevel==3){
			return "<font color=#FFAA00>"+this.message+"</font>";
		}else if (debugLevel==4){
			return "<font color=#00AA00>"+this.message+"</font>";
		}else if (debugLevel==5){
			return"<font color=#0000FF>"+this.message+"</font>";
		}else{
			return this.message;
		}
	}
}
