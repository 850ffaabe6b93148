/*
 * Shows a centred logo, then 700 ms after each resume decides whether to bind to a running
 * database upgrade service or to start loading the cloud device. Everything after that is driven
 * through the shared handler: message 80 makes the bind-or-load choice, 81 starts loading, 82
 * shows a message dialog, 84 opens or advances a progress bar, and 85 swaps the bar for a spinner.
 * Online, the cloud device is reloaded with loader id 33; offline, it is loaded with id 5. Each
 * loader gets a listener built with this fragment. handleResult turns result 18 into a ticket
 * summary request and result 17 into finishing the activity. onPause cancels pending messages,
 * dismisses both progress dialogs and unbinds a bound service.
 */
package no.calvadex.mobile.activity.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import no.calvadex.mobile.R;
import no.calvadex.mobile.common.connectivity.ConnectivityChecker;
import no.calvadex.mobile.presentation.base.BaseFragment;
import no.calvadex.mobile.controller.pickup.PrePurchaseController;
import no.calvadex.mobile.data.query.ListConfig;
import no.calvadex.mobile.data.query.ListMode;
import no.calvadex.mobile.loader.CloudDeviceLoadCallbacks;
import no.calvadex.mobile.loader.CloudDeviceLoader;
import no.calvadex.mobile.loader.CloudDeviceReloadCallbacks;
import no.calvadex.mobile.loader.PriceLoader;
import no.calvadex.mobile.util.ActivityFinisher;
import no.calvadex.mobile.util.DialogHelper;
import no.calvadex.mobile.util.MessageReceiver;
import no.calvadex.mobile.util.ProgressBarDialog;
import no.calvadex.mobile.util.RestoreListener;
import no.calvadex.mobile.service.DbUpgradeService;
import no.calvadex.mobile.service.UpgradeDbService;

public class SplashFragment extends BaseFragment implements ActivityFinisher, MessageReceiver, RestoreListener {

    /**
     * Built with this fragment and passed to the upgrade service binding, so its queue must be
     * emptied in onPause to stop late messages reaching a paused fragment.
     */
    protected final SplashHandler handler = new SplashHandler(this);
    /**
     * Created in onCreate; left package-visible so the static helpers can reach its loader manager
     * and context.
     */
    CloudDeviceLoader dataLoader;
    PrePurchaseController presenter;
    /**
     * Set only by message 80 when an upgrade is running; onPause unbinds it only when it is
     * non-null.
     */
    private DbUpgradeService dbService;

    private PriceLoader ticketLoader;

    /**
     * Builds reload callbacks from the loader's own context and loader manager and starts loader
     * id 33; LoaderManager reuses a loader that already has that id instead of creating a second
     * one.
     */
    static void startCloudDeviceReload(SplashFragment fragment) {
        CloudDeviceLoader loader = fragment.dataLoader;
        CloudDeviceReloadListener listener = new CloudDeviceReloadListener(fragment);
        loader.loaderManager.initLoader(33, null,
                new CloudDeviceReloadCallbacks(loader, loader.context, loader.loaderManager, listener));
    }

    /**
     * Shows the dialog under the tag "ticketsInvalid", with a callback that holds this fragment.
     */
    static void showTicketsInvalidDialog(SplashFragment fragment) {
        DialogHelper.showDialog(fragment.getFragmentManager(), "ticketsInvalid",
                new TicketsInvalidDialogCallback(fragment));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        presenter = (PrePurchaseController) attachPresenter(new PrePurchaseController(this));
        super.onCreate(savedInstanceState);
        dbService = null;

        // Both loaders share this fragment's loader manager and activity, so their loader ids must
        // not clash: 33 and 5 are used for the cloud device.
        ticketLoader = new PriceLoader(getLoaderManager(), getActivity());

        dataLoader = new CloudDeviceLoader(getLoaderManager(), getActivity());

        UpgradeDbService.isUpgradeBusy(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        ViewGroup root = (ViewGroup) inflater
                .inflate(R.layout.splash_fragment, container, false);

        FrameLayout layout = root.findViewById(R.id.layout_root);

        ImageView imageView = new ImageView(getActivity());
        imageView.setImageResource(R.drawable.logo_splash);

        final DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay()
                .getMetrics(metrics);

        // Uses the shorter screen side, so the logo gets the same size in portrait and landscape.
        final int width;
        if (metrics.widthPixels < metrics.heightPixels) {
            width = metrics.widthPixels;
        } else {
            width = metrics.heightPixels;
        }

        final int imageWidth = width / 2;
        // Keeps the drawable's aspect ratio with integer arithmetic; e.g. on a 1080x1920 screen
        // imageWidth is 540, and a 400x200 drawable gives 200*540/400 = 270.
        final int imageHeight = (int) Math
                .floor(imageView.getDrawable().getIntrinsicHeight()
                        * imageWidth
                        / imageView.getDrawable().getIntrinsicWidth());

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(imageWidth, imageHeight, Gravity.CENTER);
        imageView.setLayoutParams(params);
        // Because the box already has the drawable's ratio, CENTER_CROP scales the logo to fill it
        // with at most a rounding pixel cut off.
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        layout.addView(imageView);
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Show splash for a while
        handler.sendEmptyMessageDelayed(80, 700);
    }

    @Override
    public void onPause() {
        super.onPause();

        // A null token removes every pending message and callback, so a pause within 700 ms
        // cancels the pending message 80.
        handler.removeCallbacksAndMessages(null);
        dismissDialogs();

        if (dbService != null) {
            dbService.unbind(getActivity().getApplicationContext());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // Finishes only while attached, since getActivity returns null once the fragment is
            // detached.
            case 3030:
                if (isAdded()) {
                    getActivity().finish();
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    final void requestTicketSummary() {
        // Results reach a TicketSummaryListener that holds this fragment.
        ticketLoader.load(new ListConfig(0, 0, true, true, false, false, ListMode.TICKET_SUMMARY), true,
                new TicketSummaryListener(this));
    }

    @Override
    public final void handleResult(final int message, final Message data) {
        // Result 18 continues the startup flow by requesting the ticket summary; 17 ends it. Any
        // other value is ignored.
        switch (message) {
            case 18:
                requestTicketSummary();
                break;
            case 17:
                getActivity().finish();
                break;
            default:
                break;
        }
    }

    private void startLoading() {
        // Online: no upgrade runs here (80 and 81 come after it), so the cloud device is loaded
        // again (loader id 33), then the ticket summary is asked for. Offline: load the cloud
        // device with loader id 5.
        if (ConnectivityChecker.isOnline(getActivity().getApplicationContext())) {
            startCloudDeviceReload(this);
        } else {
            CloudDeviceLoader loader = this.dataLoader;
            CloudDeviceLoadListener listener = new CloudDeviceLoadListener(this);
            loader.loaderManager.initLoader(5, null,
                    new CloudDeviceLoadCallbacks(loader, loader.context, loader.loaderManager, listener));
        }
    }

    public final void handleMessage(final Message message) {
        // Fetched once and shared by the dialog cases 82 to 85.
        FragmentManager fragmentManager = getFragmentManager();

        switch (message.what) {
            case 80:
                // If an upgrade is running, this binds to it with the shared handler and this
                // class name instead of loading. Otherwise loading starts at once.
                if (UpgradeDbService.isRunning(getActivity())) {
                    dbService = DbUpgradeService.bind(handler, getActivity()
                                    .getApplicationContext(), getClass().getName(),
                            UpgradeDbService.class, null);
                } else {
                    startLoading();
                }
                break;
            case 81:
                startLoading();
                break;
            case 82:
                // Clears any progress bar or spinner so the message dialog is not shown alongside
                // them.
                dismissDialogs();

                DialogHelper.showDialog(fragmentManager,
                        "messageDialog",
                        new MessageDialogCallback(this));
                break;
            case 84:
                // arg1 is the current progress and arg2 the maximum; the maximum is used only when
                // the dialog is first created, and an existing dialog only receives the new
                // progress.
                int progress = message.arg1;
                int maxValue = message.arg2;

                // Drops the spinner first so only one progress indicator is visible.
                DialogHelper.dismissDialog(fragmentManager,
                        "progressSpinnerDialog");

                Fragment d = fragmentManager
                        .findFragmentByTag("progressBarDialog");
                if (d != null) {
                    ((ProgressBarDialog) d).setProgress(progress);
                } else {
                    DialogHelper.showDialog(getFragmentManager(),
                            "progressBarDialog",
                            new ProgressBarCallback(this, progress, maxValue));
                }
                break;
            case 85:
                // The reverse of 84: the bar is replaced by an indeterminate spinner.
                DialogHelper.dismissDialog(fragmentManager,
                        "progressBarDialog");
                DialogHelper.showDialog(fragmentManager,
                        "progressSpinnerDialog",
                        new ProgressSpinnerCallback(this));
                break;
            default:
                // UNHANDLED
                break;
        }
    }

    /**
     * Called from onPause and before the message dialog; dismissing by tag covers whichever of the
     * two is showing.
     */
    final void dismissDialogs() {
        // Remove any shown dialog
        DialogHelper.dismissDialog(getFragmentManager(),
                "progressSpinnerDialog");
        DialogHelper.dismissDialog(getFragmentManager(),
                "progressBarDialog");
    }

    @Override
    public final void finishActivity() {
        getActivity().finish();
    }

    /**
     * Both arguments are ignored; any result simply finishes the hosting activity.
     */
    public final void finishOnResult(int resultCode, int message) {
        getActivity().finish();
    }
}
