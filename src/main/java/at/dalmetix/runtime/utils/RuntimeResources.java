/*
 * Loads a bitmap drawable by name from the APK assets or from the app's files directory, each
 * under a content/ folder. CFRuntime_ picks between them by whether it reports a remote app. Both
 * loaders pass their stream to one decoder that scales bitmaps to the screen, and both turn an
 * IOException into ResourceException.
 */
package at.dalmetix.runtime.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;

import at.dalmetix.runtime.CFRuntime_;
import at.dalmetix.runtime.exceptions.ResourceException;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class RuntimeResources {

    private static Drawable loadDrawableFromStream(Context context, InputStream istr) {
        // createFromStream returns null for undecodable data; null and non-bitmap drawables skip
        // the density step and are returned as they are.
        Drawable drawable = BitmapDrawable.createFromStream(istr, null);

        if (drawable instanceof BitmapDrawable) {
            ((BitmapDrawable) drawable).getBitmap().setDensity(DisplayMetrics.DENSITY_XHIGH);
            ((BitmapDrawable) drawable).setTargetDensity(context.getResources().getDisplayMetrics());
        }

        return drawable;
    }

    private static Drawable loadBitmapDrawableFromCompiledAssets(Context context, String name) throws ResourceException {

        AssetManager assets = context.getAssets();

        // try-with-resources closes the asset stream on both success and failure.
        try (InputStream istr = assets.open("content/" + name)) {
            return loadDrawableFromStream(context, istr);
        } catch (IOException e) {
            throw new ResourceException(e);
        }
    }

    private static Drawable loadBitmapFromDynamicAssets(Context context, String name) throws ResourceException {

        // The name is appended to this root, so "logo.png" reads <filesDir>/content/logo.png.
        String contentRoot = context.getFilesDir().getAbsolutePath() + "/content/";

        try {
            InputStream in = new BufferedInputStream(new FileInputStream(contentRoot + name));

            Drawable drawable = loadDrawableFromStream(context, in);

            in.close();

            return drawable;
        } catch (IOException e) {
            throw new ResourceException(e);
        }
    }

    public static Drawable loadBitmapDrawableFromAssets(Context context, String name) throws ResourceException {

        // The runtime is fetched through getInstance_ on every load, so the choice of source
        // follows its current isRemoteApp answer.
        CFRuntime_ runtime = CFRuntime_.getInstance_(context);

        Drawable result;

        if (!runtime.isRemoteApp()) {
            result = loadBitmapDrawableFromCompiledAssets(context, name);
        } else {
            result = loadBitmapFromDynamicAssets(context, name);
        }

        return result;
    }
}
