package at.dalmetix;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;

import at.dalmetix.gui.navigation.NavigationActivity_;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

public class PicturesTest extends AppTestBase {

    private NavigationActivity_ activity;
    private Fragment page;

    @Before
    public void openMain() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity = openPage("main");
        page = htmlPage(activity);
    }

    private static File picture(File dir, String name) throws Exception {
        dir.mkdirs();
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    @Test
    public void pictureFromTheAlbumIsHandedToThePage() throws Exception {
        File chosen = picture(context.getExternalFilesDir(Environment.DIRECTORY_DCIM), "holiday.jpg");
        PhoneDataProvider media = Robolectric.setupContentProvider(PhoneDataProvider.class, MediaStore.AUTHORITY);
        media.db.execSQL("INSERT INTO external (_id, _data) VALUES (5, ?)", new Object[]{chosen.getAbsolutePath()});

        js(page, "CFPictureChooser_", "capturePicture", "ALBUM", "URI", 8);
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 5)));
        idle();
        assertEquals(Uri.fromFile(chosen).toString(), callbackResult(lastScript(page), 8).getString(0));
    }

    @Test
    public void capturedPicturesAreListedAndDeleted() throws Exception {
        File captured = picture(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "JPEG_1.jpg");
        assertEquals("[\"" + Uri.fromFile(captured) + "\"]", js(page, "CFPictureChooser_", "getCapturedPictures"));

        js(page, "CFPictureChooser_", "deleteAllPictures");
        assertEquals("[]", js(page, "CFPictureChooser_", "getCapturedPictures"));
    }
}
