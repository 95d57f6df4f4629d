/*
 * Checks how pages of each kind are built and shown: an HTML page with its toolbar, the debug
 * overlay, the content-view toggle, the drawer start screen, two tab layouts, and a fragment
 * shared across navigation and recreation. Tests find fragments by container id
 * (fragment_container, content_frame or drawer_frame) and the views inside them by id or tag.
 * CFSlidingTabFragment keeps static flags that a sliding-tab page sets, so the @After step clears
 * them for the next test.
 */
package at.dalmetix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.Menu;

import at.dalmetix.gui.navigation.NavigationActivity_;
import at.dalmetix.gui.slidingtabs.CFSlidingTabFragment;
import at.dalmetix.gui.slidingtabs.CFSlidingTabFragment_;
import at.dalmetix.gui.tabs.SlidingTabFragment_;
import at.dalmetix.gui.webview.WebViewFragment_;
import at.dalmetix.gui.widgets.CFCustomToggle;
import at.cloudfacesapp.R;

import org.junit.After;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class PagesTest extends AppTestBase {

    @After
    public void leaveSlidingTabs() {
        // Static fields outlive a test; without this reset, later tests would start with the
        // sliding-tab state left by slides.
        CFSlidingTabFragment.isSlidingTabs = false;
        CFSlidingTabFragment.isSlidingPosition = false;
    }

    @Test
    public void htmlPageShowsItsHeaderAndItsRightButtonCallsThePage() throws Exception {
        NavigationActivity_ activity = openPage("main");
        Fragment main = htmlPage(activity);
        assertEquals(WebViewFragment_.class, main.getClass());
        // The main page loads the bundled index.html from the app's assets.
        assertEquals("file:///android_asset/www/index.html", loadedUrl(main));

        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        // The toolbar colour is read as ARGB from its ColorDrawable background.
        assertEquals(0xFF3F51B5, ((ColorDrawable) toolbar.getBackground()).getColor());
        Menu menu = toolbar.getMenu();
        assertEquals("Info", menu.getItem(0).getTitle().toString());
        // Triggering the toolbar's first menu item runs onInfo in the page's script.
        menu.performIdentifierAction(menu.getItem(0).getItemId(), 0);
        assertEquals("javascript:onInfo()", lastScript(main));
    }

    @Test
    public void debugOverlayShowsWhenSwitchedOnAndOpensTheLog() throws Exception {
        // The overlay is hidden by default. It shows only once enableDebugOverlay is committed in
        // the SavedData preferences and a new activity is opened; commit writes at once, so that
        // activity sees the flag.
        assertFalse(openPage("main").findViewById(R.id.layoutMenuOverlay).isShown());
        context.getSharedPreferences("SavedData", 0).edit().putBoolean("enableDebugOverlay", true).commit();
        NavigationActivity_ activity = openPage("main");
        assertTrue(activity.findViewById(R.id.layoutMenuOverlay).isShown());
        activity.findViewById(R.id.menuButtonInsideNavigation).performClick();
        // Pressing the overlay's button opens a dialog that is showing right away.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void toggleContentViewTellsThePageItsState() throws Exception {
        NavigationActivity_ activity = openPage("main");
        CFCustomToggle toggle = activity.findViewById(R.id.toolbar).findViewWithTag("contentview");
        // The toggle flips on each click, so the page sees true first and then false.
        toggle.performClick();
        assertEquals("javascript:toggleClicked(true);", lastScript(htmlPage(activity)));
        toggle.performClick();
        assertEquals("javascript:toggleClicked(false);", lastScript(htmlPage(activity)));
    }

    @Test
    public void drawerStartScreenShowsTheMainPagesToggle() throws Exception {
        NavigationActivity_ home = openPage("home");
        // On the drawer start screen, the toolbar holding the toggle is found inside the
        // fragment's own view.
        Toolbar drawerBar = page(home, R.id.fragment_container).getView().findViewById(R.id.toolbar);
        assertTrue(drawerBar.findViewWithTag("contentview") instanceof CFCustomToggle);
    }

    @Test
    public void tabPageOpensOnTheTabItsDefinitionSelects() throws Exception {
        NavigationActivity_ activity = openPage("tabs");
        assertEquals(SlidingTabFragment_.class, page(activity, R.id.fragment_container).getClass());
        TabLayout tabs = activity.findViewById(R.id.newTabs);
        assertEquals(2, tabs.getTabCount());
        assertEquals("One", tabs.getTabAt(0).getText().toString());
        assertEquals("Two", tabs.getTabAt(1).getText().toString());
        // Two tabs are built, and the pager opens on index 1, the second tab.
        assertEquals(1, ((ViewPager) activity.findViewById(R.id.pager)).getCurrentItem());
    }

    @Test
    public void slidingTabPageShowsItsTabsWithoutTheActionBar() throws Exception {
        NavigationActivity_ activity = openPage("slides");
        assertEquals(CFSlidingTabFragment_.class, page(activity, R.id.fragment_container).getClass());
        TabLayout tabs = activity.findViewById(R.id.slidingTabs);
        assertEquals(2, tabs.getTabCount());
        assertEquals("One", tabs.getTabAt(0).getText().toString());
        // Sliding tabs open on index 0, set the static isSlidingTabs flag and hide the support
        // action bar.
        assertEquals(0, ((ViewPager) activity.findViewById(R.id.pager)).getCurrentItem());
        assertTrue(CFSlidingTabFragment.isSlidingTabs);
        assertFalse(activity.getSupportActionBar().isShowing());
    }

    @Test
    public void tabPagesHearPermissionAnswersAndGoWithTheirTabPage() throws Exception {
        // Both tab layouts are checked the same way, each from a new home activity whose drawer
        // menu navigates to them.
        for (String tabsId : new String[]{"tabs", "slides"}) {
            NavigationActivity_ home = openPage("home");
            Fragment menu = page(home, R.id.drawer_frame);
            js(menu, "CFMenuNavigation", "navigate", tabsId, "");
            ViewPager pager = page(home, R.id.content_frame).getView().findViewById(R.id.pager);
            // instantiateItem returns the fragment the adapter already holds for the current
            // position, which gives the tab's page.
            Fragment tab = (Fragment) ((FragmentStatePagerAdapter) pager.getAdapter()).instantiateItem(pager, pager.getCurrentItem());

            js(tab, "CFPrivacy_", "requestPermission", 7, "camera");
            // The activity receives a camera grant with request code 0, and it must reach the tab
            // page as callback 7 with true.
            home.onRequestPermissionsResult(0, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
            assertEquals("javascript:NativeBridge.resultForCallback(7, [true]);", lastScript(tab));

            js(menu, "CFMenuNavigation", "navigate", "main", "");
            // Navigating the drawer to main takes the tab page out of its fragment manager.
            assertFalse(tab.isAdded());
        }
    }

    @Test
    public void pagesShareOneFacebookFragmentAcrossNavigationAndRecreation() throws Exception {
        ActivityController<NavigationActivity_> host = pageHost("home");
        js(page(host.get(), R.id.drawer_frame), "CFMenuNavigation", "navigate", "main", "");
        // The activity is recreated after navigating to main, and counting fragments by the tag
        // checked below must then find exactly one.
        host.recreate();
        idle();
        int facebookFragments = 0;
        for (Fragment fragment : host.get().getSupportFragmentManager().getFragments()) {
            facebookFragments += "facebook".equals(fragment.getTag()) ? 1 : 0;
        }
        assertEquals(1, facebookFragments);
    }
}
