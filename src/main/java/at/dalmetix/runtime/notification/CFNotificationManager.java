/*
 * Lets code observe named notifications by integer callback id and post them within the app
 * through LocalBroadcastManager. One shared receiver is registered with a filter for each observed
 * name, and on a matching broadcast it calls the single CFNotificationCallback once per stored id.
 * init must run before any observer is added, and the callback must be set before a broadcast for
 * an observed name arrives.
 */
package at.dalmetix.runtime.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

@EBean
public class CFNotificationManager {

	@RootContext
	Context mContext;
	
	/**
	 * Ids are kept in the order they were added, duplicates included, so an id added twice for a
	 * name is called twice.
	 */
	private HashMap<String,ArrayList<Integer>> mCallbackIds;
	
	public interface CFNotificationCallback {
		public void onReceive(String notificationName, int callbackId);
	}

	private CFNotificationCallback mNotificationCallback;

	private final BroadcastReceiver mNotificationReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String intentName = intent.getAction();
			
			// For "login" with ids [3, 7], the callback runs onReceive("login", 3) and then
			// onReceive("login", 7).
			ArrayList<Integer> callbackIds = mCallbackIds.get(intentName);
			for (int id : callbackIds) {
				mNotificationCallback.onReceive(intentName, id);
			}
		}
	};
	
	@AfterInject
	void init() {
		mCallbackIds = new HashMap<String, ArrayList<Integer>>();
	}

	public void addObserverForName(String name, int callbackId) {
		
		// Only the first id for a name registers the receiver with that name's filter; later ids
		// just join the list.
		if (!mCallbackIds.containsKey(name)) {
			mCallbackIds.put(name, new ArrayList<Integer>());
			LocalBroadcastManager.getInstance(mContext).registerReceiver(mNotificationReceiver, new IntentFilter(name));
		}
		mCallbackIds.get(name).add(callbackId);
	}
	
	/**
	 * Drops every id for the name at once; a single id cannot be removed on its own.
	 */
	public void removeObserverForName(String name) {
		mCallbackIds.remove(name);
		LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mNotificationReceiver);
		// the receiver is registered once per name: the other names get it back
		for (String other : mCallbackIds.keySet()) {
			LocalBroadcastManager.getInstance(mContext).registerReceiver(mNotificationReceiver, new IntentFilter(other));
		}
	}

	/**
	 * The intent's action is the name and it carries no extras; LocalBroadcastManager delivers it
	 * asynchronously on the main thread, and only to receivers in this process.
	 */
	public void postNotificationWithName(String name) {
		Intent intent = new Intent(name);
		LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
	}
	
	public void setNotificationCallback(CFNotificationCallback callback) {
		mNotificationCallback = callback;
	}
	
	public void removeAllObservers() {
		// The loop iterates over a copy because removeObserverForName removes entries from
		// mCallbackIds, which would otherwise throw ConcurrentModificationException.
		for (Map.Entry<String, ArrayList<Integer>> entry : new HashMap<>(mCallbackIds).entrySet()) {
			 this.removeObserverForName(entry.getKey());
			 Log.d(getClass().getName(), "removed observer for name: " + entry.getKey());
		}
	}
}
