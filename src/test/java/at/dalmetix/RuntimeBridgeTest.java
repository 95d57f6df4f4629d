/*
 * Tests the runtime bridge by calling its methods from the main page and checking what follows.
 * findPage answers its callback with the page's model as JSON; updatePage applies a new title and
 * header colour to the activity and its toolbar. rightToLeftLayout flips the window's layout
 * direction. setOrientation applies an orientation and stores it in the runtime singleton, and
 * unsetOrientation returns to portrait and stores an empty string.
 */
package at.dalmetix;

import static org.junit.Assert.assertEquals;

import android.content.pm.ActivityInfo;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.Fragment;
import android.view.View;

import at.dalmetix.gui.navigation.NavigationActivity_;
import at.dalmetix.runtime.CFRuntime_;
import at.cloudfacesapp.R;

import org.json.JSONObject;
import org.junit.Test;

public class RuntimeBridgeTest extends AppTestBase {

    @Test
    public void findPageAnswersWithThePageModel() throws Exception {
        Fragment main = htmlPage(openPage("main"));
        js(main, "CFRuntime_", "findPage", "main", 7);
        // The answer for callback 7 is an argument array whose first element is the page object.
        JSONObject page = callbackResult(lastScript(main), 7).getJSONObject(0);
        assertEquals("main", page.getString("uniqueId"));
        assertEquals("html", page.getString("type"));
        // Header colour and right-button function come from the main page's definition in the
        // bundled app.
        assertEquals("#3F51B5", page.getJSONObject("pageHeader").getString("backgroundColor"));
        assertEquals("onInfo", page.getJSONObject("pageHeader").getJSONArray("rightButton").getJSONObject(0).getString("function"));
    }

    @Test
    public void updatePageChangesTheShownHeader() throws Exception {
        NavigationActivity_ activity = openPage("main");
        // A whole page model: title Changed, header colour #FF0000 and no right buttons.
        js(htmlPage(activity), "CFRuntime_", "updatePage", "main",
                "{\"uniqueId\":\"main\",\"type\":\"html\",\"title\":\"Changed\",\"pageHeader\":{\"backgroundColor\":\"#FF0000\",\"rightButton\":[]}}");
        assertEquals("Changed", activity.getTitle().toString());
        // #FF0000 as an opaque ARGB int is 0xFFFF0000.
        assertEquals(0xFFFF0000, ((ColorDrawable) activity.findViewById(R.id.toolbar).getBackground()).getColor());
    }

    @Test
    public void rightToLeftLayoutTurnsTheWindowAround() throws Exception {
        NavigationActivity_ activity = openPage("main");
        // The argument "right" asks for right-to-left layout.
        js(htmlPage(activity), "CFRuntime_", "rightToLeftLayout", "right");
        assertEquals(View.LAYOUT_DIRECTION_RTL, activity.getWindow().getDecorView().getLayoutDirection());
    }

    @Test
    public void orientationFromThePageIsAppliedAndRemembered() throws Exception {
        NavigationActivity_ activity = openPage("main");
        js(htmlPage(activity), "CFRuntime_", "setOrientation", "landscape");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        // Also stored as a string in the runtime singleton.
        assertEquals("landscape", CFRuntime_.getInstance_(context).getAppOrientation());

        js(htmlPage(activity), "CFRuntime_", "unsetOrientation");
        // Unsetting returns to portrait, not to an unspecified orientation, and clears the stored
        // value.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        assertEquals("", CFRuntime_.getInstance_(context).getAppOrientation());
    }
}
