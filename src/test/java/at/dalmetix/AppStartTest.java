/*
 * Follows a cold start from the codePush launcher through the splash screen into the page host,
 * then checks which fragment and which bundled asset pages the host shows.
 */
package at.dalmetix;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import at.dalmetix.gui.navdrawer.NavDrawerFragment_;
import at.dalmetix.gui.navigation.NavigationActivity_;
import at.dalmetix.gui.splash.SplashActivity_;
import at.cloudfacesapp.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class AppStartTest extends AppTestBase {

    @Test
    public void launcherOpensTheRootPageOfTheBundledApp() throws Exception {
        codePush launcher = Robolectric.buildActivity(codePush.class).setup().get();
        // Under Robolectric each activity only records the intent of the next one, so the test
        // builds each following activity from that intent by hand.
        Intent splashIntent = shadowOf(launcher).getNextStartedActivity();
        assertEquals(SplashActivity_.class.getName(), splashIntent.getComponent().getClassName());

        SplashActivity_ splash = Robolectric.buildActivity(SplashActivity_.class, splashIntent).create().get();
        Intent pageIntent = shadowOf(splash).getNextStartedActivity();
        NavigationActivity_ pages = Robolectric.buildActivity(NavigationActivity_.class, pageIntent).setup().get();

        assertEquals(NavDrawerFragment_.class, pages.getSupportFragmentManager().findFragmentById(R.id.fragment_container).getClass());
        // With no page chosen by the test, the host loads the bundled app's www/index.html from
        // the assets in the content frame and menu.html in the drawer frame.
        assertEquals("file:///android_asset/www/index.html",
                loadedUrl(pages.getSupportFragmentManager().findFragmentById(R.id.content_frame)));
        assertEquals("file:///android_asset/www/menu.html",
                loadedUrl(pages.getSupportFragmentManager().findFragmentById(R.id.drawer_frame)));
    }
}
