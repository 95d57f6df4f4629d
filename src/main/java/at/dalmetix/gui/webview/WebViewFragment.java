/*
 * Hosts one HTML page of the runtime in a WebView and gives its script access to native features
 * through named JavaScript interface objects, which are registered before the page loads. Script
 * calls arrive on adapter methods. Each method either answers directly, starts a system activity
 * whose result comes back through an @OnActivityResult handler, or runs work in the background.
 * Most answers end in a deliverResultForCallback overload, which evaluates
 * NativeBridge.resultForCallback with the caller's numeric id. The pending ids for the scanner,
 * camera, payment and permission flows live in single fragment fields, so a newer request replaces
 * an older one. Lifecycle methods register and unregister broadcast receivers that forward push,
 * back-button and connectivity events into the page, and setIsActive tells the page when it
 * becomes active or inactive.
 */
package at.dalmetix.gui.webview;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.location.Location;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.content.FileProvider;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.GeolocationPermissions;
import android.webkit.JavascriptInterface;
import android.webkit.PermissionRequest;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import at.dalmetix.application.AppPreferences_;
import at.dalmetix.gui.animation.CFAnimator;
import at.dalmetix.gui.base.BaseActivity;
import at.dalmetix.gui.base.BaseFragment;
import at.dalmetix.gui.base.RuntimeActivity;
import at.dalmetix.gui.navdrawer.CFNavDrawerPage;
import at.dalmetix.gui.navdrawer.NavDrawerFragment;
import at.dalmetix.gui.navdrawer.NavDrawerFragment_;
import at.dalmetix.gui.navigation.NavigationActivity;
import at.dalmetix.gui.navigation.NavigationActivity_;
import at.dalmetix.gui.slidingtabs.CFSlidingTabFragment;
import at.dalmetix.gui.tabs.CFTabPage;
import at.dalmetix.gui.widgets.CFCustomToggle;
import at.dalmetix.runtime.CFNavigationManager;
import at.dalmetix.runtime.CFPage;
import at.dalmetix.runtime.DataPool;
import at.dalmetix.runtime.Persistence;
import at.dalmetix.runtime.TypedPage;
import at.dalmetix.runtime.analytics.CFAnalytics;
import at.dalmetix.runtime.calendar.CFCalendarEvents;
import at.dalmetix.runtime.debuglog.DebugLog;
import at.dalmetix.runtime.dialog.CFDialog;
import at.dalmetix.runtime.dialog.CFDialogBuilderFactory;
import at.dalmetix.runtime.exceptions.StorageException;
import at.dalmetix.runtime.external.ExternalContentActivity_;
import at.dalmetix.runtime.facebook.FacebookFragment;
import at.dalmetix.runtime.identity.CFIdentity;
import at.dalmetix.runtime.interfaces.IStorage;
import at.dalmetix.runtime.location.CFBackgroundLocationRetriever;
import at.dalmetix.runtime.location.CFGeofence;
import at.dalmetix.runtime.location.CFLocationCoder;
import at.dalmetix.runtime.location.CFLocationFencer;
import at.dalmetix.runtime.location.CFLocationRetriever;
import at.dalmetix.runtime.network.CFHttpRequest;
import at.dalmetix.runtime.network.CFHttpResult;
import at.dalmetix.runtime.network.CFNetworkClient;
import at.dalmetix.runtime.notification.CFNotificationManager;
import at.dalmetix.runtime.privacy.CFPrivacy;
import at.dalmetix.runtime.share.CFShare;
import at.dalmetix.runtime.utils.CursorUtils;
import at.dalmetix.runtime.utils.JSONUtils;
import at.dalmetix.runtime.utils.LocalFileAccess;
import at.dalmetix.runtime.utils.Permission;
import at.cloudfacesapp.R;

import com.facebook.FacebookException;
import com.facebook.login.LoginResult;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.zxing.client.android.Intents;
import com.hiflying.smartlink.OnSmartLinkListener;
import com.hiflying.smartlink.SmartLinkedModule;
import com.hiflying.smartlink.v7.MulticastSmartLinker;
import com.journeyapps.barcodescanner.CaptureActivity;
import com.paypal.android.sdk.payments.PayPalConfiguration;
import com.paypal.android.sdk.payments.PayPalItem;
import com.paypal.android.sdk.payments.PayPalPayment;
import com.paypal.android.sdk.payments.PayPalPaymentDetails;
import com.paypal.android.sdk.payments.PayPalService;
import com.paypal.android.sdk.payments.PaymentActivity;
import com.paypal.android.sdk.payments.PaymentConfirmation;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Serializable;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.UUID;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@EFragment(R.layout.fragment_webview)
public class WebViewFragment extends BaseFragment {

    /**
     * Static, so every instance shares it. Console messages are appended only while
     * NavigationActivity.enableDebugOverlay is set, and nothing here removes entries.
     */
    public static ArrayList<DebugLog> debugLog = new ArrayList<>();
    //notifications
    public static final String NOTIFICATION_MESSAGE_OPENED = "PushMessageOpened";
    /**
     * Extra key read by the push receiver. Its value is inserted into the onPushMessageReceived
     * call without quoting, so the sender has to put a JavaScript expression in it, such as a
     * quoted string or an object literal.
     */
    public static final String NOTIFICATION_MESSAGE_OPENED_EXTRA = "PushMessageOpened_PushAction";
    /**
     * Local broadcast action that the back-pressed receiver turns into a guarded call of
     * backButtonPressed in the page.
     */
    public static final String BACK_BUTTON_PRESSED = "OnBackButtonPressed";
    /**
     * Local broadcast action forwarded to onBackPressedInNavigation in the page.
     */
    public static final  String BACK_BUTTON_PRESSED_IN_NAVIGATION = "OnBackButtonPressedInNavigation";
    /**
     * Action of the local broadcast that marks this page's native bridge as loaded. Only
     * non-drawer pages listen for it.
     */
    private static final String NOTIFICATION_NATIVE_BRIDGE_LOADED = "CFLoaded";
    //codes for activity result
    private static final int REQUEST_CODE_QR_CODE = 1;
    private static final int REQUEST_CODE_CAMERA = 2;
    private static final int REQUEST_CODE_ALBUM = 3;
    private static final int REQUEST_CODE_PAYMENT = 4;
    /**
     * Handled by onNavigationResult, which can reopen the root drawer page after returning with an
     * empty back stack.
     */
    public static final int REQUEST_CODE_NAVIGATION = 5;
    //directories for camera images
    private static final String INTERNAL_IMAGE_DIR = "pictures";
    /**
     * Subfolder name passed, together with the public pictures directory, when the copy target for
     * album picks is prepared.
     */
    private static final String EXTERNAL_CAPTURE_DIR = "tmp_pictures";

    /**
     * capturePicture compares its source argument with this value exactly. Any other value,
     * including a lowercase spelling, takes the album path.
     */
    private static final String CAMERA_SOURCE_CAMERA = "PHOTO";
    /**
     * When resultType equals this value, images are returned as Base64 JPEG text. Any other value
     * returns a URI string instead.
     */
    private static final String CAMERA_RESULT_TYPE_DATA = "DATA";

    /**
     * Supplied by whoever creates the fragment. It is true for pages inside a navigation drawer.
     * Such pages skip the bridge-loaded receiver, keep their active state on pause, get no toolbar
     * content view and are not animated.
     */
    @FragmentArg
    boolean mIsNavDrawerPage;

    //the layout
    @ViewById(R.id.webview)
    WebView mWebView;

    /**
     * Starts from the page definition in init. applyNavigationBarProperties may force it to true,
     * which then hides the action bar.
     */
    public boolean mFullscreen;
    /**
     * Full URL loaded into the WebView, built in init from the page's relative source.
     */
    private String mSource;

    /**
     * Each of these three fields holds only the most recent pending id. Starting a second scan,
     * capture or payment before the first returns replaces the earlier id, and the first caller
     * then receives no answer.
     */
    private int mQrCodeCallbackId;
    private int mCameraCallbackId;
    private int mPaymentCallbackId;

    public static String stringName;

    /**
     * Target URI prepared by capturePicture. For the camera it is the FileProvider URI of the temp
     * photo; for album picks it is the copy destination used when a picture needs rotating.
     */
    private Uri mCameraStorageUri;
    /**
     * Set on each capturePicture call. onAlbumRequest and processImageUri read it to choose Base64
     * data over a URI string.
     */
    private boolean mCameraDataResult;

    /**
     * Generated preferences wrapper. It holds the badge count, the push token and the fencing URL
     * used by the adapters.
     */
    @org.androidannotations.annotations.sharedpreferences.Pref
    AppPreferences_ mAppPrefs;
    //callback id for permission requests
    protected int mPermissionsCallbackId;

    @Bean
    CFNavigationManager mNavigationManager;
    @Bean
    CFNetworkClient mNetworkClient;
    /**
     * Both storage fields share the IStorage interface but are backed by Persistence and DataPool
     * respectively. Each one is exposed to script through its own StorageAdapter.
     */
    @Bean(Persistence.class)
    IStorage mPersistStorage;
    @Bean(DataPool.class)
    IStorage mTempStorage;
    @Bean
    CFIdentity mIdentity;
    @Bean
    CFNotificationManager mNotificationManager;
    @Bean
    CFLocationRetriever mLocationRetriever;
    @Bean
    CFBackgroundLocationRetriever mBackgroundLocationRetriever;
    @Bean
    CFPrivacy mPrivacy;
    @Bean
    CFCalendarEvents mCalendarEvents;
    @Bean
    CFShare mShare;
    @Bean
    CFLocationFencer mLocationFencer;
    @Bean
    CFAnimator mAnimator;
    @Bean
    CFAnalytics mAnalytics;

    /**
     * Static, so the path of the last file made by createImageFile outlives the fragment instance.
     * onCameraResult reads this path rather than the URI in the result intent.
     */
    private static String mCurrentPhotoPath = "";
    /**
     * Prefix chosen by createImageFile and handed on to resaveBitmap.
     */
    private static String imageFileName;
    //Toolbar (header)
    protected Toolbar bar;


    /**
     * Registered only for non-drawer pages, between onStart and onStop. Once it fires, setIsActive
     * starts sending activity events to the page.
     */
    private final BroadcastReceiver mNativeBridgeLoadedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            mNativeBridgeLoaded = true;
            setIsActive(true);
        }
    };
    /**
     * Stays false until the bridge-loaded broadcast arrives, and gates the second half of
     * setIsActive.
     */
    private boolean mNativeBridgeLoaded;

    //Push
    private final BroadcastReceiver mPushMessageReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context,Intent intent) {
            // The extra is inserted without quotes, so the page evaluates it as script. A missing
            // extra yields the word null as the argument.
            String pushAction = intent.getStringExtra(NOTIFICATION_MESSAGE_OPENED_EXTRA);
            Log.d(getClass().getName(), "onPushMessageReceived");
            mWebView.loadUrl("javascript:onPushMessageReceived("+ pushAction +");");
        }
    };

    private final BroadcastReceiver mConnectionListener = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Runs on every connectivity broadcast. A connected network passes the current Wi-Fi
            // SSID as a quoted JSON string; otherwise the page receives the literal null.
            ConnectivityManager conMgr =  (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = conMgr.getActiveNetworkInfo();
            if (activeNetwork != null && activeNetwork.isConnected()) {
                // The typeof guard keeps pages that define no onConnectionChanged from raising a
                // script error.
                mWebView.loadUrl("javascript:if(typeof onConnectionChanged=='function'){onConnectionChanged(" + JSONObject.quote(getCurrentWifiSSID()) + "); }");
            } else {
                mWebView.loadUrl("javascript:if(typeof onConnectionChanged=='function'){onConnectionChanged(" + null + ");}");
            }
        }
    };

    private final BroadcastReceiver mOnBackPressedListener = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            mWebView.loadUrl("javascript:if(typeof backButtonPressed=='function'){backButtonPressed();}");
        }
    };

    private final BroadcastReceiver mOnBackPressedInNavigationListener = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Unlike the other forwarded events, this call has no typeof guard, so a page that
            // receives this broadcast has to define onBackPressedInNavigation.
            mWebView.loadUrl("javascript:onBackPressedInNavigation()");
        }
    };

    /**
     * Last state passed to setIsActive. Once the bridge has loaded, events go out only on a
     * change, so repeated calls with the same value stay silent.
     */
    private boolean mIsActive;

    //Loads a remote application from the given base url
    @Background
    void initRuntime(String baseUrl) {
        // Runs off the UI thread. Override mode is switched on before loading so the runtime
        // treats the app at baseUrl as remote, and the root page then opens with
        // FLAG_ACTIVITY_CLEAR_TOP. Any failure switches override mode back off.
        try {
            mRuntime.setOverrideRemoteApp(true);
            mRuntime.initRemoteApplication(Uri.parse(baseUrl));
            CFPage rootPage = mRuntime.getRootPage();
            getNavigation().navigate(rootPage,null,null,Intent.FLAG_ACTIVITY_CLEAR_TOP);
        } catch (Exception e) {
            //Turn off override mode
            mRuntime.setOverrideRemoteApp(false);
            // displayErrorMessage is annotated @UiThread, so calling it from this background catch
            // block posts the dialog to the main thread.
            displayErrorMessage();
        }
    }

    @UiThread
    void displayErrorMessage() {
        // The dialog has a single OK button with no listener. It only informs the user and leaves
        // the current page in place.
        new AlertDialog.Builder(getActivity())
                .setTitle("Failed")
                .setMessage("Failed to load App")
                .setPositiveButton("OK", null).show();
    }

    @UiThread
    void callNetworkRequestResponse(CFHttpResult result, int callbackId) {
        // Serializes the result with Jackson, then reparses the text as an org.json object. A null
        // result or any conversion failure leaves json null, which reaches script as an empty
        // argument list.
        ObjectMapper mapper = new ObjectMapper();
        JSONObject json = null;
        try {
            json = (new JSONObject(mapper.writeValueAsString(result)));
        } catch (Exception e) {
            Log.e(getClass().getName(), "Error converting result to JSON", e);
        }
        deliverResultForCallback(callbackId,json);
    }

    @Background
    void processNetworkRequestAsync(CFHttpRequest request,boolean binary, int callbackId) {
        try {
            // Blocking request on the background thread; binary comes from sendHttpRequestBinary.
            // Success and failure both go through callNetworkRequestResponse, so script gets one
            // answer for callbackId either way.
            CFHttpResult result = mNetworkClient.sendRequest(request, binary);
            Log.d("CFLMLOG", " processNetworkRequestAsync result " + result.toString());
            callNetworkRequestResponse(result,callbackId);
        } catch (Exception e) {
            Log.e(getClass().getName(), "Error while processing asynchronous network operation", e);
            callNetworkRequestResponse(null,callbackId);
        }
    }

    @AfterInject
    void init() {

        // Runs after injection and before the views exist. The page has to be a CFHtmlPage, or
        // this cast throws.
        CFHtmlPage tpage = (CFHtmlPage) getTypedPage();
        mSource = tpage.getSource();
        // Local apps load from the copied www folder in the app's data directory when the isCopied
        // preference holds the string true, and from the bundled asset www folder otherwise. A
        // source of index.html is simply appended after that prefix. Remote apps prefix the
        // runtime's base URL instead.
        if(!mRuntime.isRemoteApp()) {
            String p = mRuntime.getPackageName();
            if (this.getContext().getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).getString("isCopied", "").equals("true")) {
                mSource = "file:///data/data/" + p + "/www/" + mSource;
            } else {
                mSource = "file:///android_asset/www/" + mSource;
            }
        } else {
            mSource = mRuntime.getBaseUrl() + mSource;
        }
        mFullscreen = tpage.isFullScreen();

        // Builds the toolbar content view here, which also sets bar before initView creates
        // HeaderAdapter and BadgeAdapter, both of which read it.
        loadContentView();
    }
    
    @SuppressLint({"SetJavaScriptEnabled", "NewApi"})
    @AfterViews
    void initView() {
        // Remote debugging of the page content is turned on for every build from KitKat on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) WebView.setWebContentsDebuggingEnabled(true);
        mWebView.setWebChromeClient(new WebChromeClient_());
        mWebView.setWebViewClient(new WebViewClient_());
        // History, form data and cache are cleared, and LOAD_NO_CACHE is set below, so each
        // fragment instance fetches the page fresh.
        mWebView.clearHistory();
        mWebView.clearFormData();
        mWebView.clearCache(true);
        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        // File URLs may read other file URLs only for local apps, whose pages are themselves
        // loaded from file URLs.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && !mRuntime.isRemoteApp()) {
            settings.setAllowFileAccessFromFileURLs(true);
        }
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
        //No caching
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        if (Build.VERSION.SDK_INT>= Build.VERSION_CODES.HONEYCOMB) {
            settings.setDisplayZoomControls(false);
        }

        // Each adapter is visible to script under the global name given. Injected objects appear
        // only after the next page load, which is why loadUrl comes after all the registrations.
        mWebView.addJavascriptInterface(new NavigationAdapter(), "CFNavigation");
        mWebView.addJavascriptInterface(new MenuNavigationAdapter(), "CFMenuNavigation");
        // One StorageAdapter class backs both names: one instance wraps mPersistStorage and the
        // other wraps mTempStorage.
        mWebView.addJavascriptInterface(new StorageAdapter(mPersistStorage), "CFPersistentStorage");
        mWebView.addJavascriptInterface(new StorageAdapter(mTempStorage), "CFVariableStorage");
        mWebView.addJavascriptInterface(new ScannerAdapter(), "CFScanner_");
        mWebView.addJavascriptInterface(new CameraAdapter(), "CFPictureChooser_");
        mWebView.addJavascriptInterface(new NetworkAdapter(), "CFNetwork_");
        mWebView.addJavascriptInterface(new FacebookAdapter(), "CFFacebook_");
        // The push and location adapters receive the preferences wrapper through their
        // constructors.
        mWebView.addJavascriptInterface(new PushNotifactionAdapter(mAppPrefs), "CFPushNotifications");
        mWebView.addJavascriptInterface(new RuntimeAdapter(), "CFRuntime_");
        mWebView.addJavascriptInterface(new LocationAdapter(mAppPrefs), "CFLocation_");
        mWebView.addJavascriptInterface(new NotificationAdapter(), "CFNotification_");
        mWebView.addJavascriptInterface(new IdentityAdapter(), "CFIdentity_");
        mWebView.addJavascriptInterface(new ShareAdapter(), "CFShare_");
        mWebView.addJavascriptInterface(new ExternalContentAdapter(), "CFExternal_");
        mWebView.addJavascriptInterface(new CalendarEventsAdapter(), "CFCalendarEvents_");
        mWebView.addJavascriptInterface(new PrivacyAdapter(), "CFPrivacy_");
        mWebView.addJavascriptInterface(new DialogAdapter(), "CFDialog_");
        mWebView.addJavascriptInterface(new AnalyticsAdapter(), "CFAnalytics_");
        mWebView.addJavascriptInterface(new BadgeAdapter(), "CFBadge_");
        mWebView.addJavascriptInterface(new HeaderAdapter(), "CFHeader_");
        mWebView.addJavascriptInterface(new PayPalAdapter(), "CFPayPal_");
        mWebView.addJavascriptInterface(new SmartLinkAdapter(), "SmartLink");
        mWebView.addJavascriptInterface(new NativeAdapter(), "CFNative");
        mWebView.loadUrl(mSource);
    }



    @Override
    public void onStart() {
        // Each local registration here pairs with an unregistration in onStop. Drawer pages skip
        // the bridge-loaded receiver, so for them mNativeBridgeLoaded stays false.
        if(!mIsNavDrawerPage) {
            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mNativeBridgeLoadedReceiver, new IntentFilter(NOTIFICATION_NATIVE_BRIDGE_LOADED));
        }
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mPushMessageReceiver, new IntentFilter(NOTIFICATION_MESSAGE_OPENED));
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mOnBackPressedListener, new IntentFilter(BACK_BUTTON_PRESSED));
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mOnBackPressedInNavigationListener, new IntentFilter(BACK_BUTTON_PRESSED_IN_NAVIGATION));
        super.onStart();
    }

    @Override
    public void onResume() {
        // Registered on the activity's context and paired with the unregister call in onPause, so
        // connection events reach the page only while it is resumed.
        getActivity().registerReceiver(mConnectionListener, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        if (mWebView.getContext() instanceof NavigationActivity_) {
            NavigationActivity activity = (NavigationActivity) mWebView.getContext();
        }
        // Re-applies the action bar state each time the page returns, because another page may
        // have changed it in the meantime.
        applyNavigationBarProperties((BaseActivity) getActivity(), mPage);
        mWebView.onResume();
        // For non-drawer pages this emits onIsActive only when the page was inactive and the
        // bridge has loaded.
        setIsActive(true);
        super.onResume();
    }

    @Override
    public void onPause() {
        // Drawer pages keep their active state while paused; other pages tell the script they
        // became inactive.
        mWebView.onPause();
        if(!mIsNavDrawerPage) {
            setIsActive(false);
        }
        getActivity().unregisterReceiver(mConnectionListener);
        // Every notification observer registered through NotificationAdapter is dropped here, so
        // script has to add its observers again after resuming.
        mNotificationManager.removeAllObservers();
        super.onPause();
    }

    @Override
    public void onStop() {
        if(!mIsNavDrawerPage) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mNativeBridgeLoadedReceiver);
        }
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mPushMessageReceiver);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mOnBackPressedListener);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mOnBackPressedInNavigationListener);
        super.onStop();
    }


    @Override
    public void onDestroy() {
        // Releases the WebView's resources. The field can be null when the views were never
        // created.
        if(mWebView != null) {
            mWebView.destroy();
        }
        super.onDestroy();
    }

    public void setIsActive(boolean isActive) {
        // Only drawer pages reach this block, and they never receive the bridge-loaded broadcast,
        // so the method returns below before storing the state. mIsActive therefore stays false
        // for them: true always sends onIsActive and false always sends onIsInActive.
        if(mIsNavDrawerPage) {
            if (isActive != mIsActive) {
                mWebView.loadUrl("javascript:if(typeof onIsActive=='function'){onIsActive();}");
            } else {
                mWebView.loadUrl("javascript:if(typeof onIsInActive=='function'){onIsInActive();}");
            }
        }

        // Non-drawer pages send nothing and store nothing until the bridge has loaded. After that,
        // onIsActive or onIsInActive goes out only on a real change of state.
        if(mNativeBridgeLoaded == false) {
            return;
        }
        if (isActive != mIsActive) {
            if(isActive) {
                Log.d(getClass().getName(), mPage.getId()+" onIsActive");
                Log.d(getClass().getName(), mPage.getType()+" onIsActiveType");

                if (mWebView != null) {
                    mWebView.loadUrl("javascript:if(typeof onIsActive=='function'){onIsActive();}");
                }

            } else {
               Log.d(getClass().getName(), mPage.getId()+" onIsInActive");
               Log.d(getClass().getName(), mPage.getType()+" onIsInActiveType");
                if (mWebView != null) {
                    mWebView.loadUrl("javascript:if(typeof onIsInActive=='function'){onIsInActive();}");
                }
            }
        }
        mIsActive = isActive;
    }


    @Override
    public boolean onLeftButtonClicked(String onLeftFunction) {
        // Calls the function named in the page's bar configuration with no arguments. Returns
        // false only when no function is configured.
        if (!TextUtils.isEmpty(onLeftFunction)) {
            mWebView.loadUrl("javascript:"+onLeftFunction+"()");
            System.err.println("Left Button Clicked");
            return true;
        }
        return false;
    }

    @Override
    public boolean onRightButtonClicked(String onRightFunction) {
        if (!TextUtils.isEmpty(onRightFunction)) {
            mWebView.loadUrl("javascript:"+onRightFunction+"()");
            System.out.println("Right Button Clicked");
            return true;
        }
        return false;
    }

    @Override
    public void onHomeButtonClicked() {
        // Serves the in-page back stack. When there is no menu navigation and the stack is not
        // empty, the top page id is popped and reopened with CLEAR_TOP; otherwise the click does
        // nothing here.
        if(mNavigationManager.getBackStack().size() > 0 && getMenuNavigation() == null ){
            CFPage page = mRuntime.getPage(mNavigationManager.getBackStack().pop());
            getNavigation().navigate(page,mNavigationManager.getNavigationContext(),this,Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
    }

    @Override
    public void applyNavigationBarProperties(BaseActivity activity, CFPage page) {
        super.applyNavigationBarProperties(activity, page);
        String type = page.getType();
        // A sliding-tab host forces fullscreen. Nothing in this method sets the flag back to
        // false, so once it is forced, later calls keep the bar hidden.
        try{
            Log.d("CFLOGTAB", "applyNavigationBarProperties CFSlidingTabFragment.isSlidingTabs -> "+CFSlidingTabFragment.isSlidingTabs);
           if(CFSlidingTabFragment.isSlidingTabs) {
               Log.d("CFLOGTAB", "slidingTabsFullscreen -> " + CFSlidingTabFragment.isSlidingTabs);
                mFullscreen = true;
            }else{
               Log.d("CFLOGTAB", "slidingTabsFullscreen is " + CFSlidingTabFragment.isSlidingTabs);
           }
        }catch (Exception e){
          Log.d("CFLOGTAB", "Exception slidingTabsFragment is null "+e);
        }
        Log.d("CFLOGTAB", "mFullscreen -> " + mFullscreen);

        // Showing or hiding the action bar needs the runtime; without it, only the base properties
        // apply.
        if(mRuntime == null) return;

        ActionBar actionBar = activity.getSupportActionBar();
        if (actionBar == null) {
            Log.e(getClass().getName(), "Action bar is null");
        } else {

            if (mFullscreen) {
                actionBar.hide();
            } else {
                actionBar.show();
            }
        }
    }

    @Override
    protected TypedPage createTypedPage() {
        // Wraps the raw page as a CFHtmlPage, which init reads for the source and the fullscreen
        // flag.
        return new CFHtmlPage(mPage,mRuntime);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
        // The second permission of the request decides the path. When it is fine location and GPS
        // is off, false is reported whatever was granted. Any other second entry reports the
        // combined grant result, and so does a request with fewer than two permissions, whose
        // out-of-range access is caught. Each path answers mPermissionsCallbackId and then calls
        // super; requestCode plays no part.
        try {
            if (permissions[1].toString().equals(Manifest.permission.ACCESS_FINE_LOCATION)) {
                if (Permission.isGPSEnabled(getActivity().getApplicationContext())) {
                    deliverResultForCallback(mPermissionsCallbackId, Permission.isPermissionGranted(grantResults));
                    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                } else {
                    deliverResultForCallback(mPermissionsCallbackId, false);
                    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                }
            } else {
                deliverResultForCallback(mPermissionsCallbackId, Permission.isPermissionGranted(grantResults));
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }catch(Exception e){
            deliverResultForCallback(mPermissionsCallbackId, Permission.isPermissionGranted(grantResults));
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }

    }

    /**
     * Variant that reports the combined grant result to mPermissionsCallbackId without the
     * location and GPS check.
     */
    public void onRequestPermissionsResult2(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {

                boolean checker = Permission.isPermissionGranted(grantResults);
                deliverResultForCallback(mPermissionsCallbackId, checker);
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);


    }

    @OnActivityResult(REQUEST_CODE_ALBUM)
    void onAlbumRequest(int requestCode,Intent data) {
        // The int parameter is compared with RESULT_OK, so it carries the activity's result code
        // despite its name.
        if(requestCode == Activity.RESULT_OK) {
            if (data != null && data.getData() != null) {
                Uri contentUri = data.getData();
                String[] filePath = {MediaStore.Images.Media.DATA};
                // The DATA column gives a filesystem path for the picked image. An invalid cursor
                // is closed, and no callback is delivered in that case.
                Cursor c = getActivity().getContentResolver().query(contentUri, filePath, null, null, null);
                if (CursorUtils.isValid(c)) {
                    c.moveToFirst();
                    String imagePath = c.getString(c.getColumnIndex(filePath[0]));

                    // A non-zero rotation with a prepared target copies the image, then rotates
                    // and shrinks the copy. Otherwise the picked file is used as it is.
                    int orientation = getImageOrientation(imagePath);

                    if (orientation != 0 && mCameraStorageUri != null) {
                        try {
                            // turn a copy, in the file prepared for it: the gallery keeps its photo
                            LocalFileAccess.copyFile(new File(imagePath), new File(mCameraStorageUri.getPath()));
                            imagePath = mCameraStorageUri.getPath();
                            resaveBitmap(imagePath, imageFileName, orientation);
                        } catch (IOException e) {
                            Log.e(getClass().getName(), "Error copying " + imagePath, e);
                        }
                    }

                    // From here, imagePath is either the original gallery path or the rotated
                    // copy, and the answer is built from that file.
                    contentUri = Uri.fromFile(new File(imagePath));
                    c.close();
                    String data64 = null;
                    if (mCameraDataResult) {
                        try {
                            Bitmap bitmap = MediaStore.Images.Media.getBitmap(
                                    getContext().getContentResolver(), contentUri);
                            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                            // JPEG at quality 50, then Base64 with the DEFAULT flag, which wraps
                            // lines; processImageUri and getPictureData encode the same way.
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 50, byteArrayOutputStream);
                            byte[] byteArray = byteArrayOutputStream.toByteArray();
                            data64 = Base64.encodeToString(byteArray, Base64.DEFAULT);
                        } catch (IOException e) {
                            Log.e(getClass().getName(), "Error reading from file " + contentUri.getPath(), e);
                        }
                    } else {
                        data64 = contentUri.toString();
                    }
                    // data64 stays null when reading failed, and null reaches script as an empty
                    // result list.
                    deliverResultForCallback(mCameraCallbackId, data64);
                } else {
                    CursorUtils.closeCursor(c);
                }
            }
        }
    }

    @OnActivityResult(REQUEST_CODE_CAMERA)
    void onCameraResult(int resultCode,Intent cameraData) {
        // Works on mCurrentPhotoPath from createImageFile, which is where EXTRA_OUTPUT told the
        // camera to write. A cancelled capture delivers nothing.
        if(resultCode == Activity.RESULT_OK) {
            Uri contentUri = cameraData == null ? mCameraStorageUri : cameraData.getData();

            File file = new File(mCurrentPhotoPath);
            Uri fileUri = Uri.fromFile(file);

            // A rotated photo is rewritten in place, turned upright and scaled to 30 percent,
            // before the answer is built from it.
            int orientation = getImageOrientation(mCurrentPhotoPath);

            if (orientation != 0) {

                resaveBitmap(mCurrentPhotoPath, imageFileName, orientation);
            }

            // Answers with Base64 text or the file URI string, depending on mCameraDataResult, or
            // an empty string on failure.
            String data64 = processImageUri(fileUri, REQUEST_CODE_CAMERA);
            deliverResultForCallback(mCameraCallbackId, data64);
        }
    }

    @OnActivityResult(REQUEST_CODE_QR_CODE)
    void onScanResult(int resultCode, Intent result) {
        // A null result intent delivers nothing. Otherwise the scanned text is delivered on
        // RESULT_OK, and any other code gets an empty result. Clip data URIs are only logged.
        if(result != null) {
            ClipData clipData = result.getClipData();
            if (clipData != null) {
                for (int i = 0; i < clipData.getItemCount(); i++) {
                    ClipData.Item item = clipData.getItemAt(i);
                    Uri uri = item.getUri();
                    Log.e("me", "Uri is: " + uri.toString());
                }
            }
            String contactData = null;
            if (resultCode == Activity.RESULT_OK) {
                contactData = result.getStringExtra(Intents.Scan.RESULT);
                Log.e("me", contactData);
            }

            deliverResultForCallback(mQrCodeCallbackId, contactData);
        }

    }

    @OnActivityResult(REQUEST_CODE_PAYMENT)
    void onPaymentResult(int resultCode, Intent data) {
        // Only RESULT_OK with a confirmation answers the payment callback, with an object holding
        // payment_details and payment_items. Cancellation and result code 2 are only logged, and
        // script receives no answer for them.
        if (resultCode == Activity.RESULT_OK) {
            PaymentConfirmation confirm =
                    data.getParcelableExtra(PaymentActivity.EXTRA_RESULT_CONFIRMATION);
            if (confirm != null) {
                JSONObject json = new JSONObject();

                JSONObject payment_details = confirm.toJSONObject();
                JSONObject payment_items = confirm.getPayment().toJSONObject();

                json = JSONUtils.ObjectToObject(json,"payment_details",payment_details);
                json = JSONUtils.ObjectToObject(json,"payment_items",payment_items);

                deliverResultForCallback(mPaymentCallbackId, json);
            }
        }
        else if (resultCode == Activity.RESULT_CANCELED) {
            Log.i("Paypal", "The user canceled.");
        }
        else if (resultCode == 2) {
            Log.i("Paypal", "An invalid Payment or PayPalConfiguration was submitted. Please see the docs.");
        }
    }

    @OnActivityResult(REQUEST_CODE_NAVIGATION)
    void onNavigationResult(int resultCode, Intent data) {
        // Runs when a page started with REQUEST_CODE_NAVIGATION returns. If the new navigation
        // mode is on, navigateToRoot has recorded a root drawer page and the back stack is empty,
        // the menu navigation opens that root page. The result code and data are not used.
        if (mNavigationManager.isUsingNewNavigation() && !"".equalsIgnoreCase(mNavigationManager.getRootDrawerPage())
                && mNavigationManager.getBackStack().size() == 0) {
            String rootDrawerPage = mNavigationManager.getRootDrawerPage();
            String navigationContext = mNavigationManager.getNavigationContext();
            if (!TextUtils.isEmpty(rootDrawerPage) && getMenuNavigation() != null) {
                CFPage page = mRuntime.getPage(rootDrawerPage);
                getMenuNavigation().navigate(page,navigationContext,this,0);
            }
        }
    }


    /**
     * Script helpers exposed as CFNative; neither method returns anything to script.
     */
    private class NativeAdapter {

        @JavascriptInterface
        public void wirelessSettings() {
            // Opens the system Wi-Fi settings screen.
            Intent intent = new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS);
            startActivity(intent);
        }


        @JavascriptInterface
        public void backButtonPressed() {
            // JavaScript interface calls arrive on a background thread, so the back press is
            // posted to the main looper before the activity is touched.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if( getActivity() instanceof NavigationActivity) {
                        ((NavigationActivity) getActivity()).forceBackButtonPressed();
                    }
                }
            });
        }
    }



    /**
     * Drives Wi-Fi provisioning through the SmartLink multicast linker and reports progress by
     * calling onLinked, onCompleted and onTimeOut in the page.
     */
    private class SmartLinkAdapter implements OnSmartLinkListener {

        MulticastSmartLinker mLinker;
        boolean isConnecting = false;

        @JavascriptInterface
        public void start(String password, String ssid, int timeout){
            // A start while connecting is ignored without notice. isConnecting is set only after
            // start returns without throwing, so a failed start can be tried again.
            if(!isConnecting){
                mLinker = MulticastSmartLinker.getInstance();

                try{
                    mLinker.setTimeoutPeriod(timeout);
                    mLinker.setMixSmartLink3(true);
                    mLinker.setOnSmartLinkListener(this);
                    mLinker.start(getActivity().getApplicationContext(), ssid, password);
                    isConnecting = true;
                }catch(Exception e){
                    Log.e(getClass().getName(), e.toString());
                }
            }
        }

        @Override
        public void onLinked(SmartLinkedModule smartLinkedModule) {
            // Sends an object with MAC and IP keys; its JSON text is inserted as a literal
            // argument of onLinked.
            JSONObject jsonObject = new JSONObject();
            JSONUtils.StringToObject(jsonObject, "MAC", smartLinkedModule.getMac());
            JSONUtils.StringToObject(jsonObject, "IP", smartLinkedModule.getIp());
            callJavaScriptFunction("onLinked", jsonObject.toString());
        }

        @Override
        public void onCompleted() {
            callJavaScriptFunction("onCompleted");
            // The linker is stopped after the page is notified, and the flag is cleared so start
            // works again. onTimeOut does the same.
            mLinker.stop();
            isConnecting = false;
        }

        @Override
        public void onTimeOut() {
            callJavaScriptFunction("onTimeOut");
            mLinker.stop();
            isConnecting = false;
        }
    }

    private class PayPalAdapter {
        private PayPalConfiguration config;

        @JavascriptInterface
        public void singlePayment(String items, String paymentDetails, int callbackId){
            // The callback id is stored before the payment is built. If building fails, the method
            // returns without answering script.
            mPaymentCallbackId = callbackId;
            PayPalPayment thingToBuy = getStuffToBuy(items, paymentDetails, "sale");

            if(thingToBuy == null){
                Log.e(getClass().getName(), "Payment object failed to construct");
                return;
            }else{
                Intent intent = new Intent(getActivity(), PaymentActivity.class);
                intent.putExtra(PayPalService.EXTRA_PAYPAL_CONFIGURATION, getOrInitConfig());
                intent.putExtra(PaymentActivity.EXTRA_PAYMENT, thingToBuy);

                startActivityForResult(intent, REQUEST_CODE_PAYMENT);
            }
        }

        /**
         * sitems is a JSON array of objects with name, quantity, price, currency and sku; sdisc is
         * an object with invoice, shipping, tax, currency and order_description, with amounts
         * given as decimal strings. The amount is subtotal plus shipping plus tax: for example, a
         * subtotal of 10.00, shipping of 2.00 and tax of 1.50 give 13.50. Empty items or a JSON
         * error return null.
         */
        private PayPalPayment getStuffToBuy(String sitems, String sdisc, String paymentIntent) {

            if(!TextUtils.isEmpty(sitems)){
                try{
                    JSONArray items = new JSONArray(sitems);
                    JSONObject disc = new JSONObject(sdisc);

                    PayPalItem[] br = new PayPalItem[items.length()];

                    for(int i = 0; i < items.length(); i++){
                        JSONObject ob = (JSONObject) items.get(i);
                        String name = ob.getString("name");
                        int quantity = ob.getInt("quantity");
                        BigDecimal price = new BigDecimal(ob.getString("price"));
                        String currency = ob.getString("currency");
                        String sku = ob.getString("sku");

                        PayPalItem item = new PayPalItem(name, quantity, price, currency, sku);
                        br[i] = item;
                    }

                    String invoice = disc.getString("invoice");
                    String tshipping = disc.getString("shipping");
                    String ttax = disc.getString("tax");
                    String currency = disc.getString("currency");
                    String orderDescription = disc.getString("order_description");

                    BigDecimal subtotal = PayPalItem.getItemTotal(br);
                    BigDecimal shipping = new BigDecimal(tshipping);
                    BigDecimal tax = new BigDecimal(ttax);

                    PayPalPaymentDetails paymentDetails = new PayPalPaymentDetails(shipping, subtotal, tax);
                    BigDecimal amount = subtotal.add(shipping).add(tax);

                    PayPalPayment payment = new PayPalPayment(amount, currency, orderDescription, paymentIntent);
                    payment.items(br).paymentDetails(paymentDetails);
                    payment.invoiceNumber(invoice);

                    return payment;
                }catch (JSONException e){
                    Log.e(getClass().getName(), e.toString());
                    return null;
                }
            }
            return null;
        }
        /*
         * This method should be called to get a properly initialized PayPalConfiguration object.
         */
        private PayPalConfiguration getOrInitConfig(){
            // Built once per adapter and then reused. It targets the sandbox environment with the
            // client id from resources, and is still built, after logging, when that id is empty.
            if(config == null)  {
                String paypalID = getResources().getString(R.string.paypal_client_id);
                if(TextUtils.isEmpty(paypalID)){
                    Log.e(getClass().getName(), "Invalid paypal ID");
                }
                config = new PayPalConfiguration()
                        .environment("sandbox")
                        .clientId(paypalID)
                        .acceptCreditCards(true);
            }

            return config;
        }
    }

    /**
     * Changes the custom view tagged contentview that loadContentView places in the toolbar. The
     * work is posted to the main thread because interface calls arrive on a background thread.
     */
    private class HeaderAdapter {
        Handler handler = new Handler(Looper.getMainLooper());
        final Toolbar mToolbar = bar;

        @JavascriptInterface
        public void updateToggle(final String newTitle,boolean updateBar) {
        // With updateBar false the toggle is removed from the toolbar; with true its text becomes
        // newTitle. A tagged view that is not a CFCustomToggle is left alone.
        handler.post(new Runnable() {
            @Override
            public void run() {
                View v = mToolbar.findViewWithTag("contentview");
                if (v instanceof CFCustomToggle) {
                    if(!updateBar) {
                    mToolbar.removeView(v);
                    }else {
                        ((CFCustomToggle)v).getTextView().setText(newTitle);
                    }
                }
            }
        });
        }

        @JavascriptInterface
        public void updateHeader(final String title) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    View v = mToolbar.findViewWithTag("contentview");
                    if (v instanceof CFCustomToggle) {
                            ((CFCustomToggle)v).getTextView().setText(title);
                    }
                }
            });
        }

    }

    private class BadgeAdapter {
        @JavascriptInterface
        public void update(String badgeCount) {
            // The count has to be a decimal integer string; anything else throws before a value is
            // stored. The badge icon changes only when the parent is a NavDrawerFragment that
            // returns a drawable and a toolbar exists.
            mAppPrefs.badgeCount().put(Integer.valueOf(badgeCount));
            Drawable dr = getParentBaseFragment() instanceof NavDrawerFragment ? ((NavDrawerFragment)getParentBaseFragment()).getDrawableAndSetBadges(mPage) : null;
            if(bar != null && dr != null) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        bar.setNavigationIcon(dr);
                    }
                });

            }

        }

        @JavascriptInterface
        public void get(int callbackId) {
            // Answers with the stored count as a string, so a count of 3 reaches script as the
            // string "3".
            deliverResultForCallback(callbackId,String.valueOf(mAppPrefs.badgeCount().get()));
        }
    }

    private class AnalyticsAdapter {
        @JavascriptInterface
        public void registerPage(String name) {
            mAnalytics.registerPage(name);
        }

        @JavascriptInterface
        public void sendEvent(String category, String action, String label, String value) {
            mAnalytics.sendEvent(category,action,label,value);
        }

        @JavascriptInterface
        public void sendProduct(String barcode, String name, String category, String brand, String variant, String price, String quantity) {
            // brand and variant are not forwarded. The barcode is passed both first and last, and
            // null fills the sixth position.
            mAnalytics.sendProduct(barcode,name,category,price,quantity,null,barcode);
        }

        @JavascriptInterface
        public void sendTransaction(String transactionid, String affiliation, String revenue, String tax, String shipping, String currency) {
            mAnalytics.sendTransaction(transactionid,affiliation,revenue,tax,shipping,currency);
        }
    }

    private class PrivacyAdapter  {
        @JavascriptInterface
        public void getContacts(final int callbackId) {
           // Without contacts permission the call only logs and never answers the callback, so
           // script has to check or request the permission first.
           if (!Permission.checkSelfPermission(getActivity(), Permission.CONTACTS)) {
                Log.e(getClass().getName(), "Contacts permission required!");
                return;
            }

            deliverResultForCallback(callbackId, mPrivacy.getContacts());
        }

        @JavascriptInterface
        public void getContactsDataByIds(String ids, final int callbackId) {
            if (!Permission.checkSelfPermission(getActivity(), Permission.CONTACTS)) {
                Log.e(getClass().getName(), "Contacts permission required!");
                return;
            }
            deliverResultForCallback(callbackId, mPrivacy.getContactsDataById(ids));
        }
        @JavascriptInterface
        public void checkPermission(int callbackId, String type) {
            // type is handed to Permission.checkSelfPermission as it is, and the answer is true or
            // false.
            boolean hasPermission = Permission.checkSelfPermission(getActivity(), type);
            Log.d("CFLOGLoc","checkPermission type ==> "+type+ " hasPermission "+ hasPermission);
            deliverResultForCallback(callbackId,hasPermission);
        }
        @JavascriptInterface
        public void requestPermission(int callbackId, String type) {
            // The id is kept for onRequestPermissionsResult, which answers it. Request code 0 does
            // not tell requests apart, so only the latest request's id is answered.
            mPermissionsCallbackId = callbackId;
            Log.d("CFLOGLoc", "requestPermission type ==> " + type + " requestPermission ");
            Permission.requestPermissions(getActivity(),Permission.getPermissionsByType(type), 0);
        }
    }

    private class DialogAdapter {
        @JavascriptInterface
        public void show(String type, String title, String actions, String data, int callbackId) {
            // An unknown type yields no builder, and script gets no answer. Otherwise the dialog
            // reports its result to the callback id it was built with.
            CFDialog.Builder dialog = CFDialogBuilderFactory.getDialog(type);
            if(dialog != null) {
                dialog
                        .actions(actions)
                        .data(data)
                        .callbackId(callbackId)
                        .title(title)
                        .context(getActivity())
                        .callback(new CFDialog.ResultCallback() {
                            @Override
                            public void deliverDialogResult(int callbackId,JSONObject result) {
                                deliverResultForCallback(callbackId,result);
                            }
                        });

                dialog.build().show();
            } else {
                Log.e(getClass().getName(),"Invalid dialog type");
            }

        }
    }

    /**
     * Registers itself as the calendar helper's completion callback when constructed, so insert,
     * update and delete results return through onActionComplete. mCallbackId holds only the latest
     * pending id.
     */
    private class CalendarEventsAdapter implements CFCalendarEvents.OnCFCalendarActionComplete {

        JSONArray calendarsArray;
        String[] labels;
        int index;

        int mCallbackId;

        public CalendarEventsAdapter() {
            mCalendarEvents.setCallback(this);
            mCallbackId = 0;
        }
        @JavascriptInterface
        public void createEvent(String eventName, int year, int month, int day, int hour, int minute, int duration, int callbackId) {
            // Months follow java.util.Calendar and count from 0. The end is the start plus
            // duration minutes, so 14:30 with a duration of 90 ends at 16:00. This call answers
            // directly with the helper's boolean and has no permission check of its own.
            Calendar start = Calendar.getInstance();
            start.set(year,month,day,hour,minute,0);
            Calendar end = (Calendar) start.clone();

            end.add(Calendar.MINUTE, duration);

            boolean success = mCalendarEvents.createEvent(eventName,start.getTimeInMillis(),end.getTimeInMillis());
            deliverResultForCallback(callbackId, success);
        }

        @JavascriptInterface
        public void getCalendars(int callbackId) {
            if (!Permission.checkSelfPermission(getActivity(), Permission.CALENDAR)) {
                Log.e(getClass().getName(), "Calendar permissions required!");
                return;
            }

            JSONArray result = mCalendarEvents.getCalendars();
            deliverResultForCallback(callbackId, result);
        }

        @JavascriptInterface
        public void insertEvent(int callbackId, String calendarIds, String title, String description, String location, String startTime, String endTime, String recurrence) {
            if (!Permission.checkSelfPermission(getActivity(), Permission.CALENDAR)) {
                Log.e(getClass().getName(), "Calendar permissions required!");
                return;
            }

            // calendarIds is a comma-separated list with optional spaces, so "3, 7" gives the
            // labels 3 and 7. The insert state is reset here so onActionComplete can count one
            // completion per calendar.
            labels = calendarIds.split("\\s*,\\s*");
            index = 0;
            calendarsArray = new JSONArray();
            mCallbackId = callbackId;
            mCalendarEvents.insertEvent(calendarIds, startTime, endTime, title, description, recurrence, location);
        }

        @JavascriptInterface
        public void updateEvent(int callbackId, String eventId, String title, String description, String location, String startTime, String endTime, String recurrence) {
            if (!Permission.checkSelfPermission(getActivity(), Permission.CALENDAR)) {
                Log.e(getClass().getName(), "Calendar permissions required!");
                return;
            }

            mCallbackId = callbackId;
            mCalendarEvents.updateEvent(eventId, startTime, endTime, title, description, recurrence, location);
        }

        @JavascriptInterface
        public void deleteEvent(int callbackId, String eventId) {
            if (!Permission.checkSelfPermission(getActivity(), Permission.CALENDAR)) {
                Log.e(getClass().getName(), "Calendar permissions required!");
                return;
            }

            mCallbackId = callbackId;
            mCalendarEvents.deleteEvent(eventId);
        }

        @Override
        public void onActionComplete(int requestCode, int resultCode, long value, Uri uri, Cursor cursor) {
            // Insert completions pair each result with labels[index] in arrival order, add an
            // entry only for a positive event id, and answer once every label has reported. With
            // labels 3 and 7 and results 41 and 0, script receives one entry: calendar_id 3 with
            // event_id 41. Update and delete answer true only for result code 1.
            switch (requestCode) {
                // insert
                case 0:

                    if(value > 0) {
                        JSONObject calendarItem = new JSONObject();
                        JSONUtils.StringToObject(calendarItem, "calendar_id", labels[index]);
                        JSONUtils.StringToObject(calendarItem, "event_id", String.valueOf(value));
                        calendarsArray.put(calendarItem);
                    }
                    index++;

                    if(labels.length == index) {
                        deliverResultForCallback(mCallbackId,calendarsArray);
                    }
                    break;

                // update
                case 1:
                    deliverForResultType(mCallbackId, resultCode);
                    break;
                // delete
                case 2:
                    deliverForResultType(mCallbackId, resultCode);
                    break;
            }
        }

        private void deliverForResultType(int callbackId,int value) {
            if (value == 1) {
                deliverResultForCallback(callbackId, true);
            } else {
                deliverResultForCallback(callbackId, false);
            }
        }
    }

    private class ExternalContentAdapter {
        @JavascriptInterface
        public void showExternalContent(String title,String url) {
            // Opens the generated external content activity with the given title and URL; nothing
            // is returned to script.
            ExternalContentActivity_.intent(WebViewFragment.this)
                    .mTitle(title).mUrl(url)
                    .start();
        }

        @JavascriptInterface
        public void showExternalContentPopUp(String title,String url) {
           //not in use
        }
    }

    private class ShareAdapter {
        @JavascriptInterface
        public void shareString(String sharingString) {
            mShare.shareString(sharingString);
        }
    }

    private class IdentityAdapter {
        @JavascriptInterface
        public void getDeviceIdentifier(int callbackId) {
            // Answers with the advertising identifier; a null id becomes an empty result.
            String id = mIdentity.getAdvertisingIdentifier();
            deliverResultForCallback(callbackId,id);
        }
    }

    private class NotificationAdapter {

        /**
         * Sets the manager's callback so that, when a named notification arrives, the observer's
         * callback id receives an empty result list.
         */
        public NotificationAdapter() {
            mNotificationManager.setNotificationCallback(new CFNotificationManager.CFNotificationCallback() {
                @Override
                public void onReceive(String name, int callbackId) {
                    Log.d(getClass().getName(), "receive notification: " + name + " callbackid: " + callbackId);
                    deliverResultForCallback(callbackId);
                }
            });
        }

        @JavascriptInterface
        public void addObserverForName(String name, int callbackId) {
            // The manager keeps observers until they are removed here or cleared in onPause.
            mNotificationManager.addObserverForName(name,callbackId);
        }

        @JavascriptInterface
        public void removeObserverForName(String name) {
            mNotificationManager.removeObserverForName(name);
        }

        @JavascriptInterface
        public void postNotificationWithName(String name) {
            mNotificationManager.postNotificationWithName(name);
        }
    }

    /**
     * One-shot positions and the queue and fence lists answer a callback id, while tracking
     * updates and fence events call page functions directly.
     */
    private class LocationAdapter {

        private final AppPreferences_ mPrefs;
        // the retriever and the fencer are app-wide: they are bound to the page that starts tracking or adds a fence
        private final CFBackgroundLocationRetriever.CFBackgroundLocationRetrieverCallback mTrackingCallback;
        private final CFLocationFencer.CFLocationFencerCallback mFencerCallback;

        /**
         * The callbacks are built once per adapter, and are handed to the retriever and the fencer
         * only when tracking starts or a fence is added.
         */
        public LocationAdapter(AppPreferences_ prefs) {
            mPrefs = prefs;

            mTrackingCallback = new CFBackgroundLocationRetriever.CFBackgroundLocationRetrieverCallback() {
                @Override
                public void onLocationUpdate(Location location) {
                    Log.d(getClass().getName(), "onLocationUpdated");
                    // Updates are pushed by calling onLocationUpdated in the page rather than
                    // through a callback id. They are skipped while the view field is null.
                    if (mWebView != null) {
                        mWebView.loadUrl("javascript:onLocationUpdated(" + CFLocationCoder.fromLocation(location) + ");");
                    }
                }
            };

            mFencerCallback = new CFLocationFencer.CFLocationFencerCallback() {
                @Override
                public void onFenceEntered(CFGeofence fence) {
                    Log.d(getClass().getName(), "onFenceEntered");
                    if (mWebView != null) {
                        mWebView.loadUrl("javascript:onFenceEntered(" + CFLocationCoder.fromCFGeofence(fence) + ");");
                    }
                }

                @Override
                public void onFenceExited(CFGeofence fence) {
                    Log.d(getClass().getName(), "onFenceExited");
                    if (mWebView != null) {
                        mWebView.loadUrl("javascript:onFenceExited(" + CFLocationCoder.fromCFGeofence(fence) + ");");
                    }
                }
            };
        }

        @JavascriptInterface
        public void getCurrentPosition(final int callbackId) {
            Log.d(("CFLOGLoc "+getClass().getName()), "getCurrentPosition");
            // Without location permission the call logs and returns without answering.
            if(!Permission.checkSelfPermission(getActivity(), Permission.LOCATION)) {
                Log.d(("CFLOGLoc "+getClass().getName()), "Location permission required!");
                Log.e(getClass().getName(), "Location permission required!");
                return;
            }
            mLocationRetriever.updateCurrentLocation(new CFLocationRetriever.CFLocationRetrieverCallback() {
                @Override
                public void onLocationUpdate(Location location) {
                    Log.d(("CFLOGLoc "+getClass().getName()), "onLocationUpdated!");
                    Log.d(getClass().getName(), "onLocationUpdated");
                    deliverResultForCallback(callbackId,CFLocationCoder.fromLocation(location));
                }
            });
        }

        @JavascriptInterface
        public void startTracking(String config) {
            if(!Permission.checkSelfPermission(getActivity(), Permission.LOCATION)) {
                Log.d(("CFLOGLoc "+getClass().getName()), "Location permission required!!");
                return;
            }
            Log.d(("CFLOGLoc "+getClass().getName()), "startTracking!");
            Log.d(getClass().getName(), "startTracking");
            // The callback is set before updates start, so the first update already reaches this
            // page.
            mBackgroundLocationRetriever.setLocationRetrieverCallback(mTrackingCallback);
            mBackgroundLocationRetriever.startLocationUpdates(config);
        }

        @JavascriptInterface
        public void stopTracking() {
            Log.d(("CFLOGLoc "+getClass().getName()), "stopTracking!");
            Log.d(getClass().getName(), "stopTracking");
            mBackgroundLocationRetriever.stopLocationUpdates();
        }

        @JavascriptInterface
        public void getLocationQueue(final int callbackId) {
            // Reading the queue and delivering the answer are posted to the WebView's thread
            // instead of running on the interface thread.
            mWebView.post(new Runnable() {
                @Override
                public void run() {
                    Log.d(getClass().getName(), "getLocationQueue");
                    deliverResultForCallback(callbackId, CFLocationCoder.fromLocations(mBackgroundLocationRetriever.getQueuedLocations()));
                }
            });
        }

        @JavascriptInterface
        public void getFences(final int callbackId) {
            mWebView.post(new Runnable() {
                @Override
                public void run() {
                    Log.d(getClass().getName(), "getFences");
                    deliverResultForCallback(callbackId, CFLocationCoder.fromCFGeofences(mLocationFencer.getMonitoredRegions()));
                }
            });
        }

        @JavascriptInterface
        public void addFence(String fence) {
            if(!Permission.checkSelfPermission(getActivity(), Permission.LOCATION)) {
                Log.e(getClass().getName(), "Location permission required!");
                return;
            }
            Log.d(getClass().getName(), "addFence");
            // CFLocationCoder decodes the fence JSON. The fencer callback is set again on every
            // add, which binds fence events to this page.
            CFGeofence geoobj =  CFLocationCoder.getCFGeofenceFromJSON(fence);
            mLocationFencer.setLocationFencerCallback(mFencerCallback);
            mLocationFencer.addObservedRegion(geoobj);
        }

        @JavascriptInterface
        public void removeFence(String fenceId) {
            Log.d(getClass().getName(), "removeFence::" + fenceId);
            mLocationFencer.removeObservedRegion(fenceId);
        }

        @JavascriptInterface
        public void setFencingUrl(String fencingUrl) {
            Log.d(getClass().getName(), "setFencingUrl::" + fencingUrl);
            // Stored in preferences; this adapter never reads it back.
            mPrefs.edit().fencingUrl().put(fencingUrl).apply();
        }
    }

    private class RuntimeAdapter {


        @JavascriptInterface
        public void loadApp(String baseUrl) {
            // Returns at once. initRuntime runs in the background and either navigates to the
            // remote root page or shows an error dialog.
            initRuntime(baseUrl);
        }


        @JavascriptInterface
        public void log (String message, int num){
             Log.i("JSLog",message);
             Log.i("JSLog number","     num        =   "+num);
        }

        @JavascriptInterface
        public void findPage(String pageId, int callbackId) {
            // The typed page and its inner page are serialized separately and merged, and inner
            // page keys overwrite typed-page keys of the same name. A page that is not found, or a
            // serialization error before json is built, delivers an empty result.
            TypedPage requestedPage = findPageInHierarchy(pageId);
            Log.i(getClass().getName(),"findPage: "+ pageId +" with data "+requestedPage);
            ObjectMapper mapper = new ObjectMapper();
            JSONObject json = null;
            if (requestedPage != null) {
                try {
                    JSONObject pageJson = new JSONObject(mapper.writeValueAsString(requestedPage.getPage()));
                    json = new JSONObject(mapper.writeValueAsString(requestedPage));
                    Iterator<String> iterator = pageJson.keys();
                    while (iterator.hasNext()) {
                        String key = iterator.next();
                        json.put(key, pageJson.get(key));
                    }
                } catch (Exception e) {
                    Log.e(getClass().getName(), "Error converting result to JSON", e);
                }
            }

            deliverResultForCallback(callbackId, json);
        }

        @JavascriptInterface
        public void get(int callbackId) {
            // Same badge count as BadgeAdapter.get, exposed under the runtime name.
            deliverResultForCallback(callbackId,String.valueOf(mAppPrefs.badgeCount().get()));
        }

        @JavascriptInterface
        public void findCurrentPage(int callbackId) {
            String pageId = getPageId().toString();
            deliverResultForCallback(callbackId,pageId);
        }

        @JavascriptInterface
        public void updatePage(String pageId,String jsData) {
            // jsData is read twice: first as a CFPage to learn its type, then as the matching
            // typed page class, whose inner page is replaced by the first result. A type other
            // than html, tab or navdrawer, or any parse error, is logged and leaves the page
            // unchanged. On success the page is replaced with the current page's transition and
            // the stack is refreshed.
            Log.i(getClass().getName(),"updatePage: "+ pageId +" with data "+jsData);
                ObjectMapper mapper = new ObjectMapper();
                TypedPage newTypedPage = null;
                try {
                    CFPage newPage = mapper.readValue(jsData, CFPage.class);
                    if (newPage != null) {

                        Class<? extends TypedPage> clazz = null;

                        //TODO: Use a factory
                        if (newPage.getType().equals("html")) clazz = CFHtmlPage.class;
                        else if (newPage.getType().equals("tab")) clazz = CFTabPage.class;
                        else if (newPage.getType().equals("navdrawer")) clazz = CFNavDrawerPage.class;
                        else throw new UnsupportedOperationException("No such type supported: " + newPage.getType());

                        newTypedPage = mapper.readValue(jsData, clazz);
                        newTypedPage.setPage(newPage);

                    }
                } catch (Exception e) {
                    Log.e(getClass().getName(), "Error converting from JSON", e);
                    return;
                }
                setTypedPage(pageId, newTypedPage, mPage.getTransition());
                refreshStack();
        }

        @JavascriptInterface
        public void rightToLeftLayout(final String layoutDerrection) {
           getActivity().runOnUiThread(new Runnable() {
               @Override
               public void run() {
                   System.err.println("INSIDE");
                   // Only the exact strings left and right change the direction; any other value
                   // leaves the decor view as it is.
                   if (layoutDerrection.equals("left")) {
                       System.err.println("left");
                       getActivity().getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
                   } else if (layoutDerrection.equals("right")) {
                       System.err.println("right");
                       getActivity().getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
                   }

               }
           });

        }

        @JavascriptInterface
        public void setOrientation(String orientation){
            ((RuntimeActivity)getActivity()).setAppOrientation(orientation);
            // Both the activity and the runtime receive the orientation string. unsetOrientation
            // resets the runtime value to an empty string.
            mRuntime.setAppOrientation(orientation);
            Log.d("Orientation", orientation);
        }

        @JavascriptInterface
        public void unsetOrientation(){
            mRuntime.setAppOrientation("");
            ((RuntimeActivity)getActivity()).unsetAppOrientation();
        }
    }

    private class NetworkAdapter {

        /**
         * Jackson maps the JSON onto CFHttpRequest. A mapping error answers at once with an empty
         * result; otherwise the request runs in the background.
         */
        @JavascriptInterface
        public void sendHttpRequest(String requestJSON, int callbackId) {
            ObjectMapper mapper = new ObjectMapper();
            try {
                CFHttpRequest request = mapper.readValue(requestJSON, CFHttpRequest.class);
                processNetworkRequestAsync(request,false,callbackId);
            } catch (Exception e) {
                Log.e(getClass().getName(), "Error while processing request entity", e);
                callNetworkRequestResponse(null, callbackId);
            }

        }

        /**
         * Same as sendHttpRequest, except that the client's binary flag is set.
         */
        @JavascriptInterface
        public void sendHttpRequestBinary(String requestJSON, int callbackId) {
            ObjectMapper mapper = new ObjectMapper();
            try {
                CFHttpRequest request = mapper.readValue(requestJSON, CFHttpRequest.class);
                processNetworkRequestAsync(request,true,callbackId);
            } catch (Exception e) {
                Log.e(getClass().getName(), "Error while processing request entity", e);
                callNetworkRequestResponse(null, callbackId);
            }
        }

        @JavascriptInterface
        public void getConnectionType(int callbackId) {
            String connectionType = mNetworkClient.getConnectionType(getActivity());
            deliverResultForCallback(callbackId,connectionType);
        }

        @JavascriptInterface
        public void getCurrentWifi(int callbackId) {
            // Answers with the SSID without its surrounding quotes, or an empty string when there
            // is no Wi-Fi manager or connection info.
            String currentWifiSSID = getCurrentWifiSSID();
            deliverResultForCallback(callbackId,currentWifiSSID);
        }
    }

    private class CameraAdapter {

        @JavascriptInterface
        public void capturePicture(String source, String resultType, int callbackId) {
            // Both choices are stored before the permission checks, so a refused call still
            // changes the result type used by a later result.
            mCameraCallbackId = callbackId;
            mCameraDataResult = resultType.equals(CAMERA_RESULT_TYPE_DATA);

            // Only PHOTO uses the camera. Every other source opens the gallery picker and needs
            // storage permission instead.
            boolean mFromCamera = source.equals(CAMERA_SOURCE_CAMERA);

            if (mFromCamera) {
                if (!Permission.checkSelfPermission(getActivity(), Permission.CAMERA)) {
                    Log.e(getClass().getName(), "Camera permissions required!");
                    return;
                }
            } else {
                if (!Permission.checkSelfPermission(getActivity(), Permission.STORAGE)) {
                    Log.e(getClass().getName(), "Storage permissions required!");
                    return;
                }
            }

            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            if(mFromCamera) {
                // The camera branch does nothing when no app handles image capture or the temp
                // file cannot be created, and script then gets no answer.
                if (intent.resolveActivity(getActivity().getPackageManager()) != null) {

                    // Create the File where the photo should go
                    File photoFile = null;
                    try {
                        photoFile = createImageFile();

                    } catch (IOException ex) {
                        // Error occurred while creating the File

                    }
                    // Continue only if the File was successfully created
                    if (photoFile != null) {
                        // The FileProvider URI lets the camera app write into the app-specific
                        // pictures directory. Its authority has to match a provider declared for
                        // the app.
                        mCameraStorageUri = FileProvider.getUriForFile(getActivity().getApplication().getApplicationContext(),
                                "at.dalmetix.exampleapp.provider",
                                photoFile);
                        if (mFromCamera) {
                            intent.putExtra(MediaStore.EXTRA_OUTPUT, mCameraStorageUri);
                            startActivityForResult(intent, REQUEST_CODE_CAMERA);
                        }
                    }

                }
            } else {
                // For album picks this URI is only a copy target; onAlbumRequest uses it when the
                // picked image needs rotating.
                File picturesDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
                String uuid = UUID.randomUUID().toString();
                uuid += ".jpg";
                mCameraStorageUri = LocalFileAccess.getOutputMediaFileUri(picturesDir, uuid, EXTERNAL_CAPTURE_DIR);
                Intent intentPick = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(intentPick, REQUEST_CODE_ALBUM);
            }
        }

        /**
         * Names the file JPEG_ plus a yyyyMMdd_HHmmss timestamp and an underscore. createTempFile
         * adds a unique part and .jpg and creates the file in the app-specific external pictures
         * directory. The prefix and the absolute path go into static fields for onCameraResult.
         */
        private File createImageFile() throws IOException {

            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());

            imageFileName = "JPEG_"+timeStamp+"_";

            File storageDir = getActivity().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
            File image = File.createTempFile(
                    imageFileName,  /* prefix */
                    ".jpg",         /* suffix */
                    storageDir      /* directory */
            );

            mCurrentPhotoPath = image.getAbsolutePath();

            return image;
        }

        /**
         * Answers synchronously with a hand-built JSON array of file URI strings for the regular
         * files in the app-specific pictures directory. Two photos give a two-element array, with
         * commas only between entries. An empty or unreadable directory gives [], and missing
         * permission gives null.
         */
        @JavascriptInterface
        public String getCapturedPictures() {
            if (!Permission.checkSelfPermission(getActivity(), Permission.STORAGE)) {
                Log.e(getClass().getName(), "Storage permissions required!");
                return null;
            }

            File storageDir = getActivity().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
            File[] files = storageDir.listFiles();
            StringBuffer sb = new StringBuffer("[");
            if(files != null) {
                boolean mFirst = true;
                for(File f : files) {
                    if(f.isDirectory()) continue;
                    if(!mFirst) sb.append(",");
                    sb.append("\"");
                    sb.append(Uri.fromFile(f));
                    sb.append("\"");
                    mFirst = false;
                }
            }
            sb.append("]");
            return sb.toString();
        }

        /**
         * Answers synchronously with the image re-encoded as JPEG at quality 50 in Base64. It
         * returns an empty string when the image cannot be read, and null without storage
         * permission.
         */
        @JavascriptInterface
        public String getPictureData(String uriString) {
            String data64 = null;
            if (!Permission.checkSelfPermission(getActivity(), Permission.STORAGE)) {
                Log.e(getClass().getName(), "Storage permissions required!");
                return null;
            }
            try {

                Bitmap bitmap = MediaStore.Images.Media.getBitmap(
                        getContext().getContentResolver(), Uri.parse(uriString));
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 50, byteArrayOutputStream);
                byte[] byteArray = byteArrayOutputStream.toByteArray();
                data64 = Base64.encodeToString(byteArray, Base64.DEFAULT);
            } catch (IOException e) {
                Log.e(getClass().getName(), "Error reading from file " + Uri.parse(uriString).getPath(), e);
                data64 = "";
            }
            return data64;
        }

        @JavascriptInterface
        public void deletePicture(String uriString) {
            if (!Permission.checkSelfPermission(getActivity(), Permission.STORAGE)) {
                Log.e(getClass().getName(), "Storage permissions required!");
                return;
            }
            // Deletes the file at the URI's path. The boolean result is ignored, so a missing file
            // passes without notice.
            new File(Uri.parse(uriString).getPath()).delete();
        }

        @JavascriptInterface
        public void deleteAllPictures() {
            if (!Permission.checkSelfPermission(getActivity(), Permission.STORAGE)) {
                Log.e(getClass().getName(), "Storage permissions required!");
                return;
            }
            // Deletes every regular file in the app-specific pictures directory, the same
            // directory createImageFile writes to; subdirectories stay.
            File[] files = getActivity().getExternalFilesDir(Environment.DIRECTORY_PICTURES).listFiles();
            if(files == null) return;
            for(File f : files) {
                if(f.isDirectory()) continue;
                f.delete();
            }
        }
    }

    private class ScannerAdapter {

        /**
         * Only one scan can be pending, since the id lives in mQrCodeCallbackId. A failure to
         * start is rethrown as an unchecked exception on the interface thread.
         */
        @JavascriptInterface
        public void scanBarCode(int callbackId) {
            try {
                mQrCodeCallbackId = callbackId;
                Intent intent = new Intent(Intents.Scan.ACTION, null, getActivity(), CaptureActivity.class);
                intent.putExtra(Intents.Scan.MODE, "SCAN_MODE");
                getActivity().startActivityFromFragment(WebViewFragment.this, intent, REQUEST_CODE_QR_CODE);
            } catch (Exception e) {
                e.printStackTrace();
                throw new RuntimeException(e);
            }
        }
    }

    private class PushNotifactionAdapter {
        private final AppPreferences_ mPrefs;

        public PushNotifactionAdapter(AppPreferences_ prefs) {
            mPrefs = prefs;
        }
        @JavascriptInterface
        public String getToken() {
            // Returns the push token stored in preferences, synchronously.
            return mPrefs.pushToken().get();
        }
    }

    /**
     * Exposes one IStorage instance to script through synchronous reads and writes.
     */
    private class StorageAdapter {
        private final IStorage mStorage;

        public StorageAdapter(IStorage storage) {
         mStorage = storage;
        }
        @JavascriptInterface
        public boolean valueExists(String key) {
            return mStorage.valueExists(key);
        }
        /**
         * Every key ends up in the wrapped storage. Two keys are also mirrored into the
         * MyPreferences shared preferences, the same file init reads for isCopied.
         */
        @JavascriptInterface
        public void writeValue(String key, String value) throws StorageException {
            Log.d(getClass().getName()+" ", "writeValue()");

            if (key.equals("app_hash_url")) {

                SharedPreferences prefs = getActivity().getApplicationContext().getSharedPreferences("MyPreferences", Context.MODE_PRIVATE);
                // The previous app_hash_url is read before it is overwritten, because the restart
                // decision depends on whether a hash was stored before.
                SharedPreferences.Editor edit = prefs.edit();

                // check old (stored) app_hash_url
                String oldAppHashUrl = prefs.getString("app_hash_url", "");

                // overwrite app_hash_url
                edit.putString("app_hash_url", value);
                Log.d(getClass().getName()+" ", "writeValue(), app_has_url: " + value);
                edit.commit();

                // check app_version (stored)
                String cmsVersion = prefs.getString("app_version", "");
                Log.d(getClass().getName()+" ", "writeValue(), app_version: " + cmsVersion);
                // if app_version == -1 && old app_hash_url was empty => restart with FLAG_ACTIVITY_CLEAR_TOP
                if (cmsVersion.equals("-1")) {
                    // When app_version is -1 and no hash was stored before, app_version becomes -2
                    // and the app is relaunched from its launch intent with CLEAR_TOP while this
                    // activity finishes. The value is still written to storage afterwards.
                    if (oldAppHashUrl.equals("")) {
                        Log.d(getClass().getName()+" ", "writeValue(), app_version overwritten to -2 because app_hash_url is empty");
                        // Set app version to -2 and restart
                        edit.putString("app_version", "-2");
                        edit.commit();
                        Intent mStartActivity = getActivity().getBaseContext().getPackageManager().getLaunchIntentForPackage(getActivity().getBaseContext().getPackageName());
                        mStartActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(mStartActivity);
                        getActivity().finish();
                    }
                }
                else {
                    Log.d(getClass().getName()+" ", "writeValue(), app_version: " + cmsVersion);
                }
            }

            // app_id is mirrored into the same preferences file before the common store below.
            if (key.equals("app_id")) {
                SharedPreferences prefs = getActivity().getApplicationContext().getSharedPreferences("MyPreferences", Context.MODE_PRIVATE);
                SharedPreferences.Editor edit = prefs.edit();
                edit.putString("app_id", value);
                edit.commit();
            }
            
            Log.d(getClass().getName()+" ", "writeValue(), key: " + key);

            // store key value
            mStorage.setValue(key, value);
        }
        @JavascriptInterface
        public String readValue(String key) {
            Log.d(getClass().getName()+" ", "readValue(), key: " + key);
            return mStorage.getString(key);
        }
    }

    private class FacebookAdapter implements FacebookFragment.LoginCallback {

        private int mCallbackId;

        @JavascriptInterface
        public void login(String configurationId, int callbackId) {
            // An invalid configuration answers at once with an error string. A valid one starts
            // login, and the answer comes later through onSuccess, onCancel or onError using
            // mCallbackId.
            if(mFacebookFragment.isConfigurationValid()) {
                mFacebookFragment.login(this,configurationId);
                mCallbackId = callbackId;
            } else {
                deliverResultForCallback(callbackId,"Invalid facebook configuration id.");
            }

        }

        @JavascriptInterface
        public void appInvites(String appLinkUrl, String previewImageUrl) {
            mFacebookFragment.appInvites(appLinkUrl,previewImageUrl);
        }

        @JavascriptInterface
        public void isLoggedIn(int callbackId) {
            deliverResultForCallback(callbackId,mFacebookFragment.isLoggedIn());
        }

        @JavascriptInterface
        public void getToken(int callbackId) {
            deliverResultForCallback(callbackId,mFacebookFragment.getAccessToken());
        }

        @JavascriptInterface
        public void logout() {
            mFacebookFragment.logout();
        }

        @Override
        public void onSuccess(LoginResult loginResult) {
            // Login results are JSON objects whose status is success, cancel or error, plus the
            // token on success or the exception text on error.
            JSONObject result = new JSONObject();
            JSONUtils.StringToObject(result,"status","success");
            JSONUtils.StringToObject(result,"token",loginResult.getAccessToken().getToken());
            deliverResultForCallback(mCallbackId,result);
        }

        @Override
        public void onCancel() {
            JSONObject result = new JSONObject();
            JSONUtils.StringToObject(result,"status","cancel");
            deliverResultForCallback(mCallbackId,result);
        }

        @Override
        public void onError(FacebookException ex) {
            JSONObject result = new JSONObject();
            JSONUtils.StringToObject(result,"status","error");
            JSONUtils.StringToObject(result,"message",ex.toString());
            deliverResultForCallback(mCallbackId,result);
        }
    }

    public String getPageId() {
        return mPage.getId();
    }

    /**
     * Opens the gallery picker with REQUEST_CODE_ALBUM without setting a callback id or a copy
     * target, so the result goes to whatever mCameraCallbackId currently holds.
     */
    public void StartPictureChooser() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        getActivity().startActivityFromFragment(this, intent, REQUEST_CODE_ALBUM);
    }

    private class NavigationAdapter  {

        @JavascriptInterface
        public boolean isAvailable() {
            return getMenuNavigation() != null;
        }

        @JavascriptInterface
        public void navigate(String pageId, String navigationContext) {
            // Switches the manager back to the older navigation mode, and clears the sliding-tab
            // statics after navigating.
            mNavigationManager.setUsingNewNavigation(false);
            CFPage page = mRuntime.getPage(pageId);
            getNavigation().navigate(page,navigationContext,WebViewFragment.this,0);
            CFSlidingTabFragment.isSlidingTabs = false;
            CFSlidingTabFragment.isSlidingPosition = false;
        }

        @JavascriptInterface
        public String getNavigationContext() {
            // In the new navigation mode this returns the context stored by
            // navigateAndAddToBackStack or navigateBackFromStack. Otherwise a navigation result
            // from a returning page takes precedence over the context this page was opened with,
            // and null means neither exists.
            if(mNavigationManager.isUsingNewNavigation()) {
                return mNavigationManager.getNavigationContext();
            } else {
                return fetchNavigationContext();
            }
        }

        private String fetchNavigationContext() {
            Serializable result = getNavigationResult();
            if (result != null) {
                return result.toString();
            }
            Serializable context = WebViewFragment.this.getNavigationContext();
            if (context != null) {
                return context.toString();
            }
            return null;
        }

        @JavascriptInterface
        public void navigateBack(String navigationContext) {
            mNavigationManager.setUsingNewNavigation(false);
            getNavigation().navigateBack(navigationContext);
        }

        /**
         * With menu navigation the page opens without touching the back stack. Otherwise the
         * current page id is pushed first, so onHomeButtonClicked and navigateBackFromStack can
         * return to it.
         */
        @JavascriptInterface
        public void navigateAndAddToBackStack(String pageId, String navigationContext) {
            CFSlidingTabFragment.isSlidingTabs = false;
            CFSlidingTabFragment.isSlidingPosition = false;
            mNavigationManager.setUsingNewNavigation(true);
            mNavigationManager.setNavigationContext(navigationContext);
            CFPage page = mRuntime.getPage(pageId);
            if(getMenuNavigation() != null ) {
                getNavigation().navigate(page,navigationContext,WebViewFragment.this,0);
            } else {
                mNavigationManager.getBackStack().push(mPage.getId());
                getNavigation().navigate(page,navigationContext,WebViewFragment.this,Intent.FLAG_ACTIVITY_CLEAR_TOP);
            }
        }

        @JavascriptInterface
        public void navigateBackFromStack(String pageId, String navigationContext) {
            // Pops entries from the top until one equals pageId, ignoring case, then reopens that
            // page with CLEAR_TOP. For a stack of A, B, C with C on top, pageId B pops C and B and
            // leaves A. The menu navigation case is only logged and does not stop the pop.
            if(getMenuNavigation() != null ) {
                Log.e(getClass().getName(),"Cannot navigate back from slideout menu");
            }
            if(mNavigationManager.getBackStack().size() > 0 && mNavigationManager.getBackStack().contains(pageId)) {
                while(!mNavigationManager.getBackStack().pop().equalsIgnoreCase(pageId));
                CFPage page = mRuntime.getPage(pageId);
                mNavigationManager.setUsingNewNavigation(true);
                mNavigationManager.setNavigationContext(navigationContext);
                getNavigation().navigate(page,navigationContext,WebViewFragment.this,Intent.FLAG_ACTIVITY_CLEAR_TOP);
            } else {
                Log.e(getClass().getName(),"Empty back stack or missing page");
            }
        }

        @JavascriptInterface
        public void navigateToRoot(String pageId, String navigationContext) {
            // With an empty stack and a menu navigation, the page opens in the menu at once. In
            // every other case the stack is cleared, pageId is recorded as the root drawer page
            // and navigation goes back, so that onNavigationResult can open the root page.
            CFSlidingTabFragment.isSlidingTabs = false;
            CFSlidingTabFragment.isSlidingPosition = false;
            if (mNavigationManager.getBackStack().size() == 0) {
                CFPage page = mRuntime.getPage(pageId);
                if(getMenuNavigation() != null) {
                    getMenuNavigation().navigate(page,navigationContext,WebViewFragment.this,0);
                } else {
                    mNavigationManager.getBackStack().clear();
                    mNavigationManager.setRootDrawerPage(pageId);
                    getNavigation().navigateBack(null);
                }
            } else if(mNavigationManager.getBackStack().size() > 0) {
                mNavigationManager.getBackStack().clear();
                mNavigationManager.setRootDrawerPage(pageId);
                getNavigation().navigateBack(null);
            }
        }
    }

    /**
     * Exposed as CFMenuNavigation. Its navigate uses the menu navigation when one exists and the
     * normal navigation otherwise, and, unlike the base class, leaves the navigation mode and
     * sliding-tab flags untouched.
     */
    private class MenuNavigationAdapter extends NavigationAdapter  {

        @Override
        @JavascriptInterface
        public boolean isAvailable() {
            return getMenuNavigation() != null;
        }

        @Override
        @JavascriptInterface
        public void navigate(String pageId, String navigationContext) {
            Log.d("CFLOGTABNAV", "--------------------- MENU NAV ------------------ ");
            Log.d("CFLOGTABNAV", "--------------------- isSlidingTabs MENU NAV ------------------ " + CFSlidingTabFragment.isSlidingTabs);
           (isAvailable() ? getMenuNavigation() : getNavigation())
                   .navigate(mRuntime.getPage(pageId),navigationContext,WebViewFragment.this,0);

        }
    }
    
    private class WebViewClient_ extends WebViewClient {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // The view is hidden while the page loads and shown again in onPageFinished, so a
            // half-rendered page never appears before the transition.
            view.setVisibility(View.GONE);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            Log.d(getClass().getName(),"Override URL? " + url);
            // The prefix http also matches https. Web, mail and phone links leave the WebView for
            // the system handler, while file and other schemes keep loading inside it.
            if (url.startsWith("http") || url.startsWith("mailto:") || url.startsWith("tel:")) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(intent);
                return true;
            }
            return false;
        }




        @Override
        @SuppressLint("NewApi")
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            Log.d(getClass().getName(), "Loading Ressource " + url);

            return super.shouldInterceptRequest(view, url);

        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Non-drawer pages are marked active and play the page transition once loading
            // finishes.
            if(!mIsNavDrawerPage) {
                setIsActive(true);
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    animate(view);
                } else {
                    Log.e(getClass().getName(),"Animations cannot be played on API < 11");
                }

            }

            view.setVisibility(View.VISIBLE);
            super.onPageFinished(view, url);
        }
    }
    
    private class WebChromeClient_ extends WebChromeClient {

        @Override
        public void onPermissionRequest(PermissionRequest request) {
            //TODO: fix the permission request
            super.onPermissionRequest(request);
        }

        @Override
        public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
            // Every origin is granted geolocation. The false third argument means the grant is not
            // remembered, so this runs again on the next request.
            callback.invoke(origin, true, false);
        }

        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            int level = Log.INFO;

            // Maps console levels to Log priorities. With the debug overlay on, each message is
            // also added to debugLog, and errors and warnings increment the activity's counters
            // and their menu text.
            switch (consoleMessage.messageLevel()) {
                case DEBUG:
                    level = Log.DEBUG;
                    if (NavigationActivity.enableDebugOverlay) {
                        debugLog.add(new DebugLog("JS Log: "+consoleMessage.sourceId()+" at line " + consoleMessage.lineNumber()+": "+consoleMessage.message(),5));
                    }
                    break;
                case ERROR:
                    level = Log.ERROR;
                    if (NavigationActivity.enableDebugOverlay) {
                        debugLog.add(new DebugLog("JS Log: "+consoleMessage.sourceId()+" at line " + consoleMessage.lineNumber()+": "+consoleMessage.message(),2));
                        NavigationActivity.integerErrorsNumberMenu++;
                        NavigationActivity.textErrorsNumberMenu.setText("" + NavigationActivity.integerErrorsNumberMenu);
                    }
                    break;
                case LOG:
                    level = Log.INFO;
                    if (NavigationActivity.enableDebugOverlay) {
                        debugLog.add(new DebugLog("JS Log: "+consoleMessage.sourceId()+" at line " + consoleMessage.lineNumber()+": "+consoleMessage.message(),4));
                    }
                    break;
                case TIP: {
                    level = Log.INFO;
                    if (NavigationActivity.enableDebugOverlay) {
                        debugLog.add(new DebugLog("JS Log: "+consoleMessage.sourceId()+" at line " + consoleMessage.lineNumber()+": "+consoleMessage.message(),4));
                    }
                    break;
                }
                case WARNING:
                    level = Log.WARN;
                    if (NavigationActivity.enableDebugOverlay) {
                        debugLog.add(new DebugLog("JS Log: "+consoleMessage.sourceId()+" at line " + consoleMessage.lineNumber()+": "+consoleMessage.message(),3));
                        NavigationActivity.integerWarningsNumberMenu++;
                        NavigationActivity.textWarningsNumberMenu.setText("" + NavigationActivity.integerWarningsNumberMenu);
                    }
                    break;
            }

            Log.println(level, getClass().getName(),"JS Log: " + consoleMessage.sourceId() + " at line " + consoleMessage.lineNumber() + ": "+consoleMessage.message());
            // Returning true marks the message as handled, so the WebView does not log it a second
            // time.
            return true;
        }
    }

    /**
     * Every overload evaluates NativeBridge.resultForCallback with the id and a JSON array of
     * arguments. REUSE propagation runs the call directly on the UI thread and posts it otherwise.
     * This overload sends an empty array, which the other overloads fall back to for null data.
     */
    @UiThread(propagation = UiThread.Propagation.REUSE)
    protected void deliverResultForCallback(int callbackId) {
        if(mWebView != null) {
            mWebView.loadUrl("javascript:NativeBridge.resultForCallback(" + callbackId + ", []);");
        }
    }

    @UiThread(propagation = UiThread.Propagation.REUSE)
    protected void deliverResultForCallback(int callbackId, boolean data) {
        if(mWebView != null) {
            // Booleans are inserted as the literals true or false.
            mWebView.loadUrl("javascript:NativeBridge.resultForCallback(" + callbackId + ", [" + data + "]);");
        }
    }

    @UiThread(propagation = UiThread.Propagation.REUSE)
    protected void deliverResultForCallback(int callbackId, String data) {
        if(data != null) {
            if(mWebView != null) {
                // JSONObject.quote escapes the string, so a value containing quotes or backslashes
                // arrives intact as one string argument.
                mWebView.loadUrl("javascript:NativeBridge.resultForCallback(" + callbackId + ", [" + JSONObject.quote(data) + "]);");
            }
        } else {
            deliverResultForCallback(callbackId);
        }
    }

    @UiThread(propagation = UiThread.Propagation.REUSE)
    protected void deliverResultForCallback(int callbackId, JSONObject data) {
        if(data != null) {
            if (mWebView != null) {
                // Objects are inserted as their JSON text and become object literals in the script
                // call.
                mWebView.loadUrl("javascript:NativeBridge.resultForCallback(" + callbackId + ", [" + data.toString() + "]);");
            }
        } else {
            deliverResultForCallback(callbackId);
        }
    }

    @UiThread(propagation = UiThread.Propagation.REUSE)
    protected void deliverResultForCallback(int callbackId, JSONArray data) {
        if(data != null) {
            // Arrays are inserted as their JSON text, so a calendar list arrives as one array
            // argument.
            mWebView.loadUrl("javascript:NativeBridge.resultForCallback(" + callbackId + ", [" + data.toString() + "]);");
        } else {
            deliverResultForCallback(callbackId);
        }
    }

    /**
     * payload is inserted raw, so it has to be valid script, such as JSON text. No typeof guard is
     * added, so the function has to exist in the page.
     */
    @UiThread(propagation = UiThread.Propagation.REUSE)
    protected void callJavaScriptFunction(String functionName, String payload) {
        mWebView.loadUrl("javascript:" + functionName + "("+payload+");");
    }

    @UiThread(propagation = UiThread.Propagation.REUSE)
    protected void callJavaScriptFunction(String functionName) {
        mWebView.loadUrl("javascript:" + functionName + "();");
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void animate(WebView view) {
        // Nothing happens for a page without a transition. On KitKat and older, a
        // hardware-accelerated WebView is switched to a software layer before animating.
        String transition = mPage.getTransition();
        if(view == null || TextUtils.isEmpty(transition)) {
            return;
        }
        if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT && mWebView.isHardwareAccelerated()) {
            mWebView.setLayerType(View.LAYER_TYPE_SOFTWARE,null);
            Log.e(getClass().getName(),"Set to software acceleration");
        }
        mAnimator.animate(view,transition);
    }

    /**
     * Runs from init, so bar is set before the adapters that read it are created. Any earlier view
     * tagged contentview is removed first, so rebuilding does not stack views; drawer pages and a
     * missing toolbar skip everything.
     */
    private void loadContentView(){
        bar = getVisibleToolbar();

        if(bar == null || mIsNavDrawerPage) return;

        View v = bar.findViewWithTag("contentview");
        if(v != null) bar.removeView(v);

        if(mPage.getContentView() != null) {
            // A toggle content view shows today's date as day, short month and year, and replaces
            // the toolbar title.
            if(mPage.getContentView().getType().equalsIgnoreCase("toggle")) {
                final SimpleDateFormat df = new SimpleDateFormat("dd MMM yyyy");

                final CFCustomToggle mToggle = new CFCustomToggle(getActivity());
                mToggle.getTextView().setTextColor(mPage.getContentView().getTextColor());
                mToggle.getTextView().setText(df.format(new Date()));
                mToggle.getImageView().setImageDrawable(LocalFileAccess.getDrawableById(getActivity(), R.drawable.toggle_arrow_up));
                mToggle.getImageView().setColorFilter(mPage.getContentView().getTextColor());
                mToggle.setTag("contentview");
                mToggle.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The arrow flips with the state, and the page receives the new state:
                        // clicking an unclicked toggle shows the down arrow and calls
                        // toggleClicked(true).
                        if(mToggle.isClicked()){
                            mToggle.getImageView().setImageDrawable(LocalFileAccess.getDrawableById(getActivity(), R.drawable.toggle_arrow_up));
                        }else{
                            mToggle.getImageView().setImageDrawable(LocalFileAccess.getDrawableById(getActivity(), R.drawable.toggle_arrow_down));
                        }
                        mToggle.setIsClicked(!mToggle.isClicked());
                        mWebView.loadUrl("javascript:toggleClicked("+mToggle.isClicked()+");");
                    }
                });

                bar.setTitle("");
                bar.addView(mToggle);
            }
            if(mPage.getContentView().getType().equalsIgnoreCase("text")) {
                // A text content view reuses the toggle widget with empty text and no click
                // handler, so the page fills it through updateHeader.
                CFCustomToggle mToggle = new CFCustomToggle(getActivity());
                mToggle.getTextView().setTextColor(mPage.getContentView().getTextColor());
                mToggle.getTextView().setText("");
                mToggle.getImageView().setColorFilter(mPage.getContentView().getTextColor());
                mToggle.setTag("contentview");

                bar.setTitle("");
                bar.addView(mToggle);
            }
        }
    }

    private Toolbar getVisibleToolbar(){
        // A drawer parent supplies its own toolbar; otherwise the activity is cast to
        // NavigationActivity to get its toolbar.
        BaseFragment parent = getParentBaseFragment();
        if(parent != null && parent instanceof NavDrawerFragment_) {
            return ((NavDrawerFragment) parent).getToolbar();
        } else {
            return ((NavigationActivity)getActivity()).getToolbar();
        }
    }

    String getCurrentWifiSSID() {
        WifiManager wifiManager = (WifiManager) getActivity().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifiManager != null) {
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            if (wifiInfo != null) {
                String ssid = wifiInfo.getSSID();
                // Android reports the SSID of a Wi-Fi network in double quotes, so "Lab" becomes
                // Lab. A value of length 2 or less, or one without quotes at both ends, is
                // returned unchanged.
                return ssid.length() > 2 && ssid.startsWith("\"") && ssid.endsWith("\"") ? ssid.substring(1, ssid.length() - 1) : ssid;
            }
        }
        return "";
    }

    /**
     * Reads the EXIF orientation and maps the rotate-90, rotate-180 and rotate-270 tags to
     * degrees; any other tag, or an unreadable file, gives 0. A non-zero value is added to the
     * orientation field of a new Camera.CameraInfo, modulo 360, so a field of 90 with EXIF 90
     * would give 180.
     */
    public static int getImageOrientation(String inputImagePath){
        int absolutePathRotation = 0;
        try {
            ExifInterface exif = new ExifInterface(inputImagePath);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    absolutePathRotation = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    absolutePathRotation = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    absolutePathRotation = 270;
                    break;
            }
        }
        catch (IOException e) {
            e.printStackTrace();
        }

        if (absolutePathRotation != 0f) {
            Camera.CameraInfo camInfo = new Camera.CameraInfo();
            int newOrientation = (camInfo.orientation + absolutePathRotation) % 360;
            return newOrientation;
        }else{
            return absolutePathRotation;
        }
    }

    /**
     * Decodes the file at outputPath, rotates it by orientation, and scales both sides to 30
     * percent, so 4000 by 3000 becomes 1200 by 900. The result is written back over the same path
     * as JPEG at quality 50. Failures are only printed.
     */
    private File resaveBitmap(String outputPath, String fileName, int orientation) {
        File file = new File("");
        if (file.exists()) {
            file.delete();
            file = new File(outputPath, "");
        }

        try {
            Bitmap bitmap = BitmapFactory.decodeFile("" + outputPath);
            bitmap = checkRotationFromCamera(bitmap, "" + outputPath, orientation);
            Bitmap out = Bitmap.createScaledBitmap(bitmap, (int)(0.3f *bitmap.getWidth()), (int)(0.3f * bitmap.getHeight()), false);
            OutputStream fOut = new FileOutputStream("" + outputPath);
            out.compress(Bitmap.CompressFormat.JPEG, 50, fOut);
            fOut.flush();
            fOut.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return file;
    }
    /**
     * Creates a rotated, filtered copy of the bitmap; for 90 or 270 degrees the width and height
     * swap.
     */
    private Bitmap checkRotationFromCamera(Bitmap bitmap, String outputPath,int orientation) {


        Matrix matrix = new Matrix();
        matrix.postRotate(orientation);
        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);

        return bitmap;
    }

    /**
     * Returns Base64 JPEG text or the URI string, according to mCameraDataResult. A null URI or a
     * read failure gives an empty string, and requestCode is not used.
     */
    private String processImageUri(Uri uri, int requestCode) {
        String data64 = "";
        if (uri != null) {
            try {
                if (mCameraDataResult) {
                    try {
                        Bitmap bitmap = MediaStore.Images.Media.getBitmap(
                                getContext().getContentResolver(), uri);
                        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 50, byteArrayOutputStream);
                        byte[] byteArray = byteArrayOutputStream.toByteArray();
                        data64 = Base64.encodeToString(byteArray, Base64.DEFAULT);
                    } catch (IOException e) {
                        Log.e(getClass().getName(), "Error reading from file " + uri.getPath(), e);
                    }
                } else {
                    data64 = uri.toString();
                }
            }
            catch (Exception ee) {

            }
        }
        return data64;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // On a successful result with a navigation result present, the value goes to
        // onNavigationResult in the page as a quoted string. The result is then passed on to
        // super.
        if(resultCode == Activity.RESULT_OK) {
            if(getNavigationResult() != null) {
                mWebView.loadUrl("javascript:onNavigationResult(" + JSONObject.quote(String.valueOf(getNavigationResult())) + ")");
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
