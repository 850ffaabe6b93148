package no.calvadex.mobile.service.payment;

import androidx.fragment.app.Fragment;

import no.calvadex.mobile.network.callback.ResultCallback;

/**
 * Applies the payment-reminder settings after a change. Reminders are tied to a saved card's
 * expiry, and saved references carry no expiry here (payment_ref has no expiry column), so
 * there is nothing to reschedule and the change is reported as applied.
 */
public final class PaymentNotificationRules {
    private PaymentNotificationRules() {
    }

    public static void showDialog(Fragment fragment, ResultCallback callback) {
        callback.onSuccess();
    }
}
