/*
 * Hosts a navigation drawer screen whose main content fragment and drawer fragment are both built
 * by the runtime's fragment factory from the pages of a CFNavDrawerPage, then placed into the
 * content and drawer frames. Navigation requests arrive through the inner INavigation object
 * registered in initNavigation, which hands them to navigateOnUiThread. That method swaps the
 * content fragment, sets the drawer lock, refreshes the badged home icon and closes the drawer.
 * mMainContentFrame and mMainContentPage are the shared state that toolbar button and navigation
 * bar calls are forwarded to. The drawer toggle only exists once initViews has run, so onResume
 * and navigation both rely on the views having been set up first.
 */
package at.dalmetix.gui.navdrawer;

import android.annotation.TargetApi;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import at.dalmetix.application.AppPreferences_;
import at.dalmetix.gui.appbadge.AppBadgeManager;
import at.dalmetix.gui.base.BaseActivity;
import at.dalmetix.gui.base.BaseFragment;
import at.dalmetix.gui.base.RuntimeActivity;
import at.dalmetix.gui.slidingtabs.CFSlidingTabFragment;
import at.dalmetix.gui.webview.WebViewFragment;
import at.dalmetix.runtime.CFPage;
import at.dalmetix.runtime.TypedPage;
import at.dalmetix.runtime.interfaces.INavigation;
import at.dalmetix.runtime.utils.LocalFileAccess;
import at.cloudfacesapp.R;

import java.io.Serializable;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EFragment(R.layout.fragment_navdrawer)
public class NavDrawerFragment extends BaseFragment {
    /**
     * Injected preferences; the badge count below is read from the inherited mPrefs, not from this
     * field.
     */
    @Pref
    AppPreferences_ mAppPrefs;

    @ViewById(R.id.drawer_layout)
    DrawerLayout mDrawer;
    @ViewById(R.id.drawer_frame)
    ViewGroup mDrawerFrame;
    @ViewById(R.id.toolbar)
    Toolbar    mToolbar;

    /**
     * Created in initViews; onResume and navigateOnUiThread both call it, so they must not run
     * before the views are bound.
     */
    private ActionBarDrawerToggle mDrawerToggle;

    /**
     * Fragment currently shown in content_frame; it is replaced on every navigation and receives
     * the forwarded button and navigation bar calls.
     */
    private Fragment      mMainContentFrame   = null;
    /**
     * Page the caller asked for, which is not always the page the content fragment was built from
     * (see the sliding tab branch in navigateOnUiThread).
     */
    private CFPage        mMainContentPage    = null;
    /**
     * Final, so the object registered in initNavigation is the one onDestroy later unregisters by
     * passing null.
     */
    private final INavigation mMenuNavigation     = new NavDrawerNavigation();

    /**
     * Read once at injection time; onDestroy uses it to decide whether the menu navigation is
     * cleared.
     */
    private boolean isOrientationLandscape = false;

    @AfterInject
    void initNavigation() {
        // Only a RuntimeActivity host reports orientation; with any other host the flag stays
        // false, and onDestroy then always clears the navigation.
        if (getActivity() instanceof RuntimeActivity) {
            RuntimeActivity runtimeActivity = ((RuntimeActivity) getActivity());
            isOrientationLandscape = runtimeActivity.isOrientationLandscape();
        }
        setMenuNavigation(mMenuNavigation);
    }

    /**
     * Loads the layered drawer icon and tints it with the page header's left button text color,
     * falling back to black when there is no header or button. It then puts a
     * NavigationBadgeDrawable carrying the stored badge count into the ic_badge layer, and sends
     * the same count to AppBadgeManager. A count of 0 leaves the badge layer present but
     * invisible, because the badge only draws positive counts.
     */
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public Drawable getDrawableAndSetBadges(CFPage navigatePage) {

        int mdColor = Color.BLACK;
        if (navigatePage.getPageHeader() != null && navigatePage.getPageHeader().getLeftButton() != null)
        mdColor = navigatePage.getPageHeader().getLeftButton().getTextColor();
        Drawable mdrawable = LocalFileAccess.getDrawableById(getActivity(), R.drawable.ic_navigation_drawer_badged);
        mdrawable.setColorFilter(mdColor, PorterDuff.Mode.SRC_ATOP);
        // The resource must be a layer list; any other drawable type makes this cast throw
        // ClassCastException.
        LayerDrawable ldrawable = (LayerDrawable)mdrawable;

        int count = mPrefs.badgeCount().get();

        if (ldrawable != null) {
            // mutate gives this drawable its own state, so swapping the badge layer does not
            // change other icons loaded from the same resource.
            ldrawable.mutate();
            NavigationBadgeDrawable badge;

            // Reuse drawable if possible
            Drawable reuse = ldrawable.findDrawableByLayerId(R.id.ic_badge);
            // A badge that is already in the layer is updated in place instead of being replaced
            // by a new one.
            if (reuse != null && reuse instanceof NavigationBadgeDrawable) {
                badge = (NavigationBadgeDrawable) reuse;
            } else {
                badge = new NavigationBadgeDrawable(getActivity());
            }

            badge.updateCount(count);
            ldrawable.setDrawableByLayerId(R.id.ic_badge, badge);
            }
            // The launcher badge is given the same count as the drawer icon, so the two stay in
            // step.
            AppBadgeManager.updateCount(getActivity(), count);
            return mdrawable;
        }

    /**
     * executes on UI thread
     */
    @UiThread
    void navigateOnUiThread(CFPage page, Serializable context, Fragment sourceFragment, int targetFragmentIndex) {
            // A null page is ignored entirely; the content, the drawer state and the icon all stay
            // as they were.
            if (page != null) {
                mMainContentPage = page;

                // Sliding tab pages lock the drawer closed, so swipe gestures cannot open it over
                // the tabs; every other page type unlocks it again.
                if (mMainContentPage.getType().equals("slidingtab"))
                    mDrawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                else
                    mDrawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);

                // While the static sliding tab flag is set, the requested page becomes the current
                // tab's content and the sliding tab container page is rendered instead.
                // mMainContentPage still holds the requested page.
                if (CFSlidingTabFragment.isSlidingTabs) {
                    CFSlidingTabFragment.setCurrentSlidingTabContent(mMainContentPage);
                    page = CFSlidingTabFragment.slidingTabPage;
                }

                mMainContentFrame = mRuntime.getFragmentFactory().getPageFragment(page, false);

                // The context is stored under the same "mNavigationContext" key that the fragment
                // builder and argument injection use, and a Bundle is created when the fragment
                // has none.
                if (context != null) {
                    Bundle args2 = mMainContentFrame.getArguments();
                    if (args2 == null) {
                        args2 = new Bundle();
                        mMainContentFrame.setArguments(args2);
                    }
                    args2.putSerializable("mNavigationContext", context);
                }
                ((BaseFragment) mMainContentFrame).setParentBaseFragment(this);

                // The content is replaced without a back stack entry, so pressing back does not
                // return to the previous content page.
                FragmentTransaction fragmentTransaction = ((BaseActivity)getActivity()).getSupportFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.content_frame, mMainContentFrame);
                fragmentTransaction.disallowAddToBackStack();
                fragmentTransaction.commit();

                // The icon tint comes from the requested page's header, even when a sliding tab
                // container was rendered.
                Drawable updatedIcon = getDrawableAndSetBadges(mMainContentPage);

                mDrawerToggle.setHomeAsUpIndicator(updatedIcon);
                if (mMainContentFrame instanceof BaseFragment) {
                    // The override of applyNavigationBarProperties below uses neither argument, so
                    // passing mPage here has no effect on the result.
                    applyNavigationBarProperties((BaseActivity) getActivity(), mPage);
                }

                // The drawer is closed after each successful navigation, so a selection made from
                // the drawer reveals the new content.
                mDrawer.closeDrawer(mDrawerFrame);
            }
    }

    @Override
    protected TypedPage createTypedPage() {
        return new CFNavDrawerPage(mPage, mRuntime);
    }

    /**
     * Runs once the views are bound. It installs the toolbar as the action bar, builds both
     * fragments, commits them together and wires up the drawer toggle.
     */
    @AfterViews
    void initViews() {
        ((AppCompatActivity) getActivity()).setSupportActionBar(mToolbar);
        final CFNavDrawerPage navDrawerPage = (CFNavDrawerPage) getTypedPage();
        Log.d("CFLOG", "-------navDrawerPage ------ ");

        FragmentManager fragmentManager = ((BaseActivity)getActivity()).getSupportFragmentManager();

        mMainContentPage = navDrawerPage.getMainPage();
        mMainContentFrame = mRuntime.getFragmentFactory().getPageFragment(mMainContentPage, false);

        // The drawer callbacks below cast this fragment to WebViewFragment, so the drawer page
        // must yield that type.
        final BaseFragment drawerFragment = (BaseFragment) mRuntime.getFragmentFactory().getPageFragment(navDrawerPage.getDrawerPage(), true);
        drawerFragment.setParentBaseFragment(this);
        ((BaseFragment)mMainContentFrame).setParentBaseFragment(this);

        // One transaction fills both frames, so they are committed together.
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.content_frame, mMainContentFrame);
        fragmentTransaction.replace(R.id.drawer_frame, drawerFragment);
        fragmentTransaction.disallowAddToBackStack();
        fragmentTransaction.commit();

        // ActionBarDrawerToggle ties together the proper interactions
        // between the sliding drawer and the action bar app icon
        this.mDrawerToggle = new ActionBarDrawerToggle(
                getActivity(), /* host Activity */
                mDrawer,       /* DrawerLayout object */
                0,
                0) {

            /**
             *
             * This gets called when a drawer has settled in a completely closed state.
             */
            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
                // Closing marks the drawer's web view inactive; onDrawerOpened sets it active
                // again.
                view.invalidate();

                ((WebViewFragment)drawerFragment).setIsActive(false);
            }

            /**
             * This gets called when a drawer has settled in a completely open state.
             * The drawer was not previously fully open.
             */
            public void onDrawerOpened(View view) {
                // Opening marks the drawer's web view active, after toggling the frame's
                // visibility off and back on.
                super.onDrawerOpened(view);
                view.invalidate();
                // hide and show the drawer frame again
                mDrawerFrame.setVisibility(View.GONE);
                mDrawerFrame.setVisibility(View.VISIBLE);

                ((WebViewFragment)drawerFragment).setIsActive(true);
            }
        };

        // onResume disables the drawer indicator. With it disabled, the toggle passes toolbar
        // navigation clicks to this listener, which opens or closes the start drawer.
        mDrawerToggle.setToolbarNavigationClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDrawer.isDrawerVisible(Gravity.START)) {
                    mDrawer.closeDrawer(Gravity.START);
                }
                else {
                    mDrawer.openDrawer(Gravity.START);
                }
            }
        });

        // Registering the toggle as a listener is what makes the open and close callbacks above
        // fire.
        mDrawer.addDrawerListener(mDrawerToggle);
        if (mMainContentFrame instanceof BaseFragment) {
            ((BaseFragment) mMainContentFrame).applyNavigationBarProperties((BaseActivity) getActivity(), mMainContentPage);
        }
    }

    @Override
    public void onResume() {
        // Runs on every resume, so the badge count is reread and the icon is rebuilt each time the
        // screen returns.
        super.onResume();
        ((BaseActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((BaseActivity) getActivity()).getSupportActionBar().setHomeButtonEnabled(true);

        Drawable actualIcon = getDrawableAndSetBadges(mMainContentPage);
        mDrawerToggle.setHomeAsUpIndicator(actualIcon);

        // Turning off the indicator shows the custom badged icon instead of the standard drawer
        // glyph, and routes clicks to the listener set in initViews.
        mDrawerToggle.setDrawerIndicatorEnabled(false);
        mDrawerToggle.syncState();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // In landscape the menu navigation stays registered after this fragment is destroyed; in
        // portrait it is cleared.
        if (!isOrientationLandscape) {
            // remove rights from navigator
            setMenuNavigation(null);
        }
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // The home item toggles the drawer through its frame view, and the event is consumed by
        // returning true.
        if (item.getItemId() == android.R.id.home) {
            if (mDrawer.isDrawerOpen(mDrawerFrame)) {
                mDrawer.closeDrawer(mDrawerFrame);
            }
            else {
                mDrawer.openDrawer(mDrawerFrame);
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onRightButtonClicked(String type) {
        // Forwarded to the content fragment; false when that fragment is not a BaseFragment.
        if(mMainContentFrame instanceof BaseFragment) {
            return ((BaseFragment)mMainContentFrame).onRightButtonClicked(type);
        }
        return false;
    }

    @Override
    public boolean onLeftButtonClicked(String type) {
        // Same forwarding as onRightButtonClicked, for the left button.
        if(mMainContentFrame instanceof BaseFragment) {
            return ((BaseFragment)mMainContentFrame).onLeftButtonClicked(type);
        }
        return false;
    }

    @Override
    public void applyNavigationBarProperties(BaseActivity activity, CFPage page){
        // Uses the host activity and the content fragment's own typed page, falling back to
        // mMainContentPage, instead of the arguments; it does nothing while there is no content
        // fragment.
        if (mMainContentFrame != null) {
            BaseFragment fragment = (BaseFragment) mMainContentFrame;
            CFPage p = fragment.getTypedPage() != null ? fragment.getTypedPage().getPage() : mMainContentPage;
            ((BaseFragment)mMainContentFrame).applyNavigationBarProperties((BaseActivity) getActivity(), p);
        }
    }

    /**
     * Forward navigation is routed to navigateOnUiThread; backward navigation is not supported and
     * only logs a warning.
     */
    private class NavDrawerNavigation implements INavigation {
        @Override
        public void navigate(CFPage page, Serializable context, Fragment sourceFragment,
                             int targetFragmentIndex) {
            navigateOnUiThread(page, context, sourceFragment, targetFragmentIndex);
        }

        @Override
        public void navigateBack(Serializable context) {
            Log.w(getClass().getName(), "Tried to navigate backwards using Menu Navigation. This is " +
                    "not supported");
        }

    }

    public Toolbar getToolbar() {
        return mToolbar;
    }
}
