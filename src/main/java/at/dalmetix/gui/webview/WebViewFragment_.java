/*
 * Wraps the web view fragment with lifecycle wiring, service lookups and thread routing. onCreate
 * installs this fragment's notifier while init_ fills preferences, arguments, runtime services and
 * the saved typed page, then calls init. After the view is created, onViewChanged binds the
 * WebView and calls initView. Callback delivery and JavaScript calls are moved onto the UI thread.
 * Runtime start-up and network requests are moved onto a background executor. onActivityResult
 * sends request codes 1 to 5 to their handlers.
 */
package at.dalmetix.gui.webview;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import at.dalmetix.application.AppPreferences_;
import at.dalmetix.gui.animation.CFAnimator_;
import at.dalmetix.runtime.CFNavigationManager_;
import at.dalmetix.runtime.CFPage;
import at.dalmetix.runtime.CFRuntime_;
import at.dalmetix.runtime.DataPool_;
import at.dalmetix.runtime.Persistence_;
import at.dalmetix.runtime.TypedPage;
import at.dalmetix.runtime.analytics.CFAnalytics_;
import at.dalmetix.runtime.calendar.CFCalendarEvents_;
import at.dalmetix.runtime.identity.CFIdentity_;
import at.dalmetix.runtime.location.CFBackgroundLocationRetriever_;
import at.dalmetix.runtime.location.CFLocationFencer_;
import at.dalmetix.runtime.location.CFLocationRetriever_;
import at.dalmetix.runtime.network.CFHttpRequest;
import at.dalmetix.runtime.network.CFHttpResult;
import at.dalmetix.runtime.network.CFNetworkClient_;
import at.dalmetix.runtime.notification.CFNotificationManager_;
import at.dalmetix.runtime.privacy.CFPrivacy_;
import at.dalmetix.runtime.share.CFShare_;
import at.cloudfacesapp.R;

import java.io.Serializable;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;
import org.json.JSONArray;
import org.json.JSONObject;

@SuppressWarnings({
  "deprecation",
  "unused",
  "NullableProblems"
})
public final class WebViewFragment_ extends WebViewFragment
  implements HasViews, OnViewChangedListener
{

  // Argument keys shared by FragmentBuilder_ and injectFragmentArguments_; a name changed on one
  // side only makes the value silently absent.
  public static final String M_PAGE_ARG = "mPage";
  public static final String M_IS_NAV_DRAWER_PAGE_ARG = "mIsNavDrawerPage";
  public static final String M_NAVIGATION_CONTEXT_ARG = "mNavigationContext";
  private View contentView_;
  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // The current notifier is swapped so the listener registered in init_ attaches to this
    // fragment, then restored after super.onCreate.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
    init_(savedInstanceState);
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
  }

  @SuppressWarnings({
    "unchecked",
    "TypeParameterHidesVisibleType"
  })
  public <T extends View> T internalFindViewById(int id) {
    // Null before onCreateView and after onDestroyView, because contentView_ is set only between
    // the two.
    return (T)((contentView_ == null)?null:contentView_.findViewById(id));
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    contentView_ = super.onCreateView(inflater, container, savedInstanceState);
    // Falls back to inflating fragment_webview only when the parent supplies no view.
    if (contentView_ == null) {
      contentView_ = inflater.inflate(R.layout.fragment_webview, container, false);
    }
    return contentView_;
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    contentView_ = null;
    // Clearing the WebView reference stops it from being held after its view is destroyed.
    mWebView = null;
  }

  private void init_(Bundle savedInstanceState) {
    mPrefs = new AppPreferences_(getActivity());
    // mPrefs and mAppPrefs each get their own AppPreferences_ instance over the same activity.
    mAppPrefs = new AppPreferences_(getActivity());
    OnViewChangedNotifier.registerOnViewChangedListener(this);
    injectFragmentArguments_();
    mRuntime = CFRuntime_.getInstance_(getActivity());
    mPersistStorage = Persistence_.getInstance_(getActivity());
    mTempStorage = DataPool_.getInstance_(getActivity());
    mNetworkClient = CFNetworkClient_.getInstance_(getActivity());
    mLocationFencer = CFLocationFencer_.getInstance_(getActivity());
    mLocationRetriever = CFLocationRetriever_.getInstance_(getActivity());
    mBackgroundLocationRetriever = CFBackgroundLocationRetriever_.getInstance_(getActivity());
    mNotificationManager = CFNotificationManager_.getInstance_(getActivity());
    mIdentity = CFIdentity_.getInstance_(getActivity());
    mShare = CFShare_.getInstance_(getActivity());
    mCalendarEvents = CFCalendarEvents_.getInstance_(getActivity());
    mPrivacy = CFPrivacy_.getInstance_(getActivity());
    mAnalytics = CFAnalytics_.getInstance_(getActivity());
    mNavigationManager = CFNavigationManager_.getInstance_(getActivity());
    mAnimator = CFAnimator_.getInstance_(getActivity());
    // Saved state comes after arguments and services, and init runs last, so each call from here
    // on sees every field above already set.
    restoreSavedInstanceState_(savedInstanceState);
    restoreTypedPage();
    initTypedPage();
    this.init();
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // Calls onViewChanged on this fragment, which needs the content view to exist to find the
    // WebView.
    onViewChangedNotifier_.notifyViewChanged(this);
  }

  public static WebViewFragment_.FragmentBuilder_ builder() {
    return new WebViewFragment_.FragmentBuilder_();
  }

  @Override
  public void onViewChanged(HasViews hasViews) {
    // Null if the inflated layout has no R.id.webview; initView runs either way.
    mWebView = (WebView) hasViews.internalFindViewById(R.id.webview);
    initView();
  }

  private void injectFragmentArguments_() {
    Bundle args = getArguments();
    if (args!= null) {
      if (args.containsKey(M_NAVIGATION_CONTEXT_ARG)) {
        mNavigationContext = ((Serializable) args.getSerializable(M_NAVIGATION_CONTEXT_ARG));
      }
      if (args.containsKey(M_PAGE_ARG)) {
        mPage = ((CFPage) args.getParcelable(M_PAGE_ARG));
      }
      if (args.containsKey(M_IS_NAV_DRAWER_PAGE_ARG)) {
        // With the key absent, mIsNavDrawerPage keeps its default instead of becoming false.
        mIsNavDrawerPage = (args.getBoolean(M_IS_NAV_DRAWER_PAGE_ARG));
      }
    }
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // Only the typed page is saved; the other fields come back from arguments and service lookups
    // on the next onCreate.
    outState.putParcelable("mTypedPage", this.mTypedPage);
  }

  private void restoreSavedInstanceState_(Bundle savedInstanceState) {
    if (savedInstanceState == null) {
      return;
    }
    // Overwrites mTypedPage only when a saved bundle exists, before restoreTypedPage runs.
    mTypedPage = ((TypedPage) savedInstanceState.getParcelable("mTypedPage"));
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // The parent always sees the result first; codes outside 1 to 5 stop there. For example,
    // requestCode 2 reaches onCameraResult.
    switch (requestCode) {
      case 1:
        {
          this.onScanResult(resultCode, data);
        }
      break;
      case 2:
        {
          this.onCameraResult(resultCode, data);
        }
      break;
      case 3:
        {
          this.onAlbumRequest(resultCode, data);
        }
      break;
      case 4:
        {
          this.onPaymentResult(resultCode, data);
        }
      break;
      case 5:
        {
          this.onNavigationResult(resultCode, data);
        }
      break;
    }
  }

  @Override
  protected void updateAppearence() {
    // Runs inline on the main thread; from any other thread it is posted to the UI thread with
    // zero delay.
    if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
      super.updateAppearence();
    } else {
      UiThreadExecutor.runTask("", new Runnable() {


        @Override
        public void run() {
          WebViewFragment_.super.updateAppearence();
        }

      }, 0);
    }
  }

  @Override
  void displayErrorMessage() {
    // Always posted, even from the main thread, so the message shows after the current UI work.
    UiThreadExecutor.runTask("", new Runnable() {


      @Override
      public void run() {
        WebViewFragment_.super.displayErrorMessage();
      }

    }, 0);
  }

  @Override
  void callNetworkRequestResponse(final CFHttpResult result, final int callbackId) {
    // Network results usually come from the background task below, so the response is handed to
    // the UI thread before the parent handles it.
    UiThreadExecutor.runTask("", new Runnable() {


      @Override
      public void run() {
        WebViewFragment_.super.callNetworkRequestResponse(result, callbackId);
      }

    }, 0);
  }

  @Override
  protected void deliverResultForCallback(final int callbackId) {
    // The same thread check is used by every deliverResultForCallback overload. It avoids an extra
    // post when the caller is already on the main thread and keeps call order for those callers.
    if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
      super.deliverResultForCallback(callbackId);
    } else {
      UiThreadExecutor.runTask("", new Runnable() {


        @Override
        public void run() {
          WebViewFragment_.super.deliverResultForCallback(callbackId);
        }

      }, 0);
    }
  }

  @Override
  protected void deliverResultForCallback(final int callbackId, final boolean result) {
    if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
      super.deliverResultForCallback(callbackId, result);
    } else {
      UiThreadExecutor.runTask("", new Runnable() {


        @Override
        public void run() {
          WebViewFragment_.super.deliverResultForCallback(callbackId, result);
        }

      }, 0);
    }
  }

  @Override
  protected void deliverResultForCallback(final int callbackId, final String result) {
    if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
      super.deliverResultForCallback(callbackId, result);
    } else {
      UiThreadExecutor.runTask("", new Runnable() {


        @Override
        public void run() {
          WebViewFragment_.super.deliverResultForCallback(callbackId, result);
        }

      }, 0);
    }
  }

  @Override
  protected void deliverResultForCallback(final int callbackId, final JSONObject jsonResponse) {
    if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
      super.deliverResultForCallback(callbackId, jsonResponse);
    } else {
      UiThreadExecutor.runTask("", new Runnable() {


        @Override
        public void run() {
          WebViewFragment_.super.deliverResultForCallback(callbackId, jsonResponse);
        }

      }, 0);
    }
  }

  @Override
  protected void deliverResultForCallback(final int callbackId, final JSONArray jsonResponse) {
    if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
      super.deliverResultForCallback(callbackId, jsonResponse);
    } else {
      UiThreadExecutor.runTask("", new Runnable() {


        @Override
        public void run() {
          WebViewFragment_.super.deliverResultForCallback(callbackId, jsonResponse);
        }

      }, 0);
    }
  }

  @Override
  protected void callJavaScriptFunction(final String functionName, final String functionParameters) {
    if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
      super.callJavaScriptFunction(functionName, functionParameters);
    } else {
      UiThreadExecutor.runTask("", new Runnable() {


        @Override
        public void run() {
          WebViewFragment_.super.callJavaScriptFunction(functionName, functionParameters);
        }

      }, 0);
    }
  }

  @Override
  protected void callJavaScriptFunction(final String functionName) {
    if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
      super.callJavaScriptFunction(functionName);
    } else {
      UiThreadExecutor.runTask("", new Runnable() {


        @Override
        public void run() {
          WebViewFragment_.super.callJavaScriptFunction(functionName);
        }

      }, 0);
    }
  }

  @Override
  void initRuntime(final String instance) {
    // Runs the parent's runtime start-up on a background thread with zero delay, so this call
    // returns at once.
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


      @Override
      public void execute() {
        try {
          WebViewFragment_.super.initRuntime(instance);
        } catch (Throwable e) {
          // Throwables are passed to the default uncaught handler so a failure in the background
          // task is not silently dropped.
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
      }

    });
  }

  @Override
  void processNetworkRequestAsync(final CFHttpRequest request, final boolean asyncCall, final int callbackId) {
    // The request runs off the UI thread; its result comes back through
    // callNetworkRequestResponse, which posts to the UI thread.
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


      @Override
      public void execute() {
        try {
          WebViewFragment_.super.processNetworkRequestAsync(request, asyncCall, callbackId);
        } catch (Throwable e) {
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
      }

    });
  }

  public static class FragmentBuilder_
    extends FragmentBuilder<WebViewFragment_.FragmentBuilder_, WebViewFragment>
  {


    @Override
    public WebViewFragment build() {
      WebViewFragment_ fragment_ = new WebViewFragment_();
      // Sets the accumulated bundle as arguments; init_ reads it during onCreate.
      fragment_.setArguments(args);
      return fragment_;
    }

    public WebViewFragment_.FragmentBuilder_ mNavigationContext(Serializable mNavigationContext) {
      args.putSerializable(M_NAVIGATION_CONTEXT_ARG, mNavigationContext);
      return this;
    }

    public WebViewFragment_.FragmentBuilder_ mPage(CFPage mPage) {
      args.putParcelable(M_PAGE_ARG, mPage);
      return this;
    }

    /**
     * Stored with putBoolean, so it pairs with the getBoolean read in injectFragmentArguments_.
     */
    public WebViewFragment_.FragmentBuilder_ mIsNavDrawerPage(boolean mIsNavDrawerPage) {
      args.putBoolean(M_IS_NAV_DRAWER_PAGE_ARG, mIsNavDrawerPage);
      return this;
    }
  }
}
