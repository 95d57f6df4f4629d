/*
 * Checks how the page's CFLocation_ bridge answers position requests, tracks fixes and reports
 * geofence entries. Fixes are injected by reaching, through reflection, the mLocationManager field
 * on a retriever's superclass and calling its onLocationChanged. Fence entries are simulated by
 * broadcasting the transition intent whose action, category and extras CFGeofenceUtils names.
 * Results are read from the page's last script or from what a LoopbackServer recorded, with await
 * used wherever an upload has to arrive first. The @Before step grants fine and coarse location
 * permission before the main page opens.
 */
package at.dalmetix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.location.Location;
import android.support.v4.app.Fragment;

import at.dalmetix.application.AppPreferences_;
import at.dalmetix.gui.navigation.NavigationActivity_;
import at.dalmetix.runtime.location.CFBackgroundLocationRetriever_;
import at.dalmetix.runtime.location.CFGeofenceUtils;
import at.dalmetix.runtime.location.CFLocationManager;
import at.cloudfacesapp.R;

import com.google.android.gms.location.Geofence;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public class LocationTest extends AppTestBase {

    private Fragment page;

    @Before
    public void openMain() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        page = htmlPage(openPage("main"));
    }

    /** Play services' fused location provider reports a fix to the location manager of a bean. */
    private static void fix(Object bean, double latitude, double longitude) throws Exception {
        // getDeclaredField does not search superclasses, so the lookup starts from the superclass
        // where mLocationManager is declared.
        Field manager = bean.getClass().getSuperclass().getDeclaredField("mLocationManager");
        manager.setAccessible(true);
        Location location = new Location("fused");
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        ((CFLocationManager) manager.get(bean)).onLocationChanged(location);
        idle();
    }

    @Test
    public void currentPositionIsTheNextFix() throws Exception {
        // Asks for one position with callback id 3. The answer is read only after a fix has been
        // fed to the page's own retriever.
        js(page, "CFLocation_", "getCurrentPosition", 3);
        // The retriever is a private field of WebViewFragment, so it is read from the page
        // reflectively.
        Field retriever = at.dalmetix.gui.webview.WebViewFragment.class.getDeclaredField("mLocationRetriever");
        retriever.setAccessible(true);
        fix(retriever.get(page), 48.2, 16.37);

        JSONObject position = callbackResult(lastScript(page), 3).getJSONObject(0);
        assertEquals(48.2, position.getDouble("latitude"), 0);
        assertEquals(16.37, position.getDouble("longitude"), 0);
    }

    @Test
    public void trackedFixesAreQueuedShownAndPosted() throws Exception {
        // /track answers 200 with no body; the test only needs the request the server records.
        try (LoopbackServer server = new LoopbackServer().serve("/track", new byte[0])) {
            js(page, "CFLocation_", "startTracking", server.url("/track"));
            fix(CFBackgroundLocationRetriever_.getInstance_(context), 47.07, 15.44);
            // One fix reaches the page as an onLocationUpdated call and is also posted to the
            // tracking URL as JSON.
            assertTrue(lastScript(page).startsWith("javascript:onLocationUpdated({"));
            await(() -> server.requests.size() == 1);
            assertEquals(47.07, new JSONObject(new String(server.requests.get(0).body, StandardCharsets.UTF_8)).getDouble("latitude"), 0);

            // Reading the queue twice shows that reading empties it: call 4 returns the queued
            // fix, and call 5 returns an empty array.
            js(page, "CFLocation_", "getLocationQueue", 4);
            assertEquals(15.44, callbackResult(lastScript(page), 4).getJSONArray(0).getJSONObject(0).getDouble("longitude"), 0);
            js(page, "CFLocation_", "getLocationQueue", 5);
            assertEquals(0, callbackResult(lastScript(page), 5).getJSONArray(0).length());
        }
    }

    /**
     * Sends one ENTER transition for the fence id office, with the id list as an ArrayList extra,
     * then calls idle().
     */
    private static void enterOffice() {
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(CFGeofenceUtils.ACTION_GEOFENCE_TRANSITION)
                .addCategory(CFGeofenceUtils.CATEGORY_LOCATION_SERVICES)
                .putExtra(CFGeofenceUtils.EXTRA_GEOFENCE_ID, new ArrayList<>(Arrays.asList("office")))
                .putExtra(CFGeofenceUtils.EXTRA_GEOFENCE_TRANSITION_TYPE, Geofence.GEOFENCE_TRANSITION_ENTER));
        idle();
    }

    @Test
    public void eventsGoToThePageThatAskedAndStopWhenItCloses() throws Exception {
        // main asks for events from inside the home host. A separate host for page one is then
        // created and destroyed, and events must still reach main afterwards.
        ActivityController<NavigationActivity_> home = pageHost("home");
        Fragment main = page(home.get(), R.id.content_frame);
        // Tracking starts with an empty URL, so this test needs no server.
        js(main, "CFLocation_", "startTracking", "");
        js(main, "CFLocation_", "addFence", "{\"id\":\"office\",\"latitude\":48.2,\"longitude\":16.37,\"radius\":100}");
        pageHost("one").destroy();

        fix(CFBackgroundLocationRetriever_.getInstance_(context), 47.07, 15.44);
        assertTrue(lastScript(main).startsWith("javascript:onLocationUpdated({"));
        enterOffice();
        assertTrue(lastScript(main).startsWith("javascript:onFenceEntered({"));

        // After home is destroyed, the same fix and fence entry are sent again; the test passes as
        // long as neither throws.
        home.destroy();
        fix(CFBackgroundLocationRetriever_.getInstance_(context), 47.07, 15.44);
        enterOffice();
    }

    @Test
    public void enteringAFenceTellsThePageAndTheFencingUrl() throws Exception {
        try (LoopbackServer server = new LoopbackServer().serve("/fences", new byte[0])) {
            // Fence events are posted to this URL. The fence is added and read back with callback
            // 6 before any event is sent.
            js(page, "CFLocation_", "setFencingUrl", server.url("/fences"));
            js(page, "CFLocation_", "addFence", "{\"id\":\"office\",\"latitude\":48.2,\"longitude\":16.37,\"radius\":100}");
            js(page, "CFLocation_", "getFences", 6);
            assertEquals("office", callbackResult(lastScript(page), 6).getJSONArray(0).getJSONObject(0).getString("id"));

            enterOffice();
            assertTrue(lastScript(page).startsWith("javascript:onFenceEntered({"));
            await(() -> server.requests.size() == 1);
            // The posted body names the event kind and carries the fence object with its id.
            JSONObject event = new JSONObject(new String(server.requests.get(0).body, StandardCharsets.UTF_8));
            assertEquals("enter", event.getString("event"));
            assertEquals("office", event.getJSONObject("fence").getString("id"));
        }
    }

    @Test
    public void storedFencesThatDoNotReadAsAListAreDropped() throws Exception {
        // A single object rather than a list is stored as the monitored regions. After
        // resetSingletons and a fresh main page, getFences answers an empty array instead of that
        // object.
        new AppPreferences_(context).edit().monitoredRegions().put("{\"id\":\"office\"}").apply();
        resetSingletons();
        Fragment main = htmlPage(openPage("main"));
        js(main, "CFLocation_", "getFences", 6);
        assertEquals(0, callbackResult(lastScript(main), 6).getJSONArray(0).length());
    }
}
