package at.dalmetix;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.support.v4.app.Fragment;

import at.dalmetix.gui.navigation.NavigationActivity_;
import at.dalmetix.gui.webview.WebViewFragment;
import at.dalmetix.runtime.CFRuntime_;

import com.facebook.internal.FacebookInitProvider;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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
        for (String name : SINGLETONS) {
            Field instance = Class.forName(name).getDeclaredField("instance_");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        Robolectric.setupContentProvider(FacebookInitProvider.class, "at.cloudfacesapp.FacebookInitProvider");
        context = RuntimeEnvironment.getApplication();
    }

    /** Loads the bundled sample app and shows one of its pages, as DefaultNavigation opens it. */
    protected NavigationActivity_ openPage(String pageId) throws Exception {
        CFRuntime_ runtime = CFRuntime_.getInstance_(context);
        runtime.initLocalApplication(context.getAssets());
        NavigationActivity_ activity = Robolectric.buildActivity(NavigationActivity_.class,
                NavigationActivity_.intent(context).mPage(runtime.getPage(pageId)).get()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** The URL a page fragment hands its WebView (the lasting loads after it are javascript: calls). */
    protected static String loadedUrl(Fragment pageFragment) throws Exception {
        Field source = WebViewFragment.class.getDeclaredField("mSource");
        source.setAccessible(true);
        return (String) source.get(pageFragment);
    }
}
