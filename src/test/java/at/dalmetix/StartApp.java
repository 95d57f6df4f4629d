package at.dalmetix;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;

import at.dalmetix.gui.base.BaseFragment;
import at.dalmetix.gui.navigation.NavigationActivity_;
import at.cloudfacesapp.R;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app the way Android does: the launcher activity from the manifest, then every activity it starts
 * in turn, until the page host shows the root page. Prints what is on screen and saves the window as a PNG.
 * Run by the README's start command; its name keeps it out of the ordinary test run.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTestBase {

    @Test
    public void start() throws Exception {
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Activity activity = Robolectric.buildActivity(codePush.class, launch).setup().get();
        for (Intent next; (next = shadowOf(activity).getNextStartedActivity()) != null; ) {
            System.out.println("Started " + next.getComponent().getClassName());
            activity = (Activity) Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
        }
        System.out.println("On screen: " + activity.getClass().getName() + ", title \"" + activity.getTitle() + "\"");
        if (activity instanceof NavigationActivity_) {
            NavigationActivity_ pages = (NavigationActivity_) activity;
            for (int frame : new int[]{R.id.fragment_container, R.id.content_frame, R.id.drawer_frame}) {
                Fragment page = pages.getSupportFragmentManager().findFragmentById(frame);
                if (page instanceof BaseFragment) {
                    BaseFragment basePage = (BaseFragment) page;
                    System.out.println("Page " + basePage.getTypedPage().getPage().getId() + " \""
                            + basePage.getTypedPage().getPage().getTitle() + "\" (" + page.getClass().getSimpleName()
                            + (page instanceof at.dalmetix.gui.webview.WebViewFragment ? ", loads " + loadedUrl(page) : "") + ")");
                }
            }
        }
        View window = activity.getWindow().getDecorView();
        Bitmap screen = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(screen));
        File png = new File("target/start-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen saved to " + png.getAbsolutePath());
    }
}
