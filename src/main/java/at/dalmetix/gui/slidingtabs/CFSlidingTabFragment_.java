/*
 * Subclass that binds the fragment to its layout and arguments. onCreate installs its own
 * view-change notifier while init_ loads arguments, preferences, runtime and saved state;
 * onViewCreated then fires onViewChanged, which finds the pager and tab layout and calls initView.
 * It runs updateAppearence and dispatchFirstNavBarSettings on the main thread and offers a builder
 * that packs the page and navigation context into the fragment arguments.
 */
package at.dalmetix.gui.slidingtabs;

import android.os.Bundle;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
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

public final class CFSlidingTabFragment_
    extends CFSlidingTabFragment
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier is swapped in only around init_, so this instance registers as its own
        // listener; the previous notifier is then restored for other objects.
        OnViewChangedNotifier onViewChangedNotifierPrevious = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(onViewChangedNotifierPrevious);
    }

    /**
     * Returns null before onCreateView and after onDestroyView, since lookups go through the
     * stored root view.
     */
    public <T extends View> T internalFindViewById(int id) {
        if (contentView_ == null) {
            return null;
        }
        return ((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates fragment_slidingtabs when the base class returns no view.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_slidingtabs, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // View fields are cleared only after super.onDestroyView, which still calls
        // tabLayout.removeAllTabs and needs the views.
        super.onDestroyView();
        contentView_ = null;
        mViewPager = null;
        tabLayout = null;
    }

    /**
     * Arguments, runtime and the saved typed page are set before restoreTypedPage and
     * initTypedPage run, so those steps can read mPage, mRuntime and mTypedPage.
     */
    private void init_(Bundle savedInstanceState) {
        mPrefs = new AppPreferences_(getActivity());
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
        mRuntime = CFRuntime_.getInstance_(getActivity());
        restoreSavedInstanceState_(savedInstanceState);
        restoreTypedPage();
        initTypedPage();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static CFSlidingTabFragment_.FragmentBuilder_ builder() {
        return new CFSlidingTabFragment_.FragmentBuilder_();
    }

    /**
     * Binds views by id and then calls initView; an id missing from the layout leaves its field
     * null.
     */
    public void onViewChanged(HasViews hasViews) {
        mViewPager = ((ViewPager) hasViews.internalFindViewById(R.id.pager));
        tabLayout = ((TabLayout) hasViews.internalFindViewById(R.id.slidingTabs));
        initView();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        if (args_ != null) {
            if (args_.containsKey(M_NAVIGATION_CONTEXT_ARG)) {
                mNavigationContext = args_.getSerializable(M_NAVIGATION_CONTEXT_ARG);
            }
            if (args_.containsKey(M_PAGE_ARG)) {
                mPage = ((CFPage) args_.getParcelable(M_PAGE_ARG));
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the typed page under "mTypedPage", the key restoreSavedInstanceState_ reads back
        // on recreation.
        outState.putParcelable("mTypedPage", mTypedPage);
    }

    public final static String M_NAVIGATION_CONTEXT_ARG = "mNavigationContext";

    public final static String M_PAGE_ARG = "mPage";

    private void restoreSavedInstanceState_(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            return ;
        }
        this.mTypedPage = (TypedPage) savedInstanceState.getParcelable("mTypedPage");
    }

    protected void updateAppearence() {
        // Runs directly on the main thread; from any other thread it posts the call with no delay.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.updateAppearence();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                public void run() {
                    CFSlidingTabFragment_.super.updateAppearence();
                }

            }
                    , 0L);
        }
    }

    /**
     * Always posts, even from the main thread, so the dispatch runs after the current getItem call
     * has returned.
     */
    void dispatchFirstNavBarSettings() {
        UiThreadExecutor.runTask("", new Runnable() {


            public void run() {
                CFSlidingTabFragment_.super.dispatchFirstNavBarSettings();
            }

        }
                , 0L);
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, CFSlidingTabFragment>
    {


        /**
         * The arguments set here are read back by injectFragmentArguments_ during onCreate.
         */
        public CFSlidingTabFragment build() {
            CFSlidingTabFragment_ fragment_ = new CFSlidingTabFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public CFSlidingTabFragment_.FragmentBuilder_ mNavigationContext(Serializable mNavigationContext) {
            args.putSerializable(CFSlidingTabFragment_.M_NAVIGATION_CONTEXT_ARG, mNavigationContext);
            return this;
        }

        public CFSlidingTabFragment_.FragmentBuilder_ mPage(CFPage mPage) {
            args.putParcelable(CFSlidingTabFragment_.M_PAGE_ARG, mPage);
            return this;
        }

    }

}
