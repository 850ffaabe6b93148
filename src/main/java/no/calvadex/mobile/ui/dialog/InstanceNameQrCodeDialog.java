/*
 * Builds its dialog in code. onCreateDialog reads the name, asks QrCode for a module grid and
 * scales it to a bitmap with render. It stacks that image above the plain name in a vertical
 * layout. The OK button reports RESULT_OK with no data through sendResult.
 */
package no.calvadex.mobile.ui.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;

import no.calvadex.mobile.dialog.ResultDialog;

/**
 * Shows the app's instance name (argument "in") as a QR code with the name under it, so another
 * device can read it when restoring. Closing answers the request (any result).
 */
public class InstanceNameQrCodeDialog extends ResultDialog {

    public static final Companion Companion = new Companion();

    /** Kotlin-style holder of the lookup. */
    public static final class Companion {

        private Companion() {
        }

        public InstanceNameQrCodeDialog findDialog(FragmentManager fm) {
            return find(fm, InstanceNameQrCodeDialog.class);
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A missing argument gives an empty name, which still encodes as a version 1 code.
        String name = requireArguments().getString("in", "");
        LinearLayout content = new LinearLayout(requireContext());
        content.setOrientation(LinearLayout.VERTICAL);
        content.setGravity(Gravity.CENTER_HORIZONTAL);
        // QrCode returns null for names over 78 UTF-8 bytes, and render passes that on, so only
        // the text is shown.
        Bitmap qr = render(QrCode.encode(name));
        if (qr != null) {
            ImageView image = new ImageView(requireContext());
            image.setImageBitmap(qr);
            content.addView(image);
        }
        TextView text = new TextView(requireContext());
        text.setText(name);
        text.setTextSize(20);
        text.setGravity(Gravity.CENTER);
        content.addView(text);
        return new AlertDialog.Builder(requireContext())
                .setView(content)
                .setPositiveButton(android.R.string.ok, (d, w) -> sendResult(Activity.RESULT_OK, null))
                .create();
    }

    /** Black modules of 8 px with a 4-module white border. */
    private static Bitmap render(boolean[][] modules) {
        if (modules == null) {
            return null;
        }
        int scale = 8;
        int border = 4;
        // Each module becomes an 8 by 8 pixel block, with 4 white modules on every side. A version
        // 1 grid of 21 modules gives (21 + 8) * 8 = 232 pixels square.
        int size = (modules.length + 2 * border) * scale;
        int[] pixels = new int[size * size];
        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size; x++) {
                // Pixel 35 maps to 35 / 8 - 4 = 0, the first module. Pixels 0 to 31 give negative
                // indexes and stay white as border.
                int my = y / scale - border;
                int mx = x / scale - border;
                boolean dark = my >= 0 && mx >= 0 && my < modules.length && mx < modules.length && modules[my][mx];
                pixels[y * size + x] = dark ? Color.BLACK : Color.WHITE;
            }
        }
        return Bitmap.createBitmap(pixels, size, size, Bitmap.Config.ARGB_8888);
    }
}
