/*
 * Shows the outcome of a restore, read from the "ReconstructSummary" bundle in the hosting
 * activity's intent. An extra info group is revealed when the restore was not complete. The done
 * button opens the purchases list. onStart builds a dial link that includes the stored app id. On
 * each resume the fragment loads consent status. If none exists and the card was not dismissed, it
 * shows a card offering phone registration or permanent dismissal, and scrolling switches that
 * card to a compact layout.
 */
package no.calvadex.mobile.activity.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import no.calvadex.mobile.R;
import no.calvadex.mobile.storage.preferences.ConsentPreferences;
import no.calvadex.mobile.storage.preferences.PreferencesHolder;
import no.calvadex.mobile.activity.RestoreSummaryActivity;
import no.calvadex.mobile.controller.fragment.FragmentControllerBase;
import no.calvadex.mobile.error.ServiceError;
import no.calvadex.mobile.repository.ConsentLoader;
import no.calvadex.mobile.request.data.callback.DataCallback;
import no.calvadex.mobile.util.CustomerServiceUri;
import no.calvadex.mobile.util.ViewUtil;
import no.calvadex.mobile.model.ConsentStatus;
import no.calvadex.mobile.model.DataResult;
import no.calvadex.mobile.model.restore.RestoreSummary;
import no.calvadex.mobile.view.ScrollViewExt;
import no.calvadex.mobile.view.LinkTextFactory;
import no.calvadex.mobile.view.module.CardNotificationPanel;

public class RestoreSummaryFragment extends FragmentControllerBase {
    public static final String TAG = "ReconstructSummaryFragment";

    /**
     * The extra key here must match the one onCreateView reads back.
     */
    public static Intent createActivityIntent(Context context, RestoreSummary summary) {
        Intent result = new Intent(context, RestoreSummaryActivity.class);
        result.putExtra("ReconstructSummary", summary.toBundle());
        return result;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstantState) {
        final ViewGroup result = (ViewGroup) inflater.inflate(R.layout.restore_summary_fragment, container, false);

        final TextView completeInfoTxt = result.findViewById(R.id.restore_complete_info_txt);
        completeInfoTxt.setText(getString(R.string.restore_summary_title, getString(R.string.app_name)));

        // When the fragment is not attached, only the title text is set; the summary, button and
        // layout style are skipped.
        if (getActivity() == null) {
            return result;
        }
        final RestoreSummary reconstructSummary = new RestoreSummary(getActivity().getIntent().getBundleExtra("ReconstructSummary"));

        setupUncompleteInfo(reconstructSummary, result);
        setupButton(result);

        ViewUtil.applyLayoutStyle(result);
        return result;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Casts the current view to ViewGroup and builds the link with the app id stored at that
        // moment.
        setupDownloadTicketLink((ViewGroup) getView());
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume, so consent is checked again when the screen comes back, for
        // example after the registration screen closes.
        if (getView() != null)
            handleDataAndConsents(getView());
    }

    private void setupUncompleteInfo(RestoreSummary reconstructSummary, View parent) {
        // The group is shown only for an incomplete restore; otherwise it keeps its visibility
        // from the layout.
        if (! reconstructSummary.complete) {
            parent.findViewById(R.id.uncomplete_info_grp).setVisibility(View.VISIBLE);
        }
    }

    private void setupButton(ViewGroup parent) {
        final View doneBtn = parent.findViewById(R.id.ok_btn);
        doneBtn.setOnClickListener((v) -> startActivity(ListPurchasesFragment.Companion.createActivityIntent(v.getContext())));
    }

    private void setupDownloadTicketLink(ViewGroup parent) {
        final TextView csLinkText = parent.findViewById(R.id.download_ticket_link_txt);
        final String appId = PreferencesHolder.Companion.getAppId(parent.getContext());
        // Format arguments in order: owner possessive, pretty phone number, stored app id.
        final String formatted = getString(R.string.restore_uncomplete, getString(R.string.app_owner_possessive), getString(R.string.owner_phone_number_pretty_format), appId);
        csLinkText.setText(LinkTextFactory.create(formatted, (v) -> {
            Intent intent = new Intent(Intent.ACTION_DIAL);
            intent.setData(CustomerServiceUri.getDialUri(v.getContext()));
            startActivity(intent);
        }));
        csLinkText.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private void handleDataAndConsents(View root) {
        // Errors are ignored, so a failed load leaves the card as it was.
        ConsentLoader.load(this, true, new DataCallback(){
            @Override
            public void onError(ServiceError error) {
            }
            @Override
            public <T> void onResult(DataResult<T> result) {
                // The generic result value is cast to ConsentStatus.
                ConsentStatus consentStatus = (ConsentStatus) result.value;
                // The card appears only when no consent data exists and it was not dismissed.
                if (consentStatus.consentData == null && !ConsentPreferences.Companion.isDismissed(root.getContext())) {
                    CardNotificationPanel notifPanel = root.findViewById(R.id.card_pnl);
                    notifPanel.builder().withTitle().withMessage().withActions()
                        .setButtonTexts(R.string.add, R.string.dont_show_again);
                    // Each listener gets the root captured when the card was set up.
                    notifPanel.setOnAddClickListener((v) -> onAddClicked(root, v));
                    notifPanel.setOnDismissClickListener((v) -> onDismissClicked(root, v));
                    notifPanel.setVisibility(View.VISIBLE);

                    ScrollViewExt scrollView = root.findViewById(R.id.scroll_view_ext);
                    // Any scroll switches the card to compact; nothing in this fragment switches
                    // it back.
                    scrollView.setOnScrollListener((view, scrollX, scrollY, oldScrollX, oldScrollY) -> onScroll(notifPanel, view, scrollX, scrollY, oldScrollX, oldScrollY));
                }
            }
            private void onAddClicked(View root, View v) {
                // Opens phone registration with the restore-summary extra and request code 2021.
                RestoreSummaryFragment.this.startActivityForResult(PhoneRegistrationFragment.Companion.createActivityIntent(
                                root.getContext(), RegistrationEnterPhoneNumberFragment.RegistrationExtras.RESTORE_SUMMARY), 2021);
            }
            private void onDismissClicked(View root, View v) {
                // The dismissal is saved in preferences, so later loads skip the card. The panel
                // is looked up from the fragment's current view rather than the captured root.
                if (RestoreSummaryFragment.this.getView() == null) {
                    return;
                }
                ConsentPreferences.Companion.markDismissed(root.getContext());
                View notificationPanel = RestoreSummaryFragment.this.getView().findViewById(R.id.card_pnl);
                notificationPanel.setVisibility(View.GONE);
            }

            private void onScroll(CardNotificationPanel panel, ScrollViewExt view, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                panel.setLayout(CardNotificationPanel.Layout.COMPACT);
            }
        });
    }
}
