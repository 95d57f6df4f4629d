/*
 * Tests the page's picture-chooser bridge against real JPEG files written into the app's external
 * directories. An album pick is played out in order: the picked file's path is seeded into the
 * media provider, the page asks for a picture, the pick intent is answered with that row's content
 * URI, and the page's callback value is read. The tests check that a picked picture comes back as
 * a file URI. They also check that a picture tagged as turned 180 degrees comes back upright in a
 * copy while the original's bytes stay unchanged, and that captured pictures can be listed and
 * then deleted.
 */
package at.dalmetix;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;

import at.dalmetix.gui.navigation.NavigationActivity_;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

public class PicturesTest extends AppTestBase {

    private NavigationActivity_ activity;
    private Fragment page;

    @Before
    public void openMain() throws Exception {
        // Granted before the page opens, so the chooser runs with storage access already allowed.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity = openPage("main");
        page = htmlPage(activity);
    }

    private static File picture(File dir, String name, Bitmap content) throws Exception {
        // The directory may not exist yet in a fresh test run; mkdirs creates any missing parents.
        dir.mkdirs();
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // JPEG at quality 90; the stream is closed before the file is returned, so readers see
            // the complete image.
            content.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /** The user picks the picture from the album: what the page is handed. */
    private String pickFromAlbum(File chosen) throws Exception {
        // Installed under MediaStore's authority, so resolving EXTERNAL_CONTENT_URI/5 (path
        // external/images/media/5) lands on table external and row _id 5, the row seeded next.
        PhoneDataProvider media = Robolectric.setupContentProvider(PhoneDataProvider.class, MediaStore.AUTHORITY);
        media.db.execSQL("INSERT INTO external (_id, _data) VALUES (5, ?)", new Object[]{chosen.getAbsolutePath()});

        // 8 is the callback id; the answer is read below by looking for callback 8 in the page's
        // last script.
        js(page, "CFPictureChooser_", "capturePicture", "ALBUM", "URI", 8);
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // The result's content URI ends in 5, matching the seeded row, so the chooser can only
        // find the file through the provider.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 5)));
        idle();
        return callbackResult(lastScript(page), 8).getString(0);
    }

    @Test
    public void pictureFromTheAlbumIsHandedToThePage() throws Exception {
        File chosen = picture(context.getExternalFilesDir(Environment.DIRECTORY_DCIM), "holiday.jpg", Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
        // The expected value is the file: URI of the picked path, not the content URI the pick
        // returned.
        assertEquals(Uri.fromFile(chosen).toString(), pickFromAlbum(chosen));
    }

    /**
     * Native graphics mode, so the JPEG is really encoded and decoded and pixel colours can be
     * read back.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void upsideDownPictureFromTheAlbumIsTurnedInACopy() throws Exception {
        // blue below red, stored upside down: its camera turned it by 180 degrees
        Bitmap upsideDown = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(upsideDown);
        canvas.drawColor(Color.RED);
        Paint blue = new Paint();
        blue.setColor(Color.BLUE);
        canvas.drawRect(0, 50, 100, 100, blue);
        File chosen = picture(context.getExternalFilesDir(Environment.DIRECTORY_DCIM), "upside.jpg", upsideDown);
        ExifInterface exif = new ExifInterface(chosen.getPath());
        // Only the EXIF orientation tag changes; the stored pixels keep red on top.
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_180));
        exif.saveAttributes();
        // Kept so the last assertion can prove the chooser left the picked file untouched.
        byte[] original = Files.readAllBytes(chosen.toPath());

        Bitmap handed = BitmapFactory.decodeFile(Uri.parse(pickFromAlbum(chosen)).getPath());
        // Sampled at x 50, y 2: once the 180-degree turn is applied, the blue bottom half is on
        // top, so this pixel is blue; without the turn it would be red.
        int top = handed.getPixel(handed.getWidth() / 2, 2);
        // The 128 thresholds allow for JPEG colour bleed; the hex colour is the failure message.
        assertTrue(Integer.toHexString(top), Color.blue(top) > 128 && Color.red(top) < 128);
        assertArrayEquals(original, Files.readAllBytes(chosen.toPath()));
    }

    @Test
    public void capturedPicturesAreListedAndDeleted() throws Exception {
        // Written to the Pictures directory, where getCapturedPictures is expected to look.
        File captured = picture(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "JPEG_1.jpg", Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
        // The answer is a JSON array of file URIs as a string, here one entry.
        assertEquals("[\"" + Uri.fromFile(captured) + "\"]", js(page, "CFPictureChooser_", "getCapturedPictures"));

        js(page, "CFPictureChooser_", "deleteAllPictures");
        // After deleteAllPictures the same listing is an empty array.
        assertEquals("[]", js(page, "CFPictureChooser_", "getCapturedPictures"));
    }
}
