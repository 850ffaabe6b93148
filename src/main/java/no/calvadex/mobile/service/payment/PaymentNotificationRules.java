package no.calvadex.mobile.service.payment;

import android.app.AlertDialog;
import android.content.Context;

import androidx.fragment.app.Fragment;

import no.calvadex.mobile.R;
import no.calvadex.mobile.data.preferences.PaymentNotificationPreferences;
import no.calvadex.mobile.network.callback.ResultCallback;

/**
 * Applies the payment-reminder settings after a change: a dialog tells the user the reminders now
 * in force (off, or how many days ahead); its OK reports the change as applied.
 */
public final class PaymentNotificationRules {
    private PaymentNotificationRules() {
    }

    public static void showDialog(Fragment fragment, ResultCallback callback) {
        Context context = fragment.requireContext();
        String message = PaymentNotificationPreferences.isEnabled(context)
                ? context.getString(R.string.payment_reminders_on, PaymentNotificationPreferences.getDaysBefore(context))
                : context.getString(R.string.payment_reminders_off);
        new AlertDialog.Builder(context)
                .setTitle(R.string.title_payment_reminders)
                .setMessage(message)
                .setPositiveButton(R.string.ok_cap, (dialog, which) -> callback.onSuccess())
                .show();
    }
}
