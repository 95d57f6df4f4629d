package at.dalmetix;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.webkit.WebView;

import at.dalmetix.gui.navigation.NavigationActivity_;
import at.dalmetix.gui.webview.WebViewFragment;
import at.dalmetix.runtime.CFRuntime_;
import at.cloudfacesapp.R;

import com.facebook.internal.FacebookInitProvider;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Robolectric creates the app from its manifest for each test, but installs none of its content providers and
 * keeps the app's singleton beans of the test before: this installs the provider the pages need (the Facebook
 * SDK initialises in it) and drops those beans, as a fresh start of the app does.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    private static final String[] SINGLETONS = {"at.dalmetix.runtime.CFRuntime_", "at.dalmetix.runtime.DataPool_",
            "at.dalmetix.runtime.CFFragmentFactory_", "at.dalmetix.runtime.CFNavigationManager_",
            "at.dalmetix.runtime.location.CFBackgroundLocationRetriever_", "at.dalmetix.runtime.location.CFLocationFencer_",
            "at.dalmetix.gui.appdownload.RecentListHelper_"};

    protected Context context;

    @Before
    public void startApp() throws Exception {
        resetSingletons();
        Robolectric.setupContentProvider(FacebookInitProvider.class, "at.cloudfacesapp.FacebookInitProvider");
        context = RuntimeEnvironment.getApplication();
    }

    protected static void resetSingletons() throws Exception {
        for (String name : SINGLETONS) {
            Field instance = Class.forName(name).getDeclaredField("instance_");
            instance.setAccessible(true);
            instance.set(null, null);
        }
    }

    /** Loads the bundled sample app and shows one of its pages, as DefaultNavigation opens it. */
    protected NavigationActivity_ openPage(String pageId) throws Exception {
        return pageHost(pageId).get();
    }

    /** Like openPage, with the controller that drives the page host's lifecycle. */
    protected ActivityController<NavigationActivity_> pageHost(String pageId) throws Exception {
        CFRuntime_ runtime = CFRuntime_.getInstance_(context);
        runtime.initLocalApplication(context.getAssets());
        ActivityController<NavigationActivity_> host = Robolectric.buildActivity(NavigationActivity_.class,
                NavigationActivity_.intent(context).mPage(runtime.getPage(pageId)).get()).setup();
        idle();
        return host;
    }

    /** The page fragment an activity shows in one of its frames. */
    protected static Fragment page(NavigationActivity_ activity, int frame) {
        return activity.getSupportFragmentManager().findFragmentById(frame);
    }

    /** The html page an activity shows as its own page. */
    protected static Fragment htmlPage(NavigationActivity_ activity) {
        return page(activity, R.id.fragment_container);
    }

    /** The URL a page fragment hands its WebView (the loads after it are javascript: calls). */
    protected static String loadedUrl(Fragment pageFragment) throws Exception {
        Field source = WebViewFragment.class.getDeclaredField("mSource");
        source.setAccessible(true);
        return (String) source.get(pageFragment);
    }

    protected static WebView webView(Fragment pageFragment) {
        return pageFragment.getView().findViewById(R.id.webview);
    }

    /** Calls a method of the page's JavaScript bridge, as the page's script does. */
    protected static Object js(Fragment pageFragment, String bridge, String method, Object... args) throws Exception {
        Object adapter = shadowOf(webView(pageFragment)).getJavascriptInterface(bridge);
        for (Method m : adapter.getClass().getMethods()) {
            if (m.getName().equals(method) && m.getParameterCount() == args.length) {
                m.setAccessible(true);
                Object result = m.invoke(adapter, args);
                idle();
                return result;
            }
        }
        throw new NoSuchMethodException(bridge + "." + method);
    }

    /** The last script the app ran in the page, such as a result handed to NativeBridge.resultForCallback. */
    protected static String lastScript(Fragment pageFragment) {
        return shadowOf(webView(pageFragment)).getLastLoadedUrl();
    }

    /** The values a script handed to NativeBridge.resultForCallback for the callback id. */
    protected static JSONArray callbackResult(String script, int callbackId) throws Exception {
        String prefix = "javascript:NativeBridge.resultForCallback(" + callbackId + ", ";
        assertTrue(script, script.startsWith(prefix));
        return new JSONArray(script.substring(prefix.length(), script.length() - 2));
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, for work the app does on background threads. */
    protected static void await(BooleanSupplier condition) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
        }
        fail("Timed out");
    }
}
