/*
 * The test takes the intent the splash starts, loads that intent's class by name and builds it, so
 * whichever screen the splash picks becomes the home screen. The home view tree is walked once to
 * print its visible texts. It is then measured and laid out at a fixed 1080 by 1920, drawn into a
 * bitmap of that size and written out as PNG. GraphicsMode NATIVE makes Robolectric render real
 * pixels into that bitmap.
 */
package no.calvadex.mobile.start;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import no.calvadex.mobile.StubServerRule;
import no.calvadex.mobile.activity.SplashActivity;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (see README): the host's part. With the ticket server stand-in up, launches
 * SplashActivity, lets the splash run to the home screen, prints the texts the home screen shows
 * and saves a screenshot as target/home.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartAppExample {
    @Rule
    public StubServerRule server = new StubServerRule();

    @Test
    public void start() throws Exception {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent[] next = new Intent[1];
        StubServerRule.idleUntil(() -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null);
        // asSubclass throws ClassCastException if the started class is not an Activity.
        Activity home = Robolectric.buildActivity(
                Class.forName(next[0].getComponent().getClassName()).asSubclass(Activity.class), next[0])
                .setup().get();
        StubServerRule.idleUntil(() -> true);
        View root = home.getWindow().getDecorView();
        System.out.println("Home screen " + home.getClass().getSimpleName() + " shows:");
        print(root);
        // Exact measure specs pin the root to the bitmap's size, so the drawing fills 1080 by 1920
        // whatever size the window had.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The buildDir system property picks the folder, "target" when unset; the folder must
        // already exist or FileOutputStream throws.
        try (FileOutputStream out = new FileOutputStream(System.getProperty("buildDir", "target") + "/home.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static void print(View view) {
        // A view that is not VISIBLE is skipped with its whole subtree, so texts inside hidden
        // groups are not printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Buttons extend TextView, so their labels print too; empty texts are left out.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
