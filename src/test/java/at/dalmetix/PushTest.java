/*
 * Tests how a push message travels from FCM into the app. receive() gives the messaging service
 * one message with title and body data, outside of Firebase, and lets queued work run. The tests
 * check three results: a notification carrying those texts whose tap starts the splash screen, a
 * script handing the message to the page that is showing, and name-based observers that the page
 * adds and removes.
 */
package at.dalmetix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.support.v4.app.Fragment;

import at.dalmetix.gui.fcm.FCMIntentService;
import at.dalmetix.gui.splash.SplashActivity_;

import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class PushTest extends AppTestBase {

    private static void receive() {
        // Service built by Robolectric and fed the message directly; only the data entries title
        // and body are read by the assertions.
        Robolectric.setupService(FCMIntentService.class).onMessageReceived(new RemoteMessage.Builder("shop@fcm.googleapis.com")
                .addData("title", "Sale").addData("body", "Half price today").build());
        // Lets work the service queued run before the tests look at notifications or scripts.
        idle();
    }

    @Test
    public void messageIsPostedAsANotificationThatOpensTheApp() throws Exception {
        receive();
        // The first notification posted.
        Notification notification = shadowOf(context.getSystemService(NotificationManager.class)).getAllNotifications().get(0);
        assertEquals("Sale", shadowOf(notification).getContentTitle().toString());
        assertEquals("Half price today", shadowOf(notification).getContentText().toString());
        // Sending the content intent stands in for a tap; the application then records which
        // activity was started.
        notification.contentIntent.send();
        assertEquals(SplashActivity_.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void messageReachesTheShownPage() throws Exception {
        // The page is opened before the message arrives, so it is the page that is showing when
        // the message comes in.
        Fragment main = htmlPage(openPage("main"));
        receive();
        String script = lastScript(main);
        String prefix = "javascript:onPushMessageReceived(";
        assertTrue(script, script.startsWith(prefix));
        // Strips the call prefix and the trailing two characters ");", leaving just the JSON
        // object argument.
        JSONObject data = new JSONObject(script.substring(prefix.length(), script.length() - 2));
        assertEquals("Sale", data.getString("title"));
        assertEquals("Half price today", data.getString("body"));
    }

    @Test
    public void removingAnObserverSilencesOnlyItsName() throws Exception {
        Fragment main = htmlPage(openPage("main"));
        // Observers for cart and login with callback ids 1 and 2.
        js(main, "CFNotification_", "addObserverForName", "cart", 1);
        js(main, "CFNotification_", "addObserverForName", "login", 2);
        js(main, "CFNotification_", "removeObserverForName", "cart");
        js(main, "CFNotification_", "postNotificationWithName", "login");
        // Posting login answers callback 2 with empty arguments.
        assertEquals("javascript:NativeBridge.resultForCallback(2, []);", lastScript(main));
        js(main, "CFNotification_", "postNotificationWithName", "cart");
        // Posting cart after its removal writes no new script, so the last one is still callback
        // 2's.
        assertEquals("javascript:NativeBridge.resultForCallback(2, []);", lastScript(main));

        // Adding cart again with id 3 makes it answer once more.
        js(main, "CFNotification_", "addObserverForName", "cart", 3);
        js(main, "CFNotification_", "postNotificationWithName", "cart");
        assertEquals("javascript:NativeBridge.resultForCallback(3, []);", lastScript(main));
    }
}
