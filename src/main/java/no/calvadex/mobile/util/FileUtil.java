/*
 * Renders the app icon onto a solid colour square and saves it as a PNG in the app's cache
 * directory, so callers can share the file; a failed write is logged and gives null.
 */
package no.calvadex.mobile.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Image files for sharing.
 */
public final class FileUtil {

    /**
     * Bitmap width and height in pixels; the icon is stretched to fill this whole square.
     */
    private static final int SIZE = 192;

    private FileUtil() {
    }

    /**
     * Writes the app icon on the given background colour as cache/NAME.png; null if it cannot be
     * written.
     */
    public static File createFile(Context context, String name, int colorRes) {
        Bitmap bitmap = Bitmap.createBitmap(SIZE, SIZE, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(ContextCompat.getColor(context, colorRes));
        Drawable icon = context.getApplicationInfo().loadIcon(context.getPackageManager());
        // The bounds cover the whole bitmap, so the background colour shows only where the icon is
        // transparent.
        icon.setBounds(0, 0, SIZE, SIZE);
        icon.draw(canvas);
        // An existing file with the same name is overwritten.
        File file = new File(context.getCacheDir(), name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            return file;
        } catch (IOException e) {
            Logger.error("FileUtil", "Could not write " + file, e);
            return null;
        }
    }
}
