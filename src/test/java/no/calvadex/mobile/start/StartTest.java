/*
 * Robolectric tests of where the splash screen leads. startSplashUntilNextScreen builds
 * SplashActivity and idles until it starts another activity, then returns that intent. Two tests
 * expect MainActivity from it, once with the network as left by the environment and once with no
 * active network. The third sets up a version-1 database and makes the upgrade service look
 * already running. It then drives that service by hand and expects a message dialog instead of any
 * next screen.
 */
package no.calvadex.mobile.start;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;

import androidx.fragment.app.FragmentActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

import no.calvadex.mobile.StubServerRule;
import no.calvadex.mobile.activity.MainActivity;
import no.calvadex.mobile.activity.SplashActivity;
import no.calvadex.mobile.db.DatabaseHelper;
import no.calvadex.mobile.service.UpgradeDbService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Rule
    public StubServerRule server = new StubServerRule();

    private final Context context = RuntimeEnvironment.getApplication();

    private Intent startSplashUntilNextScreen() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // One-element box so the lambda can pass the captured intent out.
        Intent[] next = new Intent[1];
        StubServerRule.idleUntil(() -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null);
        return next[0];
    }

    @Test
    public void splashOpensHomeScreen() {
        Intent next = startSplashUntilNextScreen();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void offlineSplashStillOpensHomeScreen() {
        // With no active network info the device looks offline; the splash must still reach
        // MainActivity.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        Intent next = startSplashUntilNextScreen();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }

    /** A running upgrade is joined; when it fails (82) the splash tells so and opens nothing. */
    @Test
    public void failedUpgradeShowsMessageDialog() {
        // A version-1 database without the tables the upgrade steps expect makes the upgrade fail.
        context.getDatabasePath(DatabaseHelper.NAME).getParentFile().mkdirs();
        // Creates the database file at the app's path with only its version set to 1, and closes
        // it so the app can open it.
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath(DatabaseHelper.NAME), null);
        old.setVersion(1);
        old.close();
        // Lists UpgradeDbService among the running services, so the splash finds an upgrade
        // already under way.
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(context, UpgradeDbService.class);
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE))
                .setServices(Collections.singletonList(running));
        UpgradeDbService service = StubServerRule.serveBinds(UpgradeDbService.class);

        FragmentActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Waits until the splash has bound to a service.
        StubServerRule.idleUntil(() -> !shadowOf(RuntimeEnvironment.getApplication())
                .getBoundServiceConnections().isEmpty());
        StubServerRule.idleUntil(() -> true);
        // Starts the upgrade from version 1 to DatabaseHelper.VERSION with startId 1; on the bare
        // version-1 database it is expected to fail.
        service.onStartCommand(new Intent(context, UpgradeDbService.class)
                .putExtra("oldVersion", 1).putExtra("newVersion", DatabaseHelper.VERSION), 0, 1);

        // The failure must surface as a fragment tagged messageDialog.
        StubServerRule.idleUntil(() ->
                splash.getSupportFragmentManager().findFragmentByTag("messageDialog") != null);
        // No next screen is started, and the splash stays open.
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertFalse(splash.isFinishing());
    }
}
