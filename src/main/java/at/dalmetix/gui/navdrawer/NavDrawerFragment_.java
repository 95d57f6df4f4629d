/*
 * Subclass that performs the annotation wiring for NavDrawerFragment. onCreate injects the
 * preferences, arguments and runtime, restores the typed page, and then calls initNavigation. Once
 * the view exists, onViewChanged looks up the drawer, frame and toolbar views and calls initViews.
 * Navigation and appearance updates are sent to the main thread, and FragmentBuilder_ creates
 * instances carrying the "mPage" and "mNavigationContext" arguments that injectFragmentArguments_
 * reads back.
 */
package at.dalmetix.gui.navdrawer;

import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import at.dalmetix.application.AppPreferences_;
import at.dalmetix.runtime.CFPage;
import at.dalmetix.runtime.CFRuntime_;
import at.dalmetix.runtime.TypedPage;
import at.cloudfacesapp.R;

import java.io.Serializable;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class NavDrawerFragment_ extends NavDrawerFragment
        implements HasViews, OnViewChangedListener
{

    /**
     * These keys must match the builder's strings and the key navigateOnUiThread writes, or the
     * injected values are lost.
     */
    public final static String M_NAVIGATION_CONTEXT_ARG = "mNavigationContext";
    public final static String M_PAGE_ARG = "mPage";
    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swaps in this instance's notifier, so the listener registration in init_ lands on it,
        // then restores the previous notifier after onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @SuppressWarnings({
        "unchecked"
    })
    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null before the view is created and after onDestroyView.
        if (contentView_ == null) {
            return null;
        }
        return ((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view supplied by the superclass is kept; otherwise the drawer layout is inflated here.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_navdrawer, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the view references, so nothing points at the destroyed view hierarchy.
        contentView_ = null;
        mDrawer = null;
        mDrawerFrame = null;
        mToolbar = null;
    }

    /**
     * Arguments and runtime are injected first, so mPage and mRuntime are set before the typed
     * page is restored and initNavigation runs last.
     */
    private void init_(Bundle savedInstanceState) {
        mPrefs = new AppPreferences_(getActivity());
        mAppPrefs = new AppPreferences_(getActivity());
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
        mRuntime = CFRuntime_.getInstance_(getActivity());
        restoreSavedInstanceState_(savedInstanceState);
        restoreTypedPage();
        initTypedPage();
        initNavigation();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Notifies this fragment's own notifier, which calls onViewChanged below and through it
        // initViews.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Views are bound before initViews, which uses all three of them.
        mDrawer = ((DrawerLayout) hasViews.internalFindViewById(R.id.drawer_layout));
        mDrawerFrame = ((ViewGroup) hasViews.internalFindViewById(R.id.drawer_frame));
        mToolbar = ((Toolbar) hasViews.internalFindViewById(R.id.toolbar));
        initViews();
    }

    private void injectFragmentArguments_() {
        Bundle args = getArguments();
        if (args != null) {
            if (args.containsKey(M_NAVIGATION_CONTEXT_ARG)) {
                mNavigationContext = ((Serializable) args.getSerializable(M_NAVIGATION_CONTEXT_ARG));
            }
            if (args.containsKey(M_PAGE_ARG)) {
                mPage = ((CFPage) args.getParcelable(M_PAGE_ARG));
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved under the key that restoreSavedInstanceState_ reads on recreation.
        outState.putParcelable("mTypedPage", mTypedPage);
    }

    private void restoreSavedInstanceState_(Bundle savedInstanceState) {
        // On a first creation there is no saved state, so mTypedPage keeps its current value.
        if (savedInstanceState == null) {
            return ;
        }
        mTypedPage = ((TypedPage) savedInstanceState.getParcelable("mTypedPage"));
    }

    @Override
    protected void updateAppearence() {
        // Calls from the main thread run at once; calls from any other thread are posted to it.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.updateAppearence();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    NavDrawerFragment_.super.updateAppearence();
                }
            }, 0L);
        }
    }

    @Override
    void navigateOnUiThread(final CFPage page, final Serializable context, final Fragment sourceFragment, final int targetFragmentIndex) {
        // Always posted to the main thread with no delay, even when the caller is already on it.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                NavDrawerFragment_.super.navigateOnUiThread(page, context, sourceFragment, targetFragmentIndex);
            }
        }
        , 0L);
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, NavDrawerFragment>
    {


        @Override
        public NavDrawerFragment build() {
            // The builder's arguments become the fragment's arguments, where
            // injectFragmentArguments_ finds them.
            NavDrawerFragment_ fragment_ = new NavDrawerFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public FragmentBuilder_ mNavigationContext(Serializable context) {
            args.putSerializable("mNavigationContext", context);
            return this;
        }

        public FragmentBuilder_ mPage(CFPage page) {
            args.putParcelable("mPage", page);
            return this;
        }
    }

}
