/*
 * Shows an information page read from a local info.html file in a WebView. On every resume it
 * shows a loading indicator, hides the WebView and starts loader 13; when that load succeeds the
 * file is loaded into the WebView, or, if it cannot be read, a toast is shown and the activity
 * finishes. onPageFinished hides the loading indicator and reveals the WebView again. Error
 * dialogs report back through onActivityResult: 3030 closes the activity and 4026 restarts the
 * load. Links tapped inside the page are handled by the fragment, not followed by the WebView.
 */
package no.calvadex.mobile.activity.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import java.io.File;

import no.calvadex.mobile.R;
import no.calvadex.mobile.activity.InfoActivity;
import no.calvadex.mobile.controller.fragment.DialogController;
import no.calvadex.mobile.controller.fragment.FragmentControllerBase;
import no.calvadex.mobile.controller.fragment.OfflinePageController;
import no.calvadex.mobile.error.ServiceError;
import no.calvadex.mobile.loader.ReceiptSettingsLoaderCallback;
import no.calvadex.mobile.request.callback.ui.DataLoadCallback;
import no.calvadex.mobile.util.DrawableUtils;
import no.calvadex.mobile.util.Logger;

public class InfoFragment extends FragmentControllerBase {
    public static final String TAG = "InfoFragment";
    private WebView webView;
    private OfflinePageController mOfflinePageController;
    private DialogController mDialogController;

    /**
     * Builds the intent that starts InfoActivity, which shows this fragment.
     */
    public static Intent createActivityIntent(Context context) {
        return new Intent(context, InfoActivity.class);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // R.id.layout_root is the view the offline page controller uses for its loading display.
        mOfflinePageController = addController(new OfflinePageController(this, R.id.layout_root));
        mDialogController = addController(new DialogController(this, getErrorMessageReader()));
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        final ViewGroup root = (ViewGroup) inflater.inflate(R.layout.main_info_fragment, container, false);

        webView = root.findViewById(R.id.webView);
        WebSettings webSettings = webView.getSettings();
        // Scripts, zoom and wide viewport are turned off; file access is enabled because the page
        // is loaded from a file URL in the app's files directory.
        webSettings.setJavaScriptEnabled(false);
        webSettings.setSupportZoom(false);
        webSettings.setDefaultTextEncodingName("UTF-8");
        webSettings.setBuiltInZoomControls(false);
        webSettings.setUseWideViewPort(false);
        webSettings.setAllowFileAccess(true);
        webView.setBackgroundColor(Color.TRANSPARENT);

        // DrawableUtils adjusts the settings further according to the device configuration.
        DrawableUtils.configureWebSettings(webSettings, getResources().getConfiguration());

        webView.setWebViewClient(new WebViewClient()
        {
            // Returning true for every URL keeps the WebView from navigating by itself. The
            // contact-form URL opens the contact form list, file URLs are logged and ignored, and
            // any other URL goes to an external app through ACTION_VIEW.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url)
            {
                Logger.debug(TAG, "Info webview got redirect: " + url);
                if (url.equals("ruter://contactForm")) {
                    startActivity(ListContactFormsFragment.createActivityIntent(getActivity()));
                } else if (url.startsWith("file://")) {
                    Logger.warning(TAG, "Cannot load url: " + url);
                } else {
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                    browserIntent.setData(Uri.parse(url));
                    startActivity(browserIntent);
                }
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url)
            {
                // Undoes what displayInfoPage did before loading: the spinner is hidden and the
                // WebView shown again.
                mOfflinePageController.hideLoading();
                root.findViewById(R.id.webView).setVisibility(View.VISIBLE);
                super.onPageFinished(view, url);
            }
        });

        // Only key-down events are checked. Back while scrolled more than 100 pixels down scrolls
        // to the top and consumes the key; otherwise returning false lets back behave normally.
        webView.setOnKeyListener(((view, keyCode, keyEvent) -> {
            if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                if (keyCode == KeyEvent.KEYCODE_BACK && webView.getScrollY() > 100) {
                    webView.scrollTo(0, 0);
                    return true;
                }
            }
            return false;
        }));

        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The page is reloaded on every resume.
        displayInfoPage();
    }

    private void displayInfoPage() {
        if (getView() == null) return;
        mOfflinePageController.showLoading(R.string.dialog_loading_spinner);
        getView().findViewById(R.id.webView).setVisibility(View.GONE);
        // 4026 is passed to the callback as a request code; it comes back to onActivityResult,
        // which restarts the load.
        final DataLoadCallback callback = new DataLoadCallback(mOfflinePageController, mDialogController, R.string.dialog_loading_spinner, 4026, null) {
            @Override
            public final <T> void onDataLoaded(T data) {
                // The loaded data itself is not used; success only triggers loading info.html from
                // the files directory.
                if (getActivity().getFileStreamPath("info.html").canRead())
                {
                    webView.loadUrl("file:///" + getActivity().getFilesDir() + File.separator + "info.html");
                }
                else if (getActivity() != null) {
                    Toast.makeText(getActivity(), R.string.exception_info_page_not_found, Toast.LENGTH_LONG).show();
                    getActivity().finish();
                }
            }

            @Override
            public final void onError(ServiceError error) {
                // The error dialog answers with 3030, which closes the activity.
                mDialogController.showError(error, 3030);
            }
        };
        // Loader id 13 with ReceiptSettingsLoaderCallback drives the callback above.
        getManager().initLoader(13, null, new ReceiptSettingsLoaderCallback(this, callback));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.debug(TAG, "Got activityResult requestCode " + requestCode + "/ resultCode: " + resultCode);
        // Request code 3030 finishes the activity whatever the result code; 4026 retries the load.
        switch (requestCode) {
            case 3030:
                getActivity().finish();
                break;
            case 4026:
                displayInfoPage();
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
