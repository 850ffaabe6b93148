/*
 * Shows the payment references saved for the caller, marks the one passed in as current, and
 * returns whichever the user taps as the activity result. Each resume runs populateList, which
 * loads a cursor through PaymentRepository and turns each cursor row into a PaymentRow, closing
 * the cursor afterwards. The add button starts the new-payment screen with request code 2013,
 * passing the mode and PaymentTypeQuery from this activity's PickPaymentQuery. An OK result from
 * that screen is forwarded unchanged, so both paths finish with the same "MethodOfPayment" extra.
 */
package no.calvadex.mobile.activity.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import no.calvadex.mobile.R;
import no.calvadex.mobile.activity.PickPaymentActivity;
import no.calvadex.mobile.controller.fragment.DialogController;
import no.calvadex.mobile.controller.fragment.FragmentControllerBase;
import no.calvadex.mobile.controller.fragment.OfflinePageController;
import no.calvadex.mobile.data.repository.PaymentRepository;
import no.calvadex.mobile.db.PaymentCursorHolder;
import no.calvadex.mobile.model.PaymentReference;
import no.calvadex.mobile.model.PickPaymentQuery;
import no.calvadex.mobile.model.purchase.payment.PaymentInfo;
import no.calvadex.mobile.request.callback.ui.DataLoadCallback;
import no.calvadex.mobile.util.Logger;
import no.calvadex.mobile.view.module.PaymentRow;

public class PickPaymentFragment extends FragmentControllerBase {
    public static final String TAG = "PickPaymentFragment";
    private DialogController mDialogController;
    private OfflinePageController mOfflinePageController;

    /**
     * Packs the query into a bundle under PickPaymentQuery.EXTRA_QUERY for PickPaymentActivity;
     * getPickPaymentQueryFromActivity reads it back.
     */
    public static Intent createActivityIntent(Context context, PickPaymentQuery query) {
        Intent intent = new Intent(context, PickPaymentActivity.class);
        intent.putExtra(PickPaymentQuery.EXTRA_QUERY, query.toBundle());
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Controllers are registered before super.onCreate, so they already exist when the base
        // class's onCreate runs.
        mDialogController = addController(new DialogController(this, getErrorMessageReader()));
        mOfflinePageController = addController(new OfflinePageController(this,
                R.id.layout_root));

        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {

        View pickPaymentFragment = inflater
                .inflate(R.layout.pick_payment_fragment, container, false);
        setupPickNewPayment(pickPaymentFragment);

        return pickPaymentFragment;
    }

    /**
     * Rebuilt from the activity's intent on every call, so it needs an attached fragment; it runs
     * on each load, each add-button click and each loaded list.
     */
    private PickPaymentQuery getPickPaymentQueryFromActivity() {
        return new PickPaymentQuery(
                getActivity().getIntent().getBundleExtra(PickPaymentQuery.EXTRA_QUERY));
    }


    private void setupPickNewPayment(View pickPaymentFragment) {
        pickPaymentFragment.findViewById(R.id.add_payment_ref_btn)
                .setOnClickListener(view -> {
                    PickPaymentQuery query = getPickPaymentQueryFromActivity();
                    // 2013 is matched in onActivityResult to relay the new-payment screen's
                    // result.
                    startActivityForResult(
                            PickNewPaymentFragment
                                    .createActivityIntent(getContext(), query.mode,
                                            query.paymentTypeQuery),
                            2013);
                });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The list is reloaded on every resume, including after coming back from the new-payment
        // screen without a result.
        populateList(getView());

    }

    private void populateList(final View pickPaymentFragment) {
        if (pickPaymentFragment == null) {
            return;
        }

        // The content group stays hidden until onDataLoaded has built the rows.
        pickPaymentFragment.findViewById(R.id.content_grp).setVisibility(View.GONE);
        // 4020 is handed to the callback; onActivityResult answers that code by running
        // populateList again.
        PaymentRepository.loadPaymentReferences(this,
                getPickPaymentQueryFromActivity().paymentRefsQuery,
                new DataLoadCallback(mOfflinePageController, mDialogController,
                        R.string.dialog_loading_spinner,
                        4020, null) {
                    @Override
                    public <T> void onDataLoaded(T data) {
                        // The load can complete after detach or view destruction. The result is
                        // then dropped and its cursor closed.
                        if (getActivity() == null || getView() == null) {
                            ((PaymentCursorHolder) data).cursorWrapper.cursor.close();
                            return;
                        }

                        PaymentCursorHolder paymentCursorHolder = (PaymentCursorHolder) data;
                        Cursor payments = paymentCursorHolder.cursorWrapper.cursor;
                        ViewGroup list = getView()
                                .findViewById(R.id.payment_grp);
                        list.removeAllViews();
                        // total feeds the last-row check below; for an empty cursor moveToFirst
                        // returns false, so no rows are added but the cursor is still closed and
                        // the content group shown.
                        int total = payments.getCount();
                        int position = 0;
                        if (payments.moveToFirst()) {

                            // The selected reference is read once, before the loop, and compared
                            // against every row.
                            PaymentReference selectedReference = getPickPaymentQueryFromActivity()
                                    .selectedReference;
                            do {
                                String text;
                                // Each reference is built from the cursor's current row using the
                                // holder's referenceOffset.
                                PaymentReference reference = new PaymentReference(payments,
                                        paymentCursorHolder.referenceOffset);
                                PaymentRow paymentRefRow = new PaymentRow(getActivity());
                                Context context = getContext();
                                text = reference.getName(context);
                                // An expiryMillis of 0 means no expiry text is appended.
                                if (reference.expiryMillis != 0) {
                                    text += ", " + reference.getExpiryText();
                                }

                                final SpannableString rowText;
                                if (reference.isExpiringSoon()) {
                                    String expiringSoonSuffix = context.getResources()
                                            .getString(R.string.expire_soon);
                                    text += ", " + expiringSoonSuffix;
                                    rowText = new SpannableString(text);
                                    // The red span covers only the suffix: with text of 30
                                    // characters and a 10-character suffix it runs from index 20
                                    // to 30.
                                    rowText.setSpan(new ForegroundColorSpan(Color.RED),
                                            text.length() - expiringSoonSuffix
                                                    .length(), text.length(),
                                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                }
                                else {
                                    rowText = new SpannableString(text);
                                }

                                paymentRefRow = paymentRefRow
                                        .setText(rowText)
                                        .setFirst(position == 0);
                                // position is read and then incremented; the bottom border is
                                // hidden only on the last row, e.g. with total 3 the row at
                                // position 2 gives 2 + 1 == 3.
                                paymentRefRow
                                        .findViewById(R.id.bottom_border)
                                        .setVisibility(
                                                position++ + 1 == total ? View.GONE :
                                                        View.VISIBLE);
                                // The row whose reference equals the query's selectedReference is
                                // marked current; a null selectedReference matches no row.
                                paymentRefRow = paymentRefRow
                                        .setCurrent(reference.equals(selectedReference));
                                paymentRefRow.setOnClickListener(
                                                view -> onPaymentReferenceClicked(reference,
                                                        view));
                                list.addView(paymentRefRow);
                            } while (payments.moveToNext());
                        }

                        // Closed once all rows are built, so this path, like the early return
                        // above, closes the cursor.
                        payments.close();
                        getView().findViewById(R.id.content_grp).setVisibility(View.VISIBLE);
                    }

                    private void onPaymentReferenceClicked(PaymentReference paymentReference,
                            View view) {
                        setResultAndFinish(paymentReference);
                    }
                });
    }

    /**
     * Uses the same "MethodOfPayment" key as PickNewPaymentFragment, so the caller reads one extra
     * whether a saved or a new method was chosen.
     */
    private void setResultAndFinish(PaymentInfo paymentInfo) {
        getActivity().setResult(Activity.RESULT_OK,
                new Intent().putExtra("MethodOfPayment", paymentInfo.toBundle()));
        getActivity().finish();
    }

    @Override
    public void onActivityResult(int requestCode,
                                 int resultCode,
                                 Intent data) {
        Logger.log(TAG, "Got activityResult requestCode " + requestCode +
                "/ resultCode: " + resultCode);

        switch (requestCode) {
            case 2013:
                // Any other result code leaves this screen open; onResume then reloads the list.
                if (resultCode == Activity.RESULT_OK) {
                    setResultAndFinish(PaymentInfo.fromBundle(
                            data.getBundleExtra("MethodOfPayment")));
                }
                break;

            case 4020:
                // 4020 reloads the list from scratch.
                populateList(getView());
                break;

            default:
                // Codes this fragment does not handle go to the base class.
                super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
