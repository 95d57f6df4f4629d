/*
 * Runs the codePush launcher against a local HTTPS server that offers version 2 while the
 * preferences hold version 1. It checks what the launcher installs, which version it records, and
 * that it starts the splash screen exactly once. Setup serves the version answer, the manifest,
 * each file object and the objects zip, and follow advances the launcher's clock and collects what
 * it started. Individual tests replace single answers to stand for missing, corrupt, non-JSON,
 * truncated or slow responses.
 */
package at.dalmetix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import at.dalmetix.gui.navigation.NavigationActivity_;
import at.dalmetix.gui.splash.SplashActivity_;
import at.cloudfacesapp.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowActivity;

/**
 * The launcher's code push against an HTTPS server on loopback: native/&lt;native_version&gt;/ names version 2, its
 * manifest object and the object store, which holds objects_zips/&lt;app_hash&gt;/objects.zip, the manifest and the
 * file objects. The launcher works in the app folder /data/data/&lt;package&gt;, which the test makes and removes;
 * the server's key is made with the JDK's keytool and trusted by this JVM during the test, whose TLS is the JDK's
 * own (Conscrypt's elliptic curves break it).
 */
@ConscryptMode(ConscryptMode.Mode.OFF)
public class CodePushTest extends AppTestBase {

    private static final String NEW_INDEX = "<html><body>Version 2</body></html>";
    private static final String TAB = "<html><body>Tab</body></html>";
    /**
     * Built once per class from the generated key store and set as the JVM default for each test.
     */
    private static SSLContext tls;

    private SSLContext defaultTls;
    private LoopbackServer server;
    private File appFolder;
    private SharedPreferences preferences;
    private String manifest;
    private byte[] objectsZip;
    /**
     * Offset in objectsZip where the tab file's data begins, used to cut the zip just inside that
     * entry.
     */
    private int tabDataStart;

    @BeforeClass
    public static void makeServerKey() throws Exception {
        File store = new File("target/codepush-loopback.p12");
        // keytool refuses to add an alias that a store already holds, so any store left from a
        // previous run is removed first.
        store.delete();
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                "-alias", "loopback", "-keyalg", "RSA", "-dname", "CN=127.0.0.1", "-ext", "SAN=ip:127.0.0.1",
                "-validity", "2", "-storetype", "PKCS12", "-keystore", store.getPath(), "-storepass", "loopback")
                .inheritIO().start();
        assertEquals(0, keytool.waitFor());
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(store)) {
            keys.load(in, "loopback".toCharArray());
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, "loopback".toCharArray());
        TrustManagerFactory trustManagers = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // The same store serves as both key source and trust source, so clients using this context
        // trust the self-signed certificate.
        trustManagers.init(keys);
        tls = SSLContext.getInstance("TLS");
        tls.init(keyManagers.getKeyManagers(), trustManagers.getTrustManagers(), null);
    }

    @Before
    public void serveVersion2() throws Exception {
        defaultTls = SSLContext.getDefault();
        // Made the default so that HTTPS connections using the default context accept the server;
        // removeAppFolder restores the previous default.
        SSLContext.setDefault(tls);
        appFolder = new File("/data/data/" + context.getPackageName());
        appFolder.mkdirs();
        server = new LoopbackServer(tls);

        manifest = new JSONObject().put("files", new JSONArray()
                .put(new JSONObject().put("path", "/index.html").put("object_key", sha1(NEW_INDEX)))
                .put(new JSONObject().put("path", "/tab.html").put("object_key", sha1(TAB)))).toString();
        // app_hash_url is /api/, so the launcher asks for native/<native_version>/ below it; the
        // Data object names version 2, the manifest's key, the app hash h2 and the object store's
        // base URL.
        server.serve("/api/native/" + context.getString(R.string.native_version) + "/", new JSONObject().put("Data", new JSONObject()
                .put("version", "2").put("object_key", sha1(manifest)).put("app_hash", "h2")
                .put("object_storage_base_url", server.url("/store"))).toString().getBytes(StandardCharsets.UTF_8));
        serveObject(manifest, manifest);
        serveObject(NEW_INDEX, NEW_INDEX);
        serveObject(TAB, TAB);
        // the tab object comes in the zip of the app's objects, as <first two>/<rest> below the object cache
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            out.putNextEntry(new ZipEntry(sha1(TAB).substring(0, 2) + "/"));
            out.putNextEntry(new ZipEntry(sha1(TAB).substring(0, 2) + "/" + sha1(TAB).substring(2)));
            // putNextEntry has already written the entry's local header, so the stream's size at
            // this point is the offset where the tab data starts.
            tabDataStart = zip.size();
            out.write(TAB.getBytes(StandardCharsets.UTF_8));
        }
        objectsZip = zip.toByteArray();
        server.serve("/store/objects_zips/h2/objects.zip", objectsZip);

        preferences = context.getSharedPreferences("MyPreferences", Context.MODE_PRIVATE);
        // Every test starts from installed version 1, with the server's API base stored as
        // app_hash_url.
        preferences.edit().putString("app_hash_url", server.url("/api/")).putString("app_version", "1").commit();
    }

    @After
    public void removeAppFolder() throws Exception {
        server.close();
        SSLContext.setDefault(defaultTls);
        try (Stream<Path> files = Files.walk(appFolder.toPath())) {
            // Sorting paths in reverse order puts children before their directory, so each
            // directory is already empty when it is deleted.
            files.sorted(Comparator.reverseOrder()).forEach(path -> path.toFile().delete());
        }
    }

    private static String sha1(String content) throws Exception {
        byte[] digest = MessageDigest.getInstance("SHA-1").digest(content.getBytes(StandardCharsets.UTF_8));
        // %040x pads the result to 40 hex digits and keeps the leading zeros that BigInteger
        // drops; a digest starting with byte 0x0a gives "0a..." rather than "a...".
        return String.format("%040x", new BigInteger(1, digest));
    }

    /** Serves the object with the given key under objects/&lt;first two&gt;/&lt;rest&gt; of the store. */
    private void serveObject(String keyContent, String content) throws Exception {
        // The path comes from keyContent, so the content can differ from what the key promises, as
        // with a corrupt object; a null content is handed to the server as the answer for that
        // path.
        String key = sha1(keyContent);
        server.serve("/store/objects/" + key.substring(0, 2) + "/" + key.substring(2), content == null ? null
                : content.getBytes(StandardCharsets.UTF_8));
    }

    private List<Intent> launch() throws Exception {
        return follow(Robolectric.buildActivity(codePush.class).setup().get());
    }

    /** Runs the started launcher's clock until it starts the splash screen and 10 s more: what it started. */
    private List<Intent> follow(codePush launcherActivity) throws Exception {
        ShadowActivity launcher = shadowOf(launcherActivity);
        // Waits up to 20 s of real time, advancing the main looper 500 ms per turn, until the
        // launcher has started an activity; the real sleeps give its background work time to run.
        for (long end = System.currentTimeMillis() + 20000; launcher.peekNextStartedActivity() == null
                && System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        }
        // The extra half second and ten looper seconds give any second start a chance to appear,
        // and the size checks in the tests would catch it.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        List<Intent> started = new ArrayList<>();
        for (Intent next; (next = launcher.getNextStartedActivity()) != null; ) {
            started.add(next);
        }
        return started;
    }

    private String shownIndex() throws Exception {
        return new String(Files.readAllBytes(new File(appFolder, "www/index.html").toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void newVersionIsInstalledAndItsPageLoaded() throws Exception {
        List<Intent> started = launch();
        assertEquals(1, started.size());
        assertEquals("2", preferences.getString("app_version", ""));

        SplashActivity_ splash = Robolectric.buildActivity(SplashActivity_.class, started.get(0)).create().get();
        NavigationActivity_ pages = Robolectric.buildActivity(NavigationActivity_.class,
                shadowOf(splash).getNextStartedActivity()).setup().get();
        // The page now loads from the app folder instead of the assets, and both files hold
        // version 2's content, with tab.html unpacked from the zip.
        assertEquals("file://" + appFolder + "/www/index.html", loadedUrl(page(pages, R.id.content_frame)));
        assertEquals(NEW_INDEX, shownIndex());
        assertEquals(TAB, new String(Files.readAllBytes(new File(appFolder, "www/tab.html").toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void anAnswerThatIsNoJsonGoesOnToTheSplashScreen() throws Exception {
        // An HTML page at the version path, reached by pointing app_hash_url at /site/, stands for
        // a server that answers without JSON.
        server.serve("/site/native/" + context.getString(R.string.native_version) + "/",
                "<html>Welcome</html>".getBytes(StandardCharsets.UTF_8));
        preferences.edit().putString("app_hash_url", server.url("/site/")).commit();
        List<Intent> started = launch();
        assertEquals(SplashActivity_.class.getName(), started.get(0).getComponent().getClassName());
    }

    @Test
    public void aFileObjectThatFailsKeepsTheOldVersion() throws Exception {
        String bundledIndex = new String(LoopbackServer.readAll(context.getAssets().open("www/index.html")), StandardCharsets.UTF_8);
        // null stands for an index object the store does not deliver, and the second answer for
        // content that does not match its key; each launch must keep version 1 and leave the
        // bundled index in place.
        for (String answer : new String[]{null, "<html>broken</html>"}) {
            serveObject(NEW_INDEX, answer);
            assertEquals(1, launch().size());
            assertEquals("1", preferences.getString("app_version", ""));
            assertEquals(bundledIndex, shownIndex());
        }
    }

    @Test
    public void aSlowServerDoesNotHoldTheScreen() throws Exception {
        // The server holds its answers until the latch is released, and that happens only after
        // setup returns, so setup must not wait on the network.
        server.hold = new CountDownLatch(1);
        codePush launcher = Robolectric.buildActivity(codePush.class).setup().get();
        server.hold.countDown();
        assertFalse(server.heldTooLong);
        assertEquals(1, follow(launcher).size());
        assertEquals("2", preferences.getString("app_version", ""));
    }

    @Test
    public void aZipThatDoesNotComeWholeIsFetchedAgain() throws Exception {
        // First no zip at all, then a zip cut four bytes into the tab entry's data; version 1 is
        // reset before each launch, so each launch must install version 2 again.
        for (byte[] answer : new byte[][]{null, Arrays.copyOf(objectsZip, tabDataStart + 4)}) {
            server.serve("/store/objects_zips/h2/objects.zip", answer);
            preferences.edit().putString("app_version", "1").commit();
            assertEquals(1, launch().size());
            assertEquals("2", preferences.getString("app_version", ""));
            assertNotEquals("true", preferences.getString("localFile", ""));
        }
    }

    @Test
    public void aMissingManifestStartsTheSplashScreenOnce() throws Exception {
        // With the manifest undelivered the launcher never reaches version 2, yet it still starts
        // the splash screen exactly once.
        serveObject(manifest, null);
        assertEquals(1, launch().size());
        assertNotEquals("2", preferences.getString("app_version", ""));
    }
}
