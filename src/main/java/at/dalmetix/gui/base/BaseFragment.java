/*
 * Base for fragments that show one runtime page: the page arrives as a fragment argument and a
 * TypedPage is built from it after injection, or kept from saved state or an outside setter and
 * given the runtime again. Navigation data comes from the hosting RuntimeActivity, and each
 * accessor returns null under any other host. Fragments link into a parent chain; findFragment
 * walks it by page id for setTypedPage and findPageInHierarchy, and refreshStack restyles the
 * chain. applyNavigationBarProperties styles the action bar from the page header and stores the
 * right buttons, and the menu it invalidates is rebuilt by onCreateOptionsMenu into items that
 * call onRightButtonClicked.
 */
package at.dalmetix.gui.base;

import android.annotation.TargetApi;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.ImageView;

import at.dalmetix.application.AppPreferences_;
import at.dalmetix.gui.navigation.NavigationActivity;
import at.dalmetix.gui.slidingtabs.CFSlidingTabFragment;
import at.dalmetix.runtime.CFPage;
import at.dalmetix.runtime.CFRuntime;
import at.dalmetix.runtime.TypedPage;
import at.dalmetix.runtime.exceptions.ResourceException;
import at.dalmetix.runtime.facebook.FacebookFragment;
import at.dalmetix.runtime.facebook.FacebookFragment_;
import at.dalmetix.runtime.interfaces.ICFRuntime;
import at.dalmetix.runtime.interfaces.INavigation;
import at.dalmetix.runtime.utils.RuntimeResources;
import at.cloudfacesapp.R;

import java.io.Serializable;
import java.util.ArrayList;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.InstanceState;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EFragment
public abstract class BaseFragment extends Fragment {

    /**
     * Static, so every instance shares it; each onCreateOptionsMenu pass overwrites it with every
     * button in turn, leaving the last button of the most recent build.
     */
    public static CFPage.CFHeaderButton staticmRightButton;
    /**
     * Object holding all the shared preferences.
     */
    @Pref
    protected AppPreferences_ mPrefs;
    /**
     * The typed page data object prepared for binding.
     */
    @InstanceState
    protected TypedPage mTypedPage;
    /**
     * Currently displayed page.
     */
    @FragmentArg
    protected CFPage mPage;
    /**
     * Data to inject to the current context.
     */
    @FragmentArg
    protected Serializable mNavigationContext;
    /**
     * Bean holding reference to the runtime.
     */
    @Bean(CFRuntime.class)
    protected ICFRuntime mRuntime;
    /**
     * Array holding all the right button from the header.
     */
    protected ArrayList<CFPage.CFHeaderButton> mHeaderButtonList;

    protected CFSlidingTabFragment slidingTabsFragment;
    /**
     * Looked up or added under the tag "facebook" in onCreate.
     */
    protected FacebookFragment mFacebookFragment;
    /**
     * Set only through setParentBaseFragment; findFragment and refreshStack follow this link
     * upward, and null ends the chain.
     */
    private BaseFragment mParentFragment;

    /**
     * The fragment argument wins; the activity's extra is used only when the argument is null.
     */
    protected Serializable getNavigationContext() {
        if (mNavigationContext != null) {
            return mNavigationContext;
        } else if (getActivity() instanceof RuntimeActivity) {
            return ((RuntimeActivity) getActivity()).getNaviationContext();
        } else {
            return null;
        }
    }

    /**
     * Gives what the hosting RuntimeActivity stored in its last onActivityResult, which is null
     * after a cancelled result or one without data.
     */
    protected Serializable getNavigationResult() {
        if (getActivity() instanceof RuntimeActivity) {
            return ((RuntimeActivity) getActivity()).getNavigationResult();
        } else {
            return null;
        }
    }

    protected INavigation getMenuNavigation() {
        if (getActivity() instanceof RuntimeActivity) {
            return ((RuntimeActivity) getActivity()).getMenuNavigation();

        } else {
            return null;
        }
    }

    /**
     * Silently does nothing when the host is not a RuntimeActivity.
     */
    protected void setMenuNavigation(INavigation navigation) {
        if (getActivity() instanceof RuntimeActivity) {
            ((RuntimeActivity) getActivity()).setMenuNavigation(navigation);
        }
    }

    protected INavigation getNavigation() {
        if (getActivity() instanceof RuntimeActivity) {
            return ((RuntimeActivity) getActivity()).getNavigation();
        } else {
            return null;
        }
    }

    public void setParentBaseFragment(BaseFragment fragment) {
        mParentFragment = fragment;
    }

    public BaseFragment getParentBaseFragment() {
        return mParentFragment;
    }

    public TypedPage getTypedPage() {
        return mTypedPage;
    }

    /**
     * When typedPage is null, the matching fragment's page is reloaded from this fragment's
     * runtime by id, given the transition, and rebuilt through that fragment's createTypedPage;
     * otherwise the page comes from the supplied typed page and transition is ignored. If no
     * fragment in the chain shows id, nothing changes.
     */
    protected void setTypedPage(String id, TypedPage typedPage, String transition) {

        // Value lookup - walks up the parent chain
        BaseFragment f = findFragment(id);

        if (f != null) {
            if (typedPage != null) {
                f.mPage = typedPage.getPage();
            } else {
                f.mPage = mRuntime.getPage(id);
                f.mPage.setTransition(transition);
                typedPage = f.createTypedPage();
            }
            f.mTypedPage = typedPage;
        }

    }

    /**
     * Recursive: this fragment is checked first, then each parent. For a chain C to B to A,
     * findFragment("a") on C tests C, then B, then A, and returns null past A. A fragment whose
     * mPage is null never matches.
     */
    private BaseFragment findFragment(String id) {
        if (mPage != null && mPage.getId().equals(id)) {
            return this;
        } else {
            BaseFragment parent = getParentBaseFragment();
            return parent != null ? parent.findFragment(id) : null;
        }
    }

    /**
     * Refreshes the whole back stack
     */
    protected void refreshStack() {
        // Refresh each parent first
        if (getParentBaseFragment() != null) {
            // The recursion reaches the root first, so appearances are applied from the root down
            // and this fragment's header styling is applied last.
            getParentBaseFragment().refreshStack();
        }
        updateAppearence();

    }

    /**
     * Applies style changes to this screen
     */
    @UiThread(propagation = UiThread.Propagation.REUSE)
    protected void updateAppearence() {
        // Requires the host activity to be a BaseActivity, because of this cast.
        applyNavigationBarProperties((BaseActivity) getActivity(), mPage);
    }

    protected TypedPage findPageInHierarchy(String id) {

        BaseFragment f = findFragment(id);

        if (f != null) {
            return f.getTypedPage();
        } else {
            return null;
        }
    }


    /**
     * Invoked when the user selects a right header button.
     *
     * @param function the function bound to the selected button.
     */
    public boolean onRightButtonClicked(String function) {
        // Returns false unless a subclass overrides it.
        return false;
    }

    /**
     * Invoked when the user selects the left header button.
     *
     * @param function the function bound to the selected button.
     */
    public boolean onLeftButtonClicked(String function) {
        return false;
    }

    /**
     * Invoked when the Up button/Home button on the ActionBar is clicked.
     */
    public void onHomeButtonClicked() {
    }

    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // With no right buttons the menu is left as the superclass built it.
        if (mHeaderButtonList != null && mHeaderButtonList.size() > 0) {
            // Clearing removes every item already in the menu before the right_button resource and
            // the header buttons are added.
            menu.clear();

            inflater.inflate(R.menu.right_button, menu);
            for (int i = 0; i < mHeaderButtonList.size(); i++) {
                // Final so each listener captures its own button rather than the loop variable.
                final CFPage.CFHeaderButton mRightButton = mHeaderButtonList.get(i);
                staticmRightButton = mRightButton;
                MenuItem mi = menu.add(mRightButton.getText());
                mi.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);

                mi.setTitle(mRightButton.getText());
                // If an icon is set, we use it for the menu item
                if (!TextUtils.isEmpty(mRightButton.getIcon())) {
                    try {
                        mi.setIcon(RuntimeResources.loadBitmapDrawableFromAssets(getActivity(), mRightButton.getIcon()));
                    } catch (ResourceException e) {
                        Log.e(getClass().getName(), "Could not set right button image", e);
                    }
                }
                mi.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem menuItem) {
                        BaseFragment.this.onRightButtonClicked(mRightButton.getFunction());
                        // Always reports the click as consumed, whatever onRightButtonClicked
                        // returns.
                        return true;
                    }
                });
            }

        }
    }

    /**
     * Injects the objects into recreated object.
     */
    @AfterInject
    protected void restoreTypedPage() {
        // A typed page restored from instance state has no runtime, so it is attached again here;
        // the check keeps an existing runtime.
        if (mTypedPage != null) {
            if (mTypedPage.getRuntime() == null) {
                mTypedPage.setRuntime(mRuntime);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Without this the fragment manager never calls onCreateOptionsMenu for this fragment.
        setHasOptionsMenu(true);

        // the pages of one fragment manager share its Facebook fragment
        mFacebookFragment = (FacebookFragment) this.getFragmentManager().findFragmentByTag("facebook");
        // Adding only when the lookup fails lets fragments of one manager reuse the same Facebook
        // fragment.
        if (mFacebookFragment == null) {
            this.getFragmentManager().beginTransaction().add(mFacebookFragment = new FacebookFragment_(), "facebook").commit();
        }

        super.onCreate(savedInstanceState);

    }

    @AfterInject
    protected void initTypedPage() {
        // Requires mPage to be set, since both branches read its id for logging.
        if (mTypedPage == null) {
            Log.i(getClass().getName(), "Loading Page " + mPage.getId() + " from XML");
            mTypedPage = createTypedPage();
        } else {
            Log.i(getClass().getName(), "Page " + mPage.getId() + " is already set externally");
            if (mTypedPage.getRuntime() == null)
                mTypedPage.setRuntime(mRuntime);

        }
    }

    /**
     * Creates the typed page for this fragment.
     */
    protected abstract TypedPage createTypedPage();

    /**
     * Applies the page header colors and images to the navigation bar.
     */
    public void applyNavigationBarProperties(BaseActivity activity, CFPage page) {
        ActionBar actionBar = activity.getSupportActionBar();
        if (actionBar != null && page != null) {
            // Pages without a header, or whose id is "nav" in any letter case, skip all header
            // styling but still get their title set below.
            if (page.getPageHeader() != null && !page.getId().equalsIgnoreCase("nav")) {
                // If an image got set, we load it and set it as action bar background
                if (!TextUtils.isEmpty(page.getPageHeader().getBackgroundImage())) {
                    try {
                        actionBar.setBackgroundDrawable(RuntimeResources.loadBitmapDrawableFromAssets(activity, page.getPageHeader().getBackgroundImage()));
                    } catch (ResourceException e) {
                        Log.e(getClass().getName(), "Could not apply page background image", e);
                    }
                } else if (page.getPageHeader().getBackgroundColor() != 0) {
                    actionBar.setBackgroundDrawable(new ColorDrawable(page.getPageHeader().getBackgroundColor()));

                }

                // The title image view is taken from toolbar_image_title, falling back to
                // toolbar_image_title_nav when the first id is absent from the layout.
                ImageView img = (ImageView) activity.findViewById(R.id.toolbar_image_title);

                if (!TextUtils.isEmpty(page.getPageHeader().getTitleImage())) {
                    try {
                        Drawable bitmap = RuntimeResources.loadBitmapDrawableFromAssets(activity, page.getPageHeader().getTitleImage());
                        try {
                            if (img != null) {
                                img.setImageDrawable(bitmap);
                                img.invalidate();
                            } else {
                                img = (ImageView) activity.findViewById(R.id.toolbar_image_title_nav);
                                img.setImageDrawable(bitmap);
                                img.invalidate();
                            }
                        } catch (Exception e) {
                            Log.e(getClass().getName(), "Exception ", e);
                        }
                        // With a title image the text title is hidden.
                        actionBar.setDisplayUseLogoEnabled(false);
                        actionBar.setDisplayShowTitleEnabled(false);
                    } catch (ResourceException e) {
                        Log.e(getClass().getName(), "Exception ", e);
                    }
                } else {
                    // Without a title image any earlier image is cleared and the text title shown
                    // again.
                    try {
                        if (img == null) img = (ImageView) activity.findViewById(R.id.toolbar_image_title_nav);
                        img.setImageDrawable(null);
                        img.invalidate();

                        actionBar.setDisplayUseLogoEnabled(false);
                        actionBar.setDisplayShowTitleEnabled(true);
                    } catch (Exception e) {
                        Log.e(getClass().getName(), "Exception ", e);

                    }
                }

                // Set the title
                if (page.getPageHeader().getTitleColor() != 0) {
                    // A title color of 0 leaves the title uncolored; otherwise the span colors the
                    // whole title, from 0 to its length.
                    SpannableString s = new SpannableString(page.getTitle());
                    s.setSpan(new ForegroundColorSpan(page.getPageHeader().getTitleColor()), 0, s.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                    // Update the action bar title with the colored text
                    actionBar.setTitle(s);
                }

                // Add actions
                mHeaderButtonList = page.getPageHeader().getRightButtonList();
                // Invalidating after storing the list makes onCreateOptionsMenu rebuild the menu
                // from the new buttons.
                activity.supportInvalidateOptionsMenu();

                CFPage.CFHeaderButton leftButton = page.getPageHeader().getLeftButton();
                if (leftButton != null) {
                    // An empty icon keeps the current up indicator.
                    if (!leftButton.getIcon().equalsIgnoreCase("")) {

                        try {
                            actionBar.setHomeAsUpIndicator(RuntimeResources.loadBitmapDrawableFromAssets(activity, leftButton.getIcon()));
                        } catch (ResourceException e) {
                            e.printStackTrace();
                        }
                    }

                    // The tint is applied only inside a NavigationActivity, whose toolbar supplies
                    // the current navigation icon.
                    if (leftButton.getTextColor() != 0 && getActivity() instanceof NavigationActivity) {

                        // Retrieve the back arrow/menu icon and change normal color
                        Drawable icon = ((NavigationActivity) getActivity()).getToolbar().getNavigationIcon();
                        if (icon != null) {
                            // SRC_ATOP paints the text color over the icon's opaque pixels while
                            // keeping its shape.
                            icon.setColorFilter(leftButton.getTextColor(), PorterDuff.Mode.SRC_ATOP);
                            actionBar.setHomeAsUpIndicator(icon);
                        }
                    }
                }
            }
            // Runs for every page that reaches this branch, including "nav" pages and pages
            // without a header.
            activity.setTitle(page.getTitle());
        } else {
            // Also logged when page is null, even if the action bar exists.
            Log.e(getClass().getName(), "Could not retrieve action bar");
        }
    }
}
