/*
 * Static file helpers resolve an output file or its file Uri and create its directory when needed.
 * They also read a whole file into memory, copy one file to another through NIO channels, and load
 * a drawable with or without a theme depending on the API level. getOutputMediaFileUri relies on
 * getOutputMediaFile, which returns null when the directory cannot be made.
 */
package at.dalmetix.runtime.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;

public class LocalFileAccess {

    public static Uri getOutputMediaFileUri(File baseDirectory, String fileName, String subDir) {
        return Uri.fromFile(getOutputMediaFile(baseDirectory, fileName, subDir));
    }

    public static File getOutputMediaFile(File baseDirectory, String fileName, String subDir) {

        // With a null subDir the file goes straight into baseDirectory; (base, "a.jpg", "img")
        // yields base/img/a.jpg.
        File dirToWriteFile = subDir != null
                ? new File(baseDirectory, subDir)
                : baseDirectory;

        // Create the storage directory if it does not exist
        if (!dirToWriteFile.exists()) {
            if (!dirToWriteFile.mkdirs()) {
                Log.e(subDir, "failed to create directory");
                // Null is the only failure signal here; callers must check for it before using the
                // result.
                return null;
            }
        }

        return new File(dirToWriteFile, fileName);
    }

    public static byte[] readFile(File file) throws IOException {
        RandomAccessFile f = new RandomAccessFile(file, "r");
        try {
            long longlength = f.length();
            // Casting to int and comparing back catches lengths above Integer.MAX_VALUE, since a 3
            // GB length casts to a different int, so the array is never allocated.
            int length = (int) longlength;
            if (length != longlength) {
                throw new IOException("File size >= 2 GB");
            }
            byte[] data = new byte[length];
            // readFully blocks until the array is full and throws EOFException if the file ends
            // early.
            f.readFully(data);
            return data;
        } finally {
            f.close();
        }
    }

    public static void copyFile(File src, File dst) throws IOException {
        FileInputStream inStream = new FileInputStream(src);
        // FileOutputStream creates dst or truncates it to zero length before any byte is copied.
        FileOutputStream outStream = new FileOutputStream(dst);
        FileChannel inChannel = inStream.getChannel();
        FileChannel outChannel = outStream.getChannel();
        try {
            inChannel.transferTo(0, inChannel.size(), outChannel);
        } finally {
            //noinspection ConstantConditions
            if (inChannel != null)
                inChannel.close();
            //noinspection ConstantConditions
            if (outChannel != null)
                outChannel.close();
            inStream.close();
            outStream.close();
        }
    }

    public static Drawable getDrawableById(Context context, int drawableId) {
        // From Lollipop on, getDrawable takes the theme so themed attributes resolve; older
        // versions only have the one-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return context.getResources().getDrawable(drawableId, context.getTheme());
        } else {
            return context.getResources().getDrawable(drawableId);
        }
    }
}
