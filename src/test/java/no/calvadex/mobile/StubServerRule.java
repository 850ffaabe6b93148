package no.calvadex.mobile;

import android.app.Activity;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import no.calvadex.mobile.activity.DetectStopActivity;
import no.calvadex.mobile.activity.PickNewPaymentActivity;
import no.calvadex.mobile.activity.PickPaymentActivity;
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

    /** Lets the location detection a ticket machine screen asks on opening (request 4001) answer it. */
    public static void answerDetection(Activity screen) {
        ShadowActivity.IntentForResult detect = shadowOf(screen).peekNextStartedActivityForResult();
        if (detect != null && detect.intent.getComponent().getClassName().equals(DetectStopActivity.class.getName())) {
            shadowOf(screen).getNextStartedActivityForResult();
            shadowOf(screen).getNextStartedActivity();
            Activity detector = start(detect.intent, DetectStopActivity.class);
            idleUntil(detector::isFinishing);
            shadowOf(screen).receiveResult(detect.intent, shadowOf(detector).getResultCode(),
                    shadowOf(detector).getResultIntent());
        }
    }

    /**
     * On a confirm screen: the payment row opens Pick payment, whose add button opens the new
     * payment types; the one named (save switch on if asked) is picked and handed back.
     */
    public static void choosePayment(Activity confirm, String name, boolean save) {
        confirm.findViewById(R.id.payment_method_row).performClick();
        ShadowActivity.IntentForResult pickIntent = shadowOf(confirm).getNextStartedActivityForResult();
        Activity pick = start(pickIntent.intent, PickPaymentActivity.class);
        pick.findViewById(R.id.add_payment_ref_btn).performClick();
        ShadowActivity.IntentForResult addIntent = shadowOf(pick).getNextStartedActivityForResult();
        Activity add = start(addIntent.intent, PickNewPaymentActivity.class);
        ViewGroup types = add.findViewById(R.id.payment_grp);
        idleUntil(() -> types.getChildCount() > 0);
        if (save) {
            add.findViewById(R.id.save_payment_pnl).performClick();
        }
        rowNamed(types, name).performClick();
        shadowOf(pick).receiveResult(addIntent.intent, Activity.RESULT_OK, shadowOf(add).getResultIntent());
        shadowOf(confirm).receiveResult(pickIntent.intent, Activity.RESULT_OK, shadowOf(pick).getResultIntent());
    }

    /** The row of the list that shows the text. */
    public static View rowNamed(ViewGroup list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            ArrayList<View> found = new ArrayList<>();
            list.getChildAt(i).findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
            if (!found.isEmpty()) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + text);
    }

    /** Taps pay on a confirm screen, then hands the service the commands that follow (see awaitAnswer). */
    public static void pay(Activity confirm, Service service) {
        Intent before = shadowOf(confirm).peekNextStartedActivity();
        confirm.findViewById(R.id.pay_btn).performClick();
        awaitAnswer(confirm, service, before);
    }

    /** Hands the service the commands that follow until a dialog shows or the screen opens another. */
    public static void awaitAnswer(Activity confirm, Service service, Intent lastStarted) {
        idleUntil(() -> {
            runServiceCommands(service);
            Dialog dialog = ShadowDialog.getLatestDialog();
            return (dialog != null && dialog.isShowing()) || shadowOf(confirm).peekNextStartedActivity() != lastStarted;
        });
    }
}
