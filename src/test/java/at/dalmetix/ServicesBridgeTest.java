/*
 * Tests three bridges by playing the outside party in each case. For Facebook and PayPal, the test
 * answers the SDK activity that the page starts with a result object built through reflection on
 * SDK classes. For SmartLink, a UDP socket on loopback plays the device, and system properties
 * point the linker at it. Each bridge's answer is checked as the script handed to the page.
 */
package at.dalmetix;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcelable;
import android.support.v4.app.Fragment;

import at.dalmetix.gui.navigation.NavigationActivity_;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.FacebookActivity;
import com.facebook.FacebookSdk;
import com.paypal.android.sdk.payments.PayPalPayment;
import com.paypal.android.sdk.payments.PaymentActivity;
import com.paypal.android.sdk.payments.PaymentConfirmation;
import com.paypal.android.sdk.payments.ProofOfPayment;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

/** The bridges to outside services: Facebook login, PayPal payments and SmartLink's Wi-Fi provisioning. */
public class ServicesBridgeTest extends AppTestBase {

    @Test
    public void facebookLoginHandsTheTokenToThePage() throws Exception {
        NavigationActivity_ activity = openPage("main");
        Fragment main = htmlPage(activity);
        // Asks for the email permission, with callback id 4.
        js(main, "CFFacebook_", "login", "email", 4);
        ShadowActivity.IntentForResult login = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(FacebookActivity.class.getName(), login.intent.getComponent().getClassName());

        // the SDK's login activity answers with its result for the request it was started with
        Parcelable request = login.intent.getBundleExtra("com.facebook.LoginFragment:Request").getParcelable("request");
        // A token for the SDK's own application id, user "42" and the email permission.
        AccessToken token = new AccessToken("EAAtoken", FacebookSdk.getApplicationId(), "42", Collections.singletonList("email"),
                null, AccessTokenSource.WEB_VIEW, null, null, null);
        // createTokenResult is not public, so it is reached by reflection and invoked as a static
        // method.
        Method tokenResult = Class.forName("com.facebook.login.LoginClient$Result")
                .getDeclaredMethod("createTokenResult", request.getClass(), AccessToken.class);
        tokenResult.setAccessible(true);
        shadowOf(activity).receiveResult(login.intent, Activity.RESULT_OK,
                new Intent().putExtra("com.facebook.LoginFragment:Result", (Parcelable) tokenResult.invoke(null, request, token)));
        idle();
        JSONObject result = callbackResult(lastScript(main), 4).getJSONObject(0);
        assertEquals("success", result.getString("status"));
        assertEquals("EAAtoken", result.getString("token"));

        js(main, "CFFacebook_", "isLoggedIn", 5);
        // After the login the bridge reports being logged in and returns the same token.
        assertEquals("javascript:NativeBridge.resultForCallback(5, [true]);", lastScript(main));
        js(main, "CFFacebook_", "getToken", 6);
        assertEquals("EAAtoken", callbackResult(lastScript(main), 6).getString(0));
    }

    @Test
    public void payPalPaysForThePagesItemsAndHandsBackTheConfirmation() throws Exception {
        NavigationActivity_ activity = openPage("main");
        Fragment main = htmlPage(activity);
        // Two pens at 1.50, so the subtotal is 3.00.
        JSONArray items = new JSONArray().put(new JSONObject().put("name", "Pen").put("quantity", 2).put("price", "1.50")
                .put("currency", "EUR").put("sku", "P-1"));
        // Shipping 4.00 and tax 0.60 are added to the subtotal.
        JSONObject details = new JSONObject().put("invoice", "INV-7").put("shipping", "4.00").put("tax", "0.60")
                .put("currency", "EUR").put("order_description", "Pens");
        js(main, "CFPayPal_", "singlePayment", items.toString(), details.toString(), 9);
        ShadowActivity.IntentForResult pay = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(PaymentActivity.class.getName(), pay.intent.getComponent().getClassName());
        // The payment is read back from the extra the payment activity was started with.
        PayPalPayment payment = pay.intent.getParcelableExtra("com.paypal.android.sdk.payment");
        JSONObject asked = payment.toJSONObject();
        // 3.00 + 4.00 + 0.60 = 7.60.
        assertEquals("7.60", asked.getString("amount"));
        assertEquals("{\"shipping\":\"4.00\",\"subtotal\":\"3.00\",\"tax\":\"0.60\"}", asked.getJSONObject("details").toString());
        assertEquals("P-1", asked.getJSONObject("item_list").getJSONArray("items").getJSONObject(0).getString("sku"));

        // The confirmation classes have no public constructors, so theirs are opened by
        // reflection.
        Constructor<ProofOfPayment> proof = ProofOfPayment.class.getDeclaredConstructor(String.class, String.class, String.class,
                String.class, String.class);
        proof.setAccessible(true);
        Constructor<PaymentConfirmation> confirmation = PaymentConfirmation.class.getDeclaredConstructor(String.class,
                PayPalPayment.class, ProofOfPayment.class);
        confirmation.setAccessible(true);
        PaymentConfirmation confirmed = confirmation.newInstance("sandbox", payment,
                proof.newInstance("approved", "PAY-1", "2026-12-18T10:00:00Z", "sale", "TX-1"));
        shadowOf(activity).receiveResult(pay.intent, Activity.RESULT_OK,
                new Intent().putExtra("com.paypal.android.sdk.paymentConfirmation", confirmed));
        idle();
        JSONObject result = callbackResult(lastScript(main), 9).getJSONObject(0);
        // The proof's id comes back under payment_details.response, and the asked amount comes
        // back under payment_items.
        assertEquals("PAY-1", result.getJSONObject("payment_details").getJSONObject("response").getString("id"));
        assertEquals("7.60", result.getJSONObject("payment_items").getString("amount"));
    }

    @Test
    public void smartLinkReportsTheDeviceThatAnswersAndATimeOutWithoutOne() throws Exception {
        Fragment main = htmlPage(openPage("main"));
        // Port 0 binds a free port on loopback; the socket plays the device.
        try (DatagramSocket device = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
            // The properties point the linker at this socket and are cleared in finally.
            System.setProperty("smartlink.host", "127.0.0.1");
            System.setProperty("smartlink.port", String.valueOf(device.getLocalPort()));
            // The last argument is the time limit: 5000 here, and the 300 below ends in a
            // time-out.
            js(main, "SmartLink", "start", "secret", "HomeWifi", 5000);
            DatagramPacket credentials = new DatagramPacket(new byte[256], 256);
            device.receive(credentials);
            // The payload is the second argument, a newline, then the first.
            assertEquals("HomeWifi\nsecret", new String(credentials.getData(), 0, credentials.getLength(), StandardCharsets.UTF_8));
            byte[] mac = "AC:CF:23:00:00:01".getBytes(StandardCharsets.UTF_8);
            // Answers to the sender's address with a MAC in text.
            device.send(new DatagramPacket(mac, mac.length, credentials.getSocketAddress()));

            // the linker reports from its own thread: the page hears of the device, then of the end
            for (long end = System.currentTimeMillis() + 5000; shadowOf(Looper.getMainLooper()).isIdle()
                    && System.currentTimeMillis() < end; Thread.sleep(10)) {
            }
            // Runs just that one task, so the onLinked script is seen before onCompleted replaces
            // it.
            shadowOf(Looper.getMainLooper()).runOneTask();
            // The reported IP is the address the device's reply came from.
            assertEquals("javascript:onLinked({\"MAC\":\"AC:CF:23:00:00:01\",\"IP\":\"127.0.0.1\"});", lastScript(main));
            await(() -> "javascript:onCompleted();".equals(lastScript(main)));

            // No device answers this time, so the short limit ends in onTimeOut.
            js(main, "SmartLink", "start", "secret", "HomeWifi", 300);
            await(() -> "javascript:onTimeOut();".equals(lastScript(main)));
        } finally {
            System.clearProperty("smartlink.host");
            System.clearProperty("smartlink.port");
        }
    }
}
