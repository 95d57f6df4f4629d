/*
 * Exercises navigation between pages through the CFNavigation, CFMenuNavigation and CFNative
 * bridges and through the activity's back and up handling. Start pages come from openPage or
 * pageHost. Robolectric only records the activities an activity starts, so each test takes the
 * recorded intent and starts the next page itself with show. Results flow back by handing the
 * finished activity's result intent to its opener with receiveResult.
 */
package at.dalmetix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.app.Fragment;

import at.dalmetix.gui.navigation.NavigationActivity_;
import at.dalmetix.gui.tabs.SlidingTabFragment_;
import at.dalmetix.gui.webview.WebViewFragment;
import at.dalmetix.runtime.CFNavigationManager_;
import at.dalmetix.runtime.CFPage;
import at.cloudfacesapp.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

public class NavigationTest extends AppTestBase {

    private NavigationActivity_ show(Intent pageIntent) {
        // setup() runs create, start and resume for the given intent before the page is used.
        NavigationActivity_ activity = Robolectric.buildActivity(NavigationActivity_.class, pageIntent).setup().get();
        idle();
        return activity;
    }

    @Test
    public void navigateOpensThePageAndBackHandsItsResultToTheOpener() throws Exception {
        NavigationActivity_ main = openPage("main");
        js(htmlPage(main), "CFNavigation", "navigate", "one", "from main");

        ShadowActivity.IntentForResult opened = shadowOf(main).getNextStartedActivityForResult();
        // The request code is masked to its low 16 bits, because a request started from a support
        // fragment carries fragment information in the upper bits.
        assertEquals(WebViewFragment.REQUEST_CODE_NAVIGATION, opened.requestCode & 0xffff);
        // The page to open travels as a parcelable CFPage under the extra "mPage".
        assertEquals("one", ((CFPage) opened.intent.getParcelableExtra("mPage")).getId());
        NavigationActivity_ one = show(opened.intent);
        // The context string passed to navigate is readable on the opened page.
        assertEquals("from main", js(htmlPage(one), "CFNavigation", "getNavigationContext"));

        js(htmlPage(one), "CFNavigation", "navigateBack", "picked");
        assertTrue(one.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(one).getResultCode());
        // Robolectric does not deliver the result on its own; this passes one's result intent to
        // main as if one had returned, and main then reads "picked" as its context.
        shadowOf(main).receiveResult(opened.intent, Activity.RESULT_OK, shadowOf(one).getResultIntent());
        assertEquals("picked", js(htmlPage(main), "CFNavigation", "getNavigationContext"));
    }

    @Test
    public void upReturnsToThePageOnTheBackStack() throws Exception {
        NavigationActivity_ main = openPage("main");
        js(htmlPage(main), "CFNavigation", "navigateAndAddToBackStack", "one", "stacked");
        Intent opened = shadowOf(main).getNextStartedActivity();
        // A back-stack navigation asks for CLEAR_TOP, so returning to an earlier page drops the
        // activities above it.
        assertTrue((opened.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);

        NavigationActivity_ one = show(opened);
        // The activity is marked as not being the task root before Up is pressed.
        shadowOf(one).setIsTaskRoot(false);
        one.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));

        Intent back = shadowOf(one).getNextStartedActivity();
        assertEquals("main", ((CFPage) back.getParcelableExtra("mPage")).getId());
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        // Going up to main removes its entry, leaving the navigation manager's back stack empty.
        assertTrue(CFNavigationManager_.getInstance_(context).getBackStack().isEmpty());
    }

    @Test
    public void backOnTheStartPageAsksBeforeLeavingButNotFromThePage() throws Exception {
        NavigationActivity_ main = openPage("main");
        // Back on the start page first asks a question. Negative keeps the activity open, and a
        // second back followed by Positive finishes it.
        main.onBackPressed();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Are you sure you want to exit?", shadowOf(ask).getMessage().toString());
        ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(main.isFinishing());
        main.onBackPressed();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(main.isFinishing());

        // reset clears the earlier dialogs, so the null check below sees only what the page's own
        // back call does.
        ShadowAlertDialog.reset();
        NavigationActivity_ other = openPage("main");
        // backButtonPressed coming from the page's script finishes the activity at once, without
        // the question.
        js(htmlPage(other), "CFNative", "backButtonPressed");
        assertTrue(other.isFinishing());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void pageStillHearsLoadedAndBackAfterAPause() throws Exception {
        // The host is paused and resumed before the page is used, so the checks cover listeners
        // that must survive that cycle.
        Fragment main = htmlPage(pageHost("main").pause().resume().get());
        js(main, "CFNotification_", "postNotificationWithName", "CFLoaded");
        // Posting CFLoaded calls the page's onIsActive, guarded by a typeof check so that pages
        // without the function do not fail.
        assertEquals("javascript:if(typeof onIsActive=='function'){onIsActive();}", lastScript(main));
        js(main, "CFNative", "backButtonPressed");
        // The back signal reaches the page through the same typeof guard, this time for
        // backButtonPressed.
        assertEquals("javascript:if(typeof backButtonPressed=='function'){backButtonPressed();}", lastScript(main));
    }

    @Test
    public void menuNavigationReplacesTheDrawerContent() throws Exception {
        NavigationActivity_ home = openPage("home");
        Fragment menu = page(home, R.id.drawer_frame);
        // The drawer page reports menu navigation as available, and navigating it to tabs swaps
        // the content frame to a sliding tab fragment.
        assertEquals(true, js(menu, "CFMenuNavigation", "isAvailable"));

        js(menu, "CFMenuNavigation", "navigate", "tabs", "");
        assertEquals(SlidingTabFragment_.class, page(home, R.id.content_frame).getClass());
    }
}
