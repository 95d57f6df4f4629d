/*
 * Wraps the tab fragment with lifecycle wiring that fills its fields and finds its views. onCreate
 * installs this fragment's OnViewChangedNotifier while init_ sets preferences, arguments, runtime
 * and saved typed page. Once the view exists, onViewCreated fires onViewChanged, which binds the
 * pager and tab layout and calls initView. FragmentBuilder_ packs the navigation context and page
 * into the arguments bundle that injectFragmentArguments_ later reads.
 */
package at.dalmetix.gui.tabs;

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

public final class SlidingTabFragment_ extends SlidingTabFragment
        implements HasViews, OnViewChangedListener {

  /**
   * Bundle keys shared by FragmentBuilder_ when writing and injectFragmentArguments_ when reading;
   * both sides must use the same key.
   */
  public static final String M_NAVIGATION_CONTEXT_ARG = "mNavigationContext";
  public static final String M_PAGE_ARG = "mPage";

  private View contentView_;

  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

  public void onCreate(Bundle savedInstanceState) {
    // Makes this fragment's notifier the current one, so the registerOnViewChangedListener call
    // inside init_ attaches to it rather than to another component's.
    OnViewChangedNotifier previousNotifier =
        OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
    // Fields are filled before super.onCreate so the parent's onCreate already sees arguments,
    // runtime and typed page.
    init_(savedInstanceState);
    super.onCreate(savedInstanceState);
    // Puts back whichever notifier was current before, so nesting with other components does not
    // leak this one.
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
  }

  public <T extends View> T internalFindViewById(int id) {
    // Returns null before onCreateView and after onDestroyView, since contentView_ is only set
    // between them.
    return (contentView_ == null) ? null : (T) contentView_.findViewById(id);
  }

  @Override
  public View onCreateView(
      LayoutInflater inflater,
      ViewGroup container,
      Bundle savedInstanceState) {
    contentView_ = super.onCreateView(inflater, container, savedInstanceState);
    // The parent may build its own view; the fragment_tabs layout is inflated only when it returns
    // null.
    if (contentView_ == null) {
      contentView_ = inflater.inflate(R.layout.fragment_tabs, container, false);
    }
    return contentView_;
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // Dropping the view and its child references keeps them from outliving the destroyed view and
    // makes lookups return null.
    contentView_ = null;
    mViewPager = null;
    tabLayout = null;
  }

  private void init_(Bundle savedInstanceState) {
    mPrefs = new AppPreferences_(getActivity());
    OnViewChangedNotifier.registerOnViewChangedListener(this);
    injectFragmentArguments_();
    mRuntime = CFRuntime_.getInstance_(getActivity());
    // Saved state is read after arguments and runtime are set, and before restoreTypedPage and
    // initTypedPage, so those two calls run with every field above already filled.
    restoreSavedInstanceState_(savedInstanceState);
    restoreTypedPage();
    initTypedPage();
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // Triggers onViewChanged on this fragment, binding views only once the content view exists.
    onViewChangedNotifier_.notifyViewChanged(this);
  }

  public static SlidingTabFragment_.FragmentBuilder_ builder() {
    return new SlidingTabFragment_.FragmentBuilder_();
  }

  public void onViewChanged(HasViews hasViews) {
    mViewPager = (ViewPager) hasViews.internalFindViewById(R.id.pager);
    tabLayout = (TabLayout) hasViews.internalFindViewById(R.id.newTabs);

    initView();
  }

  private void injectFragmentArguments_() {
    Bundle args_ = getArguments();
    if (args_ != null) {
      // A missing key leaves the field at its current value.
      if (args_.containsKey(M_NAVIGATION_CONTEXT_ARG)) {
        mNavigationContext = ((Serializable) args_.getSerializable(M_NAVIGATION_CONTEXT_ARG));
      }
      if (args_.containsKey(M_PAGE_ARG)) {
        mPage = ((CFPage) args_.getParcelable(M_PAGE_ARG));
      }
    }
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // Saved under the same "mTypedPage" key that restoreSavedInstanceState_ reads back.
    outState.putParcelable("mTypedPage", this.mTypedPage);
  }

  private void restoreSavedInstanceState_(Bundle savedInstanceState) {
    if (savedInstanceState == null) {
      return;
    }
    mTypedPage = ((TypedPage) savedInstanceState.getParcelable("mTypedPage"));
  }

  @Override
  protected void updateAppearence() {
    // Runs directly on the main thread; from any other thread the call is posted to the UI thread
    // with no delay.
    if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
      super.updateAppearence();
      return;
    } else {
      UiThreadExecutor.runTask("", new Runnable() {


        @Override
        public void run() {
          SlidingTabFragment_.super.updateAppearence();
        }
      }, 0);
    }
  }

  @Override
  void dispatchFirstNavBarSettings() {
    // Always posted, even from the main thread, so it runs after the current UI message finishes.
    UiThreadExecutor.runTask("", new Runnable() {


      @Override
      public void run() {
        SlidingTabFragment_.super.dispatchFirstNavBarSettings();
      }
    }, 0);
  }

  public static class FragmentBuilder_
      extends FragmentBuilder<SlidingTabFragment_.FragmentBuilder_, SlidingTabFragment> {


    @Override
    public SlidingTabFragment build() {
      SlidingTabFragment_ fragment_ = new SlidingTabFragment_();
      // The builder's accumulated bundle becomes the fragment arguments that init_ reads during
      // onCreate.
      fragment_.setArguments(args);
      return fragment_;
    }

    public SlidingTabFragment_.FragmentBuilder_ mNavigationContext(Serializable mNavigationContext) {
      args.putSerializable(M_NAVIGATION_CONTEXT_ARG, mNavigationContext);
      return this;
    }

    public SlidingTabFragment_.FragmentBuilder_ mPage(CFPage mPage) {
      args.putParcelable(M_PAGE_ARG, mPage);
      return this;
    }
  }
}
