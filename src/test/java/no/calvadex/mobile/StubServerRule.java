package no.calvadex.mobile;

import android.app.Activity;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import no.calvadex.stub.TicketServerStub;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the ticket server stand-in on a free loopback port for one test and points the app's
 * server address setting at it.
 */
public class StubServerRule extends ExternalResource {
    public final TicketServerStub server = new TicketServerStub();

    @Override
    protected void before() throws Throwable {
        int port = server.start(0);
        Context context = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("server_url", "http://127.0.0.1:" + port + "/").commit();
    }

    @Override
    protected void after() {
        server.stop();
    }

    /**
     * Runs the main looper, moving its clock on 50 ms a step, until the condition holds (background
     * work included), or fails after 10 s of real time.
     */
    public static void idleUntil(BooleanSupplier condition) {
        long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(10);
        while (!condition.getAsBoolean()) {
            if (System.nanoTime() > end) {
                throw new AssertionError("condition not reached in 10 s");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Robolectric does not create a service on bindService: this creates it and makes binds to
     * it connect to the binder its onBind returns, as Android would.
     */
    public static <T extends Service> T serveBinds(Class<T> serviceClass) {
        Context context = RuntimeEnvironment.getApplication();
        T service = Robolectric.buildService(serviceClass).create().get();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(context, serviceClass), service.onBind(new Intent(context, serviceClass)));
        return service;
    }

    /** Hands the service the commands the app started it with (those naming an "action"). */
    public static void runServiceCommands(Service service) {
        for (Intent command; (command = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            if (command.hasExtra("action")) {
                service.onStartCommand(command, 0, 1);
            }
        }
    }

    /** Starts the activity the intent names, after checking it is the expected one. */
    public static <T extends Activity> T start(Intent intent, Class<T> type) {
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }
}
