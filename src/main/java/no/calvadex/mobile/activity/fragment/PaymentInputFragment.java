/*
 * Hosts a WebView that opens the confirmation URL from the launching intent. When navigation
 * reaches the ok or cancel address, it finishes the activity with RESULT_OK or RESULT_CANCELED and
 * hands back the caller's returnPackage bundle. Each page start shows a loading overlay and
 * restarts a 60-second watchdog thread. Load errors, the finish callback and an online check then
 * decide whether the overlay is hidden or the OfflinePageController shows an error or offline
 * page. The pageLoaded and pageLoadedWithErrors flags are shared between the WebViewClient
 * callbacks and the watchdog, and a retry from the error page comes back through onActivityResult
 * with code 4037.
 */
package no.calvadex.mobile.activity.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import no.calvadex.mobile.R;
import no.calvadex.mobile.activity.PaymentInputActivity;
import no.calvadex.mobile.controller.fragment.FragmentControllerBase;
import no.calvadex.mobile.controller.fragment.OfflinePageController;
import no.calvadex.mobile.error.ErrorInfo;
import no.calvadex.mobile.util.DrawableUtils;
import no.calvadex.mobile.util.Logger;

public class PaymentInputFragment extends FragmentControllerBase {

    public static final String TAG = "PaymentInputFragment";
    private static final String CONFIRMATION_URL = "confirmationUrl";
    private static final String CREATE_AGREEMENT = "createAgreement";
    private static final int DIALOG_SMOOTH_DELAY_MS = 500;

    /**
     * Set by onReceivedError for any URL that is not a finish URL and cleared on each page start;
     * while true, onPageFinished leaves the error page in place and the watchdog stays silent.
     */
    private boolean pageLoadedWithErrors;

    protected OfflinePageController mOfflinePageController;

    protected WebView webView;

    private View overlayView;

    /**
     * Watchdog for the current load only; each page start interrupts the previous one before
     * replacing it.
     */
    private Thread timeoutThread;
    private boolean pageLoaded;

    /**
     * The returnPackage bundle is not read here; it is copied unchanged into the result intent on
     * ok, cancel or a declined retry.
     */
    public static Intent createActivityIntent(Context context, String confirmationUrl, boolean createAgreement, Bundle returnPackage) {
        Intent intent = new Intent(context, PaymentInputActivity.class);
        intent.putExtra(CONFIRMATION_URL, confirmationUrl);
        intent.putExtra(CREATE_AGREEMENT, createAgreement);
        intent.putExtra("returnPackage", returnPackage);
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        mOfflinePageController = addController(new OfflinePageController(this, R.id.layout_root));

        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        final ViewGroup rootView;
        try {
            // If inflation throws, the user sees a short toast, the activity finishes and no view
            // is returned.
            rootView = (ViewGroup) inflater.inflate(R.layout.payment_input_fragment, container, false);
        }
        catch (Exception e) {
            Toast.makeText(getActivity(), getString(R.string.try_again_shortly), Toast.LENGTH_SHORT).show();
            getActivity().finish();
            return null;
        }

        overlayView = rootView.findViewById(R.id.overlay_view);
        webView = rootView.findViewById(R.id.webView);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setUseWideViewPort(false);
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                Logger.log(TAG, "Payment webview started loading url: " + url);

                // Finish addresses are handled in shouldOverrideUrlLoading and onReceivedError, so
                // starting one must not show the overlay or arm a new timeout.
                if (isPageFinishedRedirectUrl(url)) return;

                mOfflinePageController.showLoading(R.string.dialog_loading_payment_url_spinner_message_loading);
		        overlayView.setVisibility(View.VISIBLE);
                pageLoaded = false;
                pageLoadedWithErrors = false;
                // Interrupting makes the old watchdog leave through its InterruptedException
                // branch without reporting anything.
                if (timeoutThread != null) {
                    timeoutThread.interrupt();
                }

                timeoutThread = new Thread(() -> waitForTimeout());
                timeoutThread.setPriority(Thread.MIN_PRIORITY);
                timeoutThread.start();
                super.onPageStarted(view, url, favicon);
            }

            // Runs off the UI thread. After 60 s it reports a timeout only if the page still
            // hasn't finished, no error is shown for it and the fragment is still attached.
            private void waitForTimeout() {
                try {
                    // Wait for 60 seconds
                    Thread.sleep(60000);
                    // Checked only once, after the full sleep, so a page that loads or fails in
                    // the meantime is never reported as a timeout.
                    if (!pageLoaded && !pageLoadedWithErrors && getActivity() != null) {
                        getActivity().runOnUiThread(() -> onTimeout());
                    }
                } catch (InterruptedException e) {
                    //noop
                }
            }

            private void onTimeout() {
                if (getActivity() != null) {
                    // If it still hasn't loaded
                    mOfflinePageController.hideLoading();
                    ErrorInfo info = new ErrorInfo(null, 5012);
                    // 4037 is the same request code that onActivityResult handles for retry or
                    // cancel.
                    mOfflinePageController.showError(info, 4037, null);
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                Logger.log(TAG, "Payment webview got error: " + errorCode +". Description: " + description);

                // Callbacks can still arrive after the fragment is detached, when getActivity()
                // would be null.
                if (!isAdded()) return;
                // A finish address that fails to load still ends the flow with its result instead
                // of showing an error.
                if (handleFinishUrl(failingUrl)) return;
                pageLoadedWithErrors = true;

                if (!DrawableUtils.isOnline(view.getContext())) {
	                mOfflinePageController.showOfflinePage(4037, null);
                } else {
                    ErrorInfo info = new ErrorInfo(null, 5017);
	                mOfflinePageController.showError(info, 4037, null);
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Logger.log(TAG, "Payment webview got redirect: " + url);
                // Returning true with stopLoading keeps the WebView from navigating to the finish
                // address once the activity is finishing.
                if (handleFinishUrl(url)) {
                    webView.stopLoading();
                    return true;
                }
                return false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {

                Logger.log(TAG, "Payment webview finished loading url: " + url);
                if (isPageFinishedRedirectUrl(url)) return;

                super.onPageFinished(view, url);

                // After an error the error or offline page stays visible and the overlay is not
                // hidden.
                if (pageLoadedWithErrors) return;
                if (!DrawableUtils.isOnline(view.getContext())) {
	                mOfflinePageController.showOfflinePage(4037, null);
                } else {
                    // Marking the page loaded stops the watchdog from reporting; the Handler is
                    // tied to the UI thread this callback runs on, and the overlay hides 500 ms
                    // later.
                    pageLoaded = true;
                    new Handler().postDelayed(() -> hideOverlay(), DIALOG_SMOOTH_DELAY_MS);
                }
            }

	        private void hideOverlay() {
		        // The delayed hide can run after the fragment has detached, so it checks for an
		        // activity first.
		        if (getActivity() != null) {
			        mOfflinePageController.hideLoading();
			        overlayView.setVisibility(View.GONE);
		        }
	        }
        });
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The first load uses the form message; later page starts switch to the general loading
        // message.
        mOfflinePageController.showLoading(R.string.dialog_loading_payment_url_spinner_message_loading_form);

        Logger.log(TAG, "Webview init load: " + getActivity().getIntent().getStringExtra(CONFIRMATION_URL));
        webView.loadUrl(getActivity().getIntent().getStringExtra(CONFIRMATION_URL));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // webView stays null when inflation failed and onCreateView returned early.
        if (webView != null) {
            webView.destroy();
        }
    }

    private boolean isRedirectOk(String url) {
        return url.toLowerCase().contains("://ok.payment.example/");
    }

    private boolean isRedirectCancel(String url) {
        return url.toLowerCase().contains("://cancel.payment.example/");
    }

    private boolean isPageFinishedRedirectUrl(String url) {
        return isRedirectOk(url) || isRedirectCancel(url);
    }

    /**
     * Returns true only when the URL matched and the activity was finished; any exception while
     * finishing, such as a null activity, is swallowed and yields false.
     */
    private boolean handleFinishUrl(String url) {
        try {
            if (isRedirectOk(url)) {
                getActivity().setResult(Activity.RESULT_OK, new Intent().putExtra("returnPackage", getActivity().getIntent().getBundleExtra("returnPackage")));
                getActivity().finish();
                Logger.log(TAG, "Finishing activity");

                return true;
            } else if (isRedirectCancel(url)) {
                getActivity().setResult(Activity.RESULT_CANCELED, new Intent().putExtra("returnPackage", getActivity().getIntent().getBundleExtra("returnPackage")));
                getActivity().finish();
                Logger.log(TAG, "Finishing activity");
                return true;
            } else {
                Logger.log(TAG, "Not finish url: " + url);
            }
        } catch (Exception e) {
            //noop
        }
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.log(TAG, "Got activityResult requestCode " + requestCode +"/ resultCode: " + resultCode);

        switch (requestCode) {
	        case 4037:
		        // OK from the error page retries the current page; any other result cancels the
		        // whole payment with the caller's bundle.
		        if (resultCode == Activity.RESULT_OK) {
		            webView.reload();
		        } else {
		            getActivity().setResult(Activity.RESULT_CANCELED, new Intent().putExtra("returnPackage", getActivity().getIntent().getBundleExtra("returnPackage")));
		            getActivity().finish();
		        }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }
}
