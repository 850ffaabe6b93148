package no.calvadex.mobile.activity.fragment;

/**
 * Keeps the loaded season ticket data on the download screen and has it shown (message 62).
 */
public class PrePurchasedSeasonTicketCallback extends PrePurchasedSeasonDataCallback {

    public PrePurchasedSeasonTicketCallback(ConfirmPrePurchasedTicketFragment fragment) {
        super(fragment);
    }
}
