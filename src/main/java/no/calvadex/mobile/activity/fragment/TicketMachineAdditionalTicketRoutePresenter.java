package no.calvadex.mobile.activity.fragment;

/**
 * Message keeper of the additional-ticket route screen.
 */
public class TicketMachineAdditionalTicketRoutePresenter extends FragmentPresenter {
    public TicketMachineAdditionalTicketRoutePresenter(TicketMachineAdditionalTicketRouteFragment fragment) {
        super(fragment);
    }
}
