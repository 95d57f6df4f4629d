/*
 * Tests loading an app definition from a local HTTP server instead of the bundled assets. Before
 * each test the server serves a copy of the bundled app.xml under /app/, with its root page
 * switched to main, together with three images, and the server is closed after each test. The
 * loads are started by a page, by the splash screen given a URL, or directly on the runtime. Tests
 * cover success, a definition lacking its root page, and a failing URL, which must show the
 * failure dialog without uncaught exceptions. Others drive the download screen, its recent list,
 * QR scanning and log clearing.
 */
package at.dalmetix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ListView;

import at.dalmetix.gui.appdownload.DownloadAppActivity_;
import at.dalmetix.gui.appdownload.RecentListActivity_;
import at.dalmetix.gui.navigation.NavigationActivity;
import at.dalmetix.gui.navigation.NavigationActivity_;
import at.dalmetix.gui.splash.SplashActivity_;
import at.dalmetix.gui.webview.WebViewFragment;
import at.dalmetix.runtime.debuglog.DebugLog;
import at.dalmetix.runtime.CFPage;
import at.dalmetix.runtime.CFRuntime_;
import at.dalmetix.runtime.exceptions.AppLoadException;
import at.cloudfacesapp.R;

import com.google.zxing.client.android.Intents;
import com.journeyapps.barcodescanner.CaptureActivity;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class RemoteAppTest extends AppTestBase {

    private LoopbackServer server;

    /** Serves the sample app under /app/, with main as its root page to tell it from the bundled one. */
    @Before
    public void serveApp() throws Exception {
        server = new LoopbackServer();
        String definition = new String(LoopbackServer.readAll(context.getAssets().open("app.xml")), StandardCharsets.UTF_8);
        // Replacing home with main lets a test tell the served app from the bundled one, whose
        // root is home.
        server.serve("/app/app.xml", definition.replace("rootpage=\"home\"", "rootpage=\"main\"").getBytes(StandardCharsets.UTF_8));
        // Images served at content/ paths matching the assets; one test checks info.png was copied
        // into the files directory.
        for (String image : new String[]{"info.png", "tab_a.png", "tab_b.png"}) {
            server.serve("/app/content/" + image, LoopbackServer.readAll(context.getAssets().open("content/" + image)));
        }
    }

    @After
    public void stopServer() {
        server.close();
    }

    @Test
    public void pageLoadsARemoteAppAndShowsItsRootPage() throws Exception {
        NavigationActivity_ main = openPage("main");
        js(htmlPage(main), "CFRuntime_", "loadApp", server.url("/app/"));
        // The load finishes after the bridge call returns, so the test waits until an activity was
        // started.
        await(() -> shadowOf(main).peekNextStartedActivity() != null);

        Intent opened = shadowOf(main).getNextStartedActivity();
        // The started intent carries the root CFPage under "mPage"; id main shows the served
        // definition was used.
        assertEquals("main", ((CFPage) opened.getParcelableExtra("mPage")).getId());
        // The remote page is built from that intent to check it loads index.html from the server's
        // www/ folder.
        NavigationActivity_ remote = Robolectric.buildActivity(NavigationActivity_.class, opened).setup().get();
        assertEquals(server.url("/app/www/index.html"), loadedUrl(htmlPage(remote)));
        assertTrue(new File(context.getFilesDir(), "content/info.png").isFile());
    }

    @Test
    public void aDefinitionWithoutItsRootPageIsRefusedAndTheLoadedAppStays() throws Exception {
        // Declares root page start, but its only page is other.
        server.serve("/broken/app.xml", "<app rootpage=\"start\"><page uniqueId=\"other\" type=\"html\"/></app>".getBytes(StandardCharsets.UTF_8));
        CFRuntime_ runtime = CFRuntime_.getInstance_(context);
        // The bundled app is loaded first, so root page home afterwards proves the failed load
        // left it in place.
        runtime.initLocalApplication(context.getAssets());
        assertThrows(AppLoadException.class, () -> runtime.initRemoteApplication(Uri.parse(server.url("/broken"))));
        assertEquals("home", runtime.getRootPage().getId());
    }

    @Test
    public void splashLoadsTheAppAtTheChosenUrl() throws Exception {
        SplashActivity_ splash = Robolectric.buildActivity(SplashActivity_.class).create().get();
        // Takes whatever the splash started on creation off the queue, so the later check sees
        // only the activity the load starts.
        shadowOf(splash).getNextStartedActivity();
        // The URL is handed over as if a chooser had returned it.
        splash.onActivityResult(0, Activity.RESULT_OK, new Intent().setData(Uri.parse(server.url("/app/"))));
        await(() -> shadowOf(splash).peekNextStartedActivity() != null);
        assertEquals("main", ((CFPage) shadowOf(splash).getNextStartedActivity().getParcelableExtra("mPage")).getId());
    }

    private static void assertFailureDialogUp() throws Exception {
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // Waiting 200 ms and running queued work lets a dismissal that follows the dialog happen
        // before isShowing is checked.
        Thread.sleep(200);
        idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Failed to load App", shadowOf(dialog).getMessage().toString());
    }

    @Test
    public void aWrongUrlLeavesTheFailureDialogUp() throws Exception {
        // Thread-safe list, since the handler may be called on worker threads while the test reads
        // it.
        List<Throwable> uncaught = new CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        // Records uncaught exceptions from every thread; the previous handler is restored in
        // finally so other tests are unaffected.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> uncaught.add(e));
        try {
            SplashActivity_ splash = Robolectric.buildActivity(SplashActivity_.class).create().get();
            // Nothing is served under /nothing/, so this load fails.
            splash.onActivityResult(0, Activity.RESULT_OK, new Intent().setData(Uri.parse(server.url("/nothing/"))));
            assertFailureDialogUp();
            assertEquals(List.of(), uncaught);

            // a page that loads the app fails the same way
            ShadowAlertDialog.reset();
            // The dialog record was reset just before, so the check waits for a dialog shown by
            // this load.
            js(htmlPage(openPage("main")), "CFRuntime_", "loadApp", server.url("/nothing/"));
            assertFailureDialogUp();
            assertEquals(List.of(), uncaught);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(handler);
        }
    }

    @Test
    public void downloadScreenReturnsTheUrlAndTheRecentListOffersItAgain() {
        DownloadAppActivity_ download = Robolectric.buildActivity(DownloadAppActivity_.class).setup().get();
        ((EditText) download.findViewById(R.id.txt_url)).setText(server.url("/app/"));
        // OK ends the screen with RESULT_OK and the typed URL as data.
        download.findViewById(R.id.btn_ok).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(download).getResultCode());
        assertEquals(server.url("/app/"), shadowOf(download).getResultIntent().getData().toString());

        RecentListActivity_ recent = Robolectric.buildActivity(RecentListActivity_.class).setup().get();
        ListView list = recent.findViewById(R.id.lst_recent);
        // The first recent entry is the URL just confirmed, so confirming it must have stored it
        // for this list.
        shadowOf(list).performItemClick(0);
        assertEquals(server.url("/app/"), shadowOf(recent).getResultIntent().getData().toString());
    }

    @Test
    public void scannedQrCodeFillsTheUrl() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        DownloadAppActivity_ download = Robolectric.buildActivity(DownloadAppActivity_.class).setup().get();
        download.findViewById(R.id.btn_scan).performClick();
        ShadowActivity.IntentForResult scan = shadowOf(download).getNextStartedActivityForResult();
        assertEquals(CaptureActivity.class.getName(), scan.intent.getComponent().getClassName());
        // The scanner is asked for QR codes only.
        assertEquals(Intents.Scan.QR_CODE_MODE, scan.intent.getStringExtra(Intents.Scan.MODE));
        // The scanned text comes back under Intents.Scan.RESULT and should land in the URL field.
        shadowOf(download).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra(Intents.Scan.RESULT, server.url("/app/")));
        assertEquals(server.url("/app/"), ((EditText) download.findViewById(R.id.txt_url)).getText().toString());
    }

    @Test
    public void downloadScreenLogIsClearedBeforeAnyPageWasShown() {
        // Clears this static field, so the download screen runs as if no page had been shown yet.
        NavigationActivity.textWarningsNumberMenu = null;
        // Puts one entry into the shared static log so clearing has something to remove.
        WebViewFragment.debugLog.add(new DebugLog("JS Log: hello", 4));
        DownloadAppActivity_ download = Robolectric.buildActivity(DownloadAppActivity_.class).setup().get();
        download.findViewById(R.id.viewLogButton).performClick();
        Dialog log = ShadowDialog.getLatestDialog();
        log.findViewById(R.id.clearlog).performClick();
        assertTrue(WebViewFragment.debugLog.isEmpty());
        // Clearing empties the log and also closes the dialog.
        assertFalse(log.isShowing());
    }
}
