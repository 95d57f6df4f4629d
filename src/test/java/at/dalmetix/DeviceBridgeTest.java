/*
 * Calls single methods of the page bridges for share, external content, scanner, identity, badge,
 * permissions and analytics on opened pages. It then checks what each call produces: intents
 * started, screens shown, stored preferences, callback scripts or logged analytics hits.
 */
package at.dalmetix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.LayerDrawable;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;

import at.dalmetix.application.AppPreferences_;
import at.dalmetix.gui.navdrawer.NavigationBadgeDrawable;
import at.dalmetix.gui.navigation.NavigationActivity_;
import at.dalmetix.runtime.external.ExternalContentActivity_;
import at.cloudfacesapp.R;

import com.journeyapps.barcodescanner.CaptureActivity;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

public class DeviceBridgeTest extends AppTestBase {

    @Test
    public void shareOffersTheTextToOtherApps() throws Exception {
        NavigationActivity_ activity = openPage("main");
        js(htmlPage(activity), "CFShare_", "shareString", "Look at this");
        // Sharing starts a chooser, whose EXTRA_INTENT carries the SEND intent with the text.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("Look at this", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void externalContentShowsTheUrlUnderItsTitle() throws Exception {
        NavigationActivity_ activity = openPage("main");
        js(htmlPage(activity), "CFExternal_", "showExternalContent", "Terms", "file:///android_asset/www/tab.html");
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(ExternalContentActivity_.class.getName(), opened.getComponent().getClassName());

        // The external page opens in its own activity, built here from the started intent, with
        // the title on its toolbar and the URL in its WebView.
        ExternalContentActivity_ external = Robolectric.buildActivity(ExternalContentActivity_.class, opened).setup().get();
        assertEquals("Terms", ((Toolbar) external.findViewById(R.id.toolbar)).getTitle().toString());
        assertEquals("file:///android_asset/www/tab.html", shadowOf((android.webkit.WebView) external.findViewById(R.id.webview)).getLastLoadedUrl());
        // The toolbar's up item, android.R.id.home, finishes the activity.
        external.onOptionsItemSelected(new org.robolectric.fakes.RoboMenuItem(android.R.id.home));
        assertTrue(external.isFinishing());
    }

    @Test
    public void scannedCodeReachesThePage() throws Exception {
        NavigationActivity_ activity = openPage("main");
        js(htmlPage(activity), "CFScanner_", "scanBarCode", 8);
        // The scanner is started for a result; feeding back RESULT_OK with a SCAN_RESULT extra,
        // then letting idle run the posted work, delivers the code to the page as the callback's
        // first value.
        ShadowActivity.IntentForResult scan = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(CaptureActivity.class.getName(), scan.intent.getComponent().getClassName());
        shadowOf(activity).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "4006381333931"));
        idle();
        assertEquals("4006381333931", callbackResult(lastScript(htmlPage(activity)), 8).getString(0));
    }

    @Test
    public void deviceIdentifierIsTheAndroidId() throws Exception {
        // The value is set before the page opens, and the bridge returns it unchanged.
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        Fragment main = htmlPage(openPage("main"));
        js(main, "CFIdentity_", "getDeviceIdentifier", 3);
        assertEquals("9774d56d682e549c", callbackResult(lastScript(main), 3).getString(0));
    }

    @Test
    public void badgeCountIsKeptAndShownOnTheDrawerIcon() throws Exception {
        // The home page has a drawer: its html page sits in content_frame, while the drawer
        // fragment that owns the toolbar sits in fragment_container.
        NavigationActivity_ activity = openPage("home");
        Fragment main = page(activity, R.id.content_frame);
        js(main, "CFBadge_", "update", "3");
        // The count is stored as an int in AppPreferences_ even though the page passes the string
        // "3".
        assertEquals(3, new AppPreferences_(context).badgeCount().get().intValue());
        // After the update the navigation icon is a LayerDrawable whose ic_badge layer is the
        // badge drawable.
        LayerDrawable icon = (LayerDrawable) ((Toolbar) page(activity, R.id.fragment_container).getView()
                .findViewById(R.id.toolbar)).getNavigationIcon();
        assertTrue(icon.findDrawableByLayerId(R.id.ic_badge) instanceof NavigationBadgeDrawable);

        js(main, "CFBadge_", "get", 6);
        // get answers with the stored count as a string inside the result array.
        assertEquals("javascript:NativeBridge.resultForCallback(6, [\"3\"]);", lastScript(main));

        // a page outside a drawer keeps the count too
        js(htmlPage(openPage("main")), "CFBadge_", "update", "5");
        assertEquals(5, new AppPreferences_(context).badgeCount().get().intValue());
    }

    @Test
    public void checkPermissionAnswersWhetherThePermissionIsGranted() throws Exception {
        Fragment main = htmlPage(openPage("main"));
        js(main, "CFPrivacy_", "checkPermission", 2, "camera");
        // "camera" stands for the CAMERA permission, which is not granted until the next step, so
        // the first answer is false.
        assertEquals("javascript:NativeBridge.resultForCallback(2, [false]);", lastScript(main));

        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        js(main, "CFPrivacy_", "checkPermission", 3, "camera");
        assertEquals("javascript:NativeBridge.resultForCallback(3, [true]);", lastScript(main));
    }

    private static String lastHit() {
        List<ShadowLog.LogItem> hits = ShadowLog.getLogsForTag("GAv4");
        // The last line logged under the tag GAv4 is the most recent hit; if no such line exists
        // this throws.
        return hits.get(hits.size() - 1).msg;
    }

    @Test
    public void productHitCarriesNamePriceQuantityAndBarcode() throws Exception {
        js(htmlPage(openPage("main")), "CFAnalytics_", "sendProduct", "4006381333931", "Pen", "Office", "Stabilo", "blue", "2", "5");
        String hit = lastHit();
        // A price of "2" shows up as 2.0 and a quantity of "5" as 5, so the price is sent as a
        // decimal and the quantity as a whole number.
        assertTrue(hit, hit.startsWith("Hit: ") && hit.contains("&t=item") && hit.contains("&in=Pen") && hit.contains("&iv=Office")
                && hit.contains("&ip=2.0") && hit.contains("&iq=5") && hit.contains("&ic=4006381333931"));
    }

    @Test
    public void amountsWithCentsAreSentAndAnEventValueWithThemIsLeftOut() throws Exception {
        Fragment main = htmlPage(openPage("main"));
        js(main, "CFAnalytics_", "sendProduct", "4006381333931", "Pen", "Office", "Stabilo", "blue", "2.49", "5");
        assertTrue(lastHit(), lastHit().contains("&t=item") && lastHit().contains("&ip=2.49"));
        js(main, "CFAnalytics_", "sendTransaction", "T1", "Shop", "12.45", "2.07", "4.90", "EUR");
        assertTrue(lastHit(), lastHit().contains("&t=transaction") && lastHit().contains("&tr=12.45")
                && lastHit().contains("&tt=2.07") && lastHit().contains("&ts=4.9"));
        js(main, "CFAnalytics_", "sendEvent", "cart", "add", "Pen", "2.49");
        // An event value with cents, 2.49, leaves the event without any &ev= parameter.
        assertTrue(lastHit(), lastHit().contains("&t=event") && lastHit().contains("&ea=add") && !lastHit().contains("&ev="));
    }
}
