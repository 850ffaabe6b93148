/*
 * Lets the user choose a new payment method for the host activity and returns it as the activity
 * result. The mode and PaymentTypeQuery travel in the intent built by createActivityIntent and are
 * read back from the activity's intent whenever needed. On each resume, unless the
 * PaymentController is saving, populateList loads methods through PaymentRepository and builds one
 * ClickableRow per method. A row either prompts for a store download or upgrade, or selects the
 * method. Selection in mode 1 goes to PaymentController; in other modes it finishes the activity
 * with a SelectedPaymentResult, and request codes 4073, 3050 and 4020 come back through
 * onActivityResult.
 */
package no.calvadex.mobile.activity.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import no.calvadex.mobile.R;
import no.calvadex.mobile.activity.PickNewPaymentActivity;
import no.calvadex.mobile.controller.fragment.DialogController;
import no.calvadex.mobile.controller.fragment.FragmentControllerBase;
import no.calvadex.mobile.controller.fragment.OfflinePageController;
import no.calvadex.mobile.controller.fragment.OfflineSnackbarController;
import no.calvadex.mobile.controller.fragment.PaymentController;
import no.calvadex.mobile.data.repository.PaymentRepository;
import no.calvadex.mobile.dialog.alert.AlertDialogBuilder;
import no.calvadex.mobile.dialog.alert.AlertDialogInfo;
import no.calvadex.mobile.model.DeviceStore;
import no.calvadex.mobile.model.PaymentReference;
import no.calvadex.mobile.model.paymenttype.PaymentMethod;
import no.calvadex.mobile.model.paymenttype.PaymentTypeQuery;
import no.calvadex.mobile.model.paymenttype.PlayStorePaymentType;
import no.calvadex.mobile.model.purchase.payment.PaymentInfo;
import no.calvadex.mobile.model.purchase.payment.SelectedPaymentResult;
import no.calvadex.mobile.request.callback.ui.DataLoadCallback;
import no.calvadex.mobile.util.DialogMessage;
import no.calvadex.mobile.util.DrawableUtils;
import no.calvadex.mobile.util.Logger;
import no.calvadex.mobile.view.module.ClickableRow;

/**
 * Holds the four controllers created in onCreate and the last loaded method list; most of the
 * screen's work happens in the DataLoadCallback built by populateList.
 */
public class PickNewPaymentFragment extends FragmentControllerBase {
    public static final String TAG = PickNewPaymentFragment.class
            .getName();
    /**
     * Intent extra key for the int mode; getModeFromActivityBundle reads it back with 2 as the
     * default when it is absent.
     */
    private static final String MODE = "m";
    private OfflinePageController mOfflinePageController;
    /**
     * Replaced by each successful load with the list handed to onDataLoaded.
     */
    private List<PaymentMethod> mPaymentTypes;
    private DialogController mDialogController;
    private OfflineSnackbarController mOfflineSnackbarController;
    private PaymentController mPaymentController;

    /**
     * Builds the intent for PickNewPaymentActivity, storing mode under MODE and the query as a
     * bundle under PaymentTypeQuery.EXTRA_QUERY; query must not be null because toBundle is called
     * on it.
     */
    public static Intent createActivityIntent(Context context, int mode, PaymentTypeQuery query) {
        Intent intent = new Intent(context, PickNewPaymentActivity.class);
        intent.putExtra(MODE, mode);
        intent.putExtra(PaymentTypeQuery.EXTRA_QUERY, query.toBundle());
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // A fresh DeviceStore is created here and handed only to PaymentController.
        DeviceStore deviceStore = new DeviceStore();
        // Controllers are registered with addController before super.onCreate, so they already
        // exist when the base class's onCreate runs. DialogController and
        // OfflineSnackbarController are created before PaymentController because both are passed
        // into it.
        mOfflinePageController = addController(new OfflinePageController(this,
                R.id.layout_root));
        mOfflineSnackbarController = addController(new OfflineSnackbarController(this));
        mDialogController = addController(new DialogController(this, getErrorMessageReader()));
        mPaymentController = addController(
                new PaymentController(this, mDialogController, mOfflineSnackbarController,
                        deviceStore));

        super.onCreate(savedInstanceState);
    }

    /**
     * Needs an attached fragment because it reads getActivity().getIntent(); an intent without the
     * extra yields mode 2, which shows the save option.
     */
    public int getModeFromActivityBundle() {
        return getActivity().getIntent()
                .getIntExtra(MODE, 2);
    }

    /**
     * Rebuilds the query on each call from the bundle stored by createActivityIntent.
     */
    public PaymentTypeQuery getPaymentTypeQueryFromActivityBundle() {
        return new PaymentTypeQuery(getActivity().getIntent()
                .getBundleExtra(PaymentTypeQuery.EXTRA_QUERY));
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        View pickNewPayment = inflater
                .inflate(R.layout.pick_new_payment_fragment, container, false);
        // The save panel is set up here because onPaymentTypeClicked later reads its visibility
        // and checked state to decide whether to save.
        setupSaveSwitch(pickNewPayment);
        return pickNewPayment;
    }

    private void setupSaveSwitch(View pickNewPayment) {

        // Mode 2: the save option is shown and can be toggled
        if (getModeFromActivityBundle() == 2) {
            View savedCard = pickNewPayment.findViewById(R.id.save_payment_pnl);
            savedCard.setOnClickListener(v -> {
                // The row is looked up again from the root view and toggled; its checked state is
                // what onPaymentTypeClicked reads as the save choice.
                ClickableRow saveCard = v.getRootView().findViewById(
                        R.id.save_payment_pnl);
                saveCard.toggle();
            });
        } else {
            // Hiding the panel changes behaviour: a GONE panel makes onPaymentTypeClicked treat
            // every choice as saved.
            pickNewPayment.findViewById(R.id.save_payment_pnl)
                    .setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // While PaymentController reports a save in progress the list is not reloaded and the
        // saving spinner is shown instead; otherwise the list is fetched again on every resume.
        if (mPaymentController.isSaving) {
            final View view = getView();
            if (view != null) {

                updateSpinnerVisibility(true, R.string.saving_spinner);
            }
        } else {
            populateList(getView());
        }
    }

    /**
     * A null view, before creation or after destruction, skips loading entirely.
     */
    private void populateList(final View pickNewPaymentFragment) {
        if (pickNewPaymentFragment == null) {
            return;
        }

        // The list group stays hidden until onDataLoaded makes it visible again.
        pickNewPaymentFragment.findViewById(R.id.list_grp).setVisibility(View.GONE);
        // 4020 is handed to the callback together with the loading-spinner text; onActivityResult
        // answers that same code by running populateList again.
        PaymentRepository
                .loadPaymentTypes(this, getPaymentTypeQueryFromActivityBundle(),
                        new DataLoadCallback(mOfflinePageController,
                                mDialogController, R.string.dialog_loading_spinner,
                                4020, null) {
                            @Override
                            public <T> void onDataLoaded(T data) {

                                // The load can finish after the view is gone, in which case
                                // nothing is drawn.
                                if (getView() == null) {
                                    return;
                                }

                                getView().findViewById(R.id.list_grp)
                                        .setVisibility(View.VISIBLE);
                                ViewGroup list = getView()
                                        .findViewById(R.id.payment_grp);
                                // Clearing first keeps rows from piling up, since every resume and
                                // every 4020 result reloads into the same group.
                                list.removeAllViews();
                                // Unchecked cast: the callback's data is assumed to be the list of
                                // PaymentMethod produced by loadPaymentTypes.
                                mPaymentTypes = (List<PaymentMethod>) data;

                                int position = 0;
                                for (final PaymentMethod type : mPaymentTypes) {
                                    // Only the row at position 0 is marked first; every row keeps
                                    // its divider.
                                    boolean isFirst = position == 0;
                                    ClickableRow paymentType = new ClickableRow(getActivity())
                                            .setTitle(type.name);
                                    Drawable icon = DrawableUtils
                                            .loadIcon(type.getIconName(), getActivity());
                                    // Methods with no loadable icon get no icon space at all;
                                    // those with an icon get a right padding of 16 dp passed
                                    // through dpToPx.
                                    paymentType.icon.setVisibility(icon == null ? View.GONE : View.VISIBLE);

                                    if (icon != null) {
                                        paymentType.icon.setImageDrawable(icon);
                                        int padding = DrawableUtils
                                                .dpToPx(paymentType.getContext(), 16);
                                        paymentType.icon.setPadding(0, 0, padding, 0);
                                    }

                                    paymentType = paymentType.setFirst(isFirst)
                                            .setDividerVisible(true);
                                    // The method's bundle is kept as the row's tag.
                                    paymentType.setTag(type.toBundle());
                                    paymentType.setSubtitle(type.getStatusText(getActivity()));

                                    /* If needed, prepare user prompt for download / upgrade */
                                    DialogMessage message = null;
                                    // A missing install is checked first, so a method that is both
                                    // absent and outdated prompts for download, not upgrade.
                                    if (!type.isInstalled(getActivity())) {
                                        message = new DialogMessage(
                                                getString(R.string.download_required_title, type.name),
                                                getString(R.string.download_required_message, type.name));
                                    }
                                    else if (type.needsUpgrade(getActivity())) {
                                        message = new DialogMessage(
                                                getString(R.string.upgrade_required_title, type.name),
                                                getString(R.string.upgrade_required_message, type.name));
                                    }

                                    View.OnClickListener listener;
                                    if (message != null) {
                                        // message is assigned in more than one place, so it is
                                        // copied into an effectively final local that the lambda
                                        // is allowed to capture.
                                        DialogMessage finalMessage = message;
                                        listener = v -> showStoreDialog(type, finalMessage, v);
                                    }
                                    else {
                                        listener = v -> onPaymentTypeClicked(type, v);
                                    }

                                    // Rows that carry a prompt never select the method directly;
                                    // the user has to go through the store dialog.
                                    paymentType.setOnClickListener(listener);
                                    list.addView(paymentType);
                                    position++;
                                }
                            }

                            // Stores the method's bundle under "PaymentType" in the dialog
                            // arguments and shows the dialog with request code 3050, so
                            // onConfirmDisplayGoogleResult can recover which method to open in the
                            // store.
                            private void showStoreDialog(PaymentMethod type, DialogMessage message, View v) {
                                Bundle extras = new Bundle();
                                extras.putBundle("PaymentType", type.toBundle());
                                AlertDialogInfo info = new AlertDialogInfo(message);
                                info.positiveButtonText = getString(R.string.play_store);
                                info.negativeButtonText = getString(R.string.close);
                                AlertDialogBuilder
                                        .fromInfo(info)
                                        .setArguments(extras)
                                        .show(PickNewPaymentFragment.this, 3050);
                            }

                            private void onPaymentTypeClicked(PaymentMethod type, View v) {
                                if (getView() == null) {
                                    return;
                                }

                                // Mode 1 hands the method to PaymentController and returns without
                                // finishing, leaving the save panel unread.
                                int mode = getModeFromActivityBundle();

                                if (mode == 1) {
                                    mPaymentController.selectPaymentMethod(type);
                                    return;
                                }

                                ClickableRow saveCard = getView().findViewById(R.id.save_payment_pnl);
                                // Worked cases: panel hidden (any mode but 2) gives isSave true;
                                // mode 2 with the row unchecked gives false, and checked gives
                                // true.
                                boolean isSave = saveCard.getVisibility() == View.GONE || saveCard.isChecked();

                                setResultAndFinish(new SelectedPaymentResult(type, isSave));
                            }
                        });
    }

    /**
     * Returns the choice as a bundle under "MethodOfPayment" with RESULT_OK and closes the
     * activity; PickPaymentFragment reads that same key for its 2013 result. Does nothing once the
     * fragment is detached.
     */
    private void setResultAndFinish(PaymentInfo paymentInfo) {
        if (getActivity() == null) {
            return;
        }

        Intent intent = new Intent().putExtra("MethodOfPayment", paymentInfo.toBundle());
        getActivity().setResult(Activity.RESULT_OK, intent);
        getActivity().finish();
    }

    @Override
    public void onActivityResult(int requestCode,
                                 int resultCode,
                                 Intent data) {
        Logger.log(TAG, "Got activityResult requestCode " + requestCode +
                "/ resultCode: " + resultCode);

        // Handled codes return early; only unmatched codes fall through to the base class.
        switch (requestCode) {
            case 4073: {
                if (resultCode == Activity.RESULT_OK) {
                    // A successful 4073 result ends the screen with the PaymentReference taken
                    // from the "returnPackage" extra. Any other result code drops the spinner and shows
                    // the list again.
                    setResultAndFinish(new PaymentReference(data.getBundleExtra("returnPackage")));
                    return;
                }
                else {
                    // Passing false with 0 shows the list group again and hides the spinner.
                    updateSpinnerVisibility(false, 0);
                }
                return;
            }

            case 3050:
                // 3050 is the request code the store dialog was shown with.
                onConfirmDisplayGoogleResult(resultCode, data);
                return;

            case 4020: {
                // 4020 reloads the list from scratch.
                populateList(getView());
                return;
            }

            default:
                break;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Sets the list group opposite to the spinner's state; visible true with messageId 0 hides
     * both the list group and the spinner.
     */
    private void updateSpinnerVisibility(boolean visible, int messageId) {
        if (getView() != null) {
            getView().findViewById(R.id.list_grp)
                    .setVisibility(visible ? View.GONE : View.VISIBLE);
            if (visible && messageId != 0) {
                mOfflinePageController.showSpinner(messageId);
            }
            else {
                mOfflinePageController.hideSpinner();
            }
        }
    }

    private void onConfirmDisplayGoogleResult(int resultCode, Intent data) {
        // Only the positive dialog button acts. The dialog's arguments come back under
        // "returnPackage", and a missing bundle or a missing "PaymentType" key ends quietly.
        if (resultCode == AlertDialog.BUTTON_POSITIVE) {
            Bundle args = data.getBundleExtra("returnPackage");
            if (args == null || !args.containsKey("PaymentType")) {
                return;
            }

            PaymentMethod paymentMethod = PaymentMethod.fromBundle(args.getBundle("PaymentType"));
            // Only a PlayStorePaymentType supplies a store intent; any other method type, or a
            // detached fragment, leads to nothing.
            if (paymentMethod instanceof PlayStorePaymentType && getActivity() != null) {
                PlayStorePaymentType plsp = (PlayStorePaymentType) paymentMethod;
                startActivity(plsp.getStoreIntent());
            }
        }
    }
}
