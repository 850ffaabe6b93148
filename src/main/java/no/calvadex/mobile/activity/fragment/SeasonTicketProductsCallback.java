package no.calvadex.mobile.activity.fragment;

/**
 * Keeps the loaded season ticket data on the confirm screen and has it shown (message 62).
 */
public class SeasonTicketProductsCallback extends SeasonTicketDataCallback {

    public SeasonTicketProductsCallback(ConfirmSeasonTicketFragment fragment) {
        super(fragment);
    }
}
