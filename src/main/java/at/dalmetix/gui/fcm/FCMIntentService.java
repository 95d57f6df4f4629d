package at.dalmetix.gui.fcm;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import at.dalmetix.gui.splash.SplashActivity_;
import at.dalmetix.gui.webview.WebViewFragment;
import at.cloudfacesapp.R;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONObject;

public class FCMIntentService extends FirebaseMessagingService{
    private static final String TAG = "MyFirebaseMsgService";

    // Used as the notification id, incremented per notification
    private static int count = 0;
    private NotificationManager mNotificationManager;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        //Handle FCM messages here.
        String message_body = remoteMessage.getData().get("body");
        String message_title = remoteMessage.getData().get("title");

        Log.d(TAG, "Notification body " + message_body);
        Log.d(TAG, "Notification title " + message_title);


        //TODO Call different notification handles per mode
        sendNotification(message_title, message_body);
        // hand the message on to the pages, which take the extra into their script as a JSON value
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(WebViewFragment.NOTIFICATION_MESSAGE_OPENED)
                .putExtra(WebViewFragment.NOTIFICATION_MESSAGE_OPENED_EXTRA, new JSONObject(remoteMessage.getData()).toString()));
    }

    @Override
    public void onNewToken(String token) {
        Log.d(TAG, "Refreshed token: " + token);

        // If you want to send messages to this application instance or
        // manage this apps subscriptions on the server side, send the
        // Instance ID token to your app server.
        sendRegistrationToServer(token);
    }


    private void scheduleJob() {
        Log.d(TAG, "scheduleJob");
    }

    private void handleNow() {
        Log.d(TAG, "handleNow");
        Log.d(TAG, "Short lived task is done.");
    }

    private void sendRegistrationToServer(String token) {
        //TODO Add a CFRuntime Handle and implement this
        Log.d(TAG, "sendRegistrationToServer");
    }

    private void sendNotification(String message_title, String message_body) {
        mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
                new Intent(this, SplashActivity_.class), 0);

        NotificationCompat.Builder mBuilder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            NotificationChannel mChannel = new NotificationChannel("ID", "Name", NotificationManager.IMPORTANCE_DEFAULT);

            mNotificationManager.createNotificationChannel(mChannel);

            mBuilder = new NotificationCompat.Builder(getApplicationContext(), mChannel.getId());

        } else {
            mBuilder = new NotificationCompat.Builder(this);
        }

        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        mBuilder.setSmallIcon(R.drawable.ic_launcher);
        mBuilder.setContentTitle(message_title);
        mBuilder.setContentText(message_body);
        mBuilder.setAutoCancel(true);
        mBuilder.setSound(soundUri);
        mBuilder.setContentIntent(contentIntent);


        Notification notification = mBuilder.build();
        notification.defaults |= Notification.DEFAULT_ALL;


        mNotificationManager.notify(count, notification);
        count++;
    }


}
