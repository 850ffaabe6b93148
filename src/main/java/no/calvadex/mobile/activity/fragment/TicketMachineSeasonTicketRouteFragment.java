/*
 * A fragment of the ticket machine flow where a season ticket is set up. The user either picks
 * departure and destination stops on the from/to tab or picks one to three zones on the zones tab,
 * and also chooses a traveler type. The state lives in the ticket and the three StopOrZone fields.
 * onCreate restores picked stops, onCreateView builds the ticket and wires the listeners, and
 * onActivityResult feeds picker results back in. Each change re-renders through updateStopViews
 * and re-checks the Next button with TicketOrder.isValid. A submit builds a TicketOrder and passes
 * it to PriceLoader.
 */
package no.calvadex.mobile.activity.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Iterator;
import java.util.LinkedHashMap;

import no.calvadex.mobile.R;
import no.calvadex.mobile.activity.helper.TravelerTypes;
import no.calvadex.mobile.loader.PriceLoader;
import no.calvadex.mobile.model.RecreateStatus;
import no.calvadex.mobile.model.SeasonTicket;
import no.calvadex.mobile.model.SeasonTicketData;
import no.calvadex.mobile.model.TicketMachineState;
import no.calvadex.mobile.model.TicketOrder;
import no.calvadex.mobile.model.TravelerType;
import no.calvadex.mobile.model.stop.CurrentLocationStop;
import no.calvadex.mobile.model.stop.InvalidStop;
import no.calvadex.mobile.model.stop.NamedStop;
import no.calvadex.mobile.model.stop.SavedStopPoint;
import no.calvadex.mobile.model.stop.StopOrZone;
import no.calvadex.mobile.storage.preferences.LocationPermission;
import no.calvadex.mobile.storage.preferences.TicketExtrasReader;
import no.calvadex.mobile.util.Analytics;
import no.calvadex.mobile.util.DialogLauncher;
import no.calvadex.mobile.util.TabStyler;
import no.calvadex.mobile.util.TicketMachineListener;

import org.json.JSONException;

public class TicketMachineSeasonTicketRouteFragment extends BaseTicketMachineFragment implements TicketMachineListener {

    /**
     * The season ticket being configured. It holds the zone count, the traveler type id and
     * fromZone, and it is always written to saved state under "AbstractTicket".
     */
    SeasonTicket ticket;
    /**
     * The picked departure, or null if none is picked or location detection reset it. Its subtype
     * (current location, saved stop point, named stop or invalid) decides the text, style and icon
     * of the from row and the first-zone row.
     */
    StopOrZone departureStop;
    StopOrZone destinationStop;
    /**
     * Second zone for two-zone tickets. It is cleared when a new departure lands in a different
     * zone from the old one.
     */
    StopOrZone secondZone;
    /**
     * Created in onCreate, so onResume and handleMessage can rely on it. It serves both price
     * loading and ticket reloading.
     */
    private PriceLoader loader;
    /**
     * Only restored from and written back to saved state in this fragment. A malformed bundle
     * leaves it null.
     */
    SeasonTicketData seasonTicketData;

    /**
     * Package-visible entry to the private updateZoneCount, which refreshes the counter text, zone
     * buttons, panels and Next button. The ticket's own count must already be set, because the
     * first-zone prompt reads ticket.getZoneCount(), not this argument.
     */
    final void updateZoneCountFromListener(final View view, final int count) {
        updateZoneCount(view, count);
    }

    /**
     * Reads getView(), so it only works once onCreateView has produced the layout.
     */
    final void showFromTo(final boolean visible) {
        updateFromToVisibility(visible, getView());
    }

    /**
     * The listener is built with this fragment so the dialog's outcome can be routed back to it.
     */
    final void showChooseTravelerDialog() {
        DialogLauncher.show(getFragmentManager(), "chooseTravelerDialog", new ChooseTravelerDialogListener(this));
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Analytics.trackScreen(getActivity(), "seasonTicketRoute");

        // Uses this fragment's LoaderManager, so loaders registered here can be found again by id
        // in onResume.
        loader = new PriceLoader(getLoaderManager(), getActivity().getApplicationContext());

        // Each stop is restored only if its key exists. onSaveInstanceState writes a key only for
        // a non-null field, so a null field stays null across recreation. onCreateView may still
        // overwrite these from intent extras.
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("pickedDepartureStop")) {
                departureStop = StopOrZone.fromBundle(savedInstanceState.getBundle("pickedDepartureStop"));
            }

            if (savedInstanceState.containsKey("pickedDestinationStop")) {
                destinationStop = StopOrZone.fromBundle(savedInstanceState.getBundle("pickedDestinationStop"));
            }

            if (savedInstanceState.containsKey("pickedSecondZone")) {
                secondZone = StopOrZone.fromBundle(savedInstanceState.getBundle("pickedSecondZone"));
            }

            if (savedInstanceState.containsKey("SeasonTicketData")) {
                // A JSONException is swallowed, which leaves seasonTicketData null.
                try {
                    seasonTicketData = new SeasonTicketData(savedInstanceState.getBundle("SeasonTicketData"));
                } catch (JSONException ex) {
                }
            }
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
            final Bundle savedInstanceState) {
        final ViewGroup layout = (ViewGroup) inflater.inflate(R.layout.ticket_machine_season_ticket_route_fragment,
                container, false);

        // The starting tab comes from a stored preference, which onDestroyView writes. A recreate
        // state from the intent can override it.
        boolean fromToVisible = LocationPermission.isFromToSelected(getActivity());
        final Bundle dataExtras = getActivity().getIntent().getExtras();

        // The ticket source is chosen in priority order: saved instance state, then the launching
        // intent's extras, then a ticket built from stored extras through TicketExtrasReader.
        // Saved state always carries "AbstractTicket", so after a rotation the intent is ignored
        // and the stops restored in onCreate are kept.
        if (savedInstanceState != null && savedInstanceState.containsKey("AbstractTicket")) {
            ticket = new SeasonTicket(savedInstanceState.getBundle("AbstractTicket"));
        } else if (dataExtras != null && dataExtras.containsKey("AbstractTicket")) {
            ticket = new SeasonTicket(dataExtras.getBundle("AbstractTicket"));
            // A recreate status counts only when it is a TicketMachineState. Any other
            // RecreateStatus, or no status at all, gives null and falls through to the defaults
            // derived from the ticket.
            final RecreateStatus recreateStatus = dataExtras.containsKey("RecreateTicketMachineStatus")
                    ? RecreateStatus.fromBundle(dataExtras.getBundle("RecreateTicketMachineStatus"))
                    : null;
            final TicketMachineState status = recreateStatus instanceof TicketMachineState
                    ? (TicketMachineState) recreateStatus
                    : null;

            // A full machine state supplies the stops, the second zone and the tab exactly as they
            // were.
            if (status != null) {

                departureStop = status.getDepartureStop();
                destinationStop = status.getDestinationStop();
                secondZone = status.getSecondZone();
                fromToVisible = status.isFromToVisible();

            } else {
                // Without a state, the departure is seeded from the ticket's fromZone, unless
                // onCreate already restored one.
                if (departureStop == null && ticket.fromZone != null) {
                    departureStop = new SavedStopPoint(ticket.fromZone);
                }

                // Example: with fromZone A and toZone B, the second zone becomes B. With fromZone
                // equal to toZone, or with fromZone null, the ticket's own secondZone is used if
                // present.
                if (ticket.fromZone != null && !ticket.fromZone.equals(ticket.toZone)) {
                    secondZone = new SavedStopPoint(ticket.toZone);
                } else if (ticket.secondZone != null) {
                    secondZone = new SavedStopPoint(ticket.secondZone);
                }
                // A ticket recreated without a machine state always opens on the zones tab.
                fromToVisible = false;

            }
        } else {
            ticket = new SeasonTicket(TicketExtrasReader.read(getActivity()));
        }

        // The rows are filled before the tab is set. updateFromToVisibility compares against the
        // layout's current visibility and only re-checks Next when the tab actually flips.
        updateStopViews(layout);

        updateTravelersText(layout);

        updateFromToVisibility(fromToVisible, layout);

        layout.findViewById(R.id.travelFromPnlGrp)
                .setOnClickListener(new FromPanelClickListener(this));
        layout.findViewById(R.id.travelToPnlGrp)
                .setOnClickListener(new ToPanelClickListener(this));

        layout.findViewById(R.id.travelersPnl).setOnClickListener(new TravelersClickListener(this));

        layout.findViewById(R.id.travelFirstZonePnlGrp).setOnClickListener(new FirstZoneClickListener(this));
        layout.findViewById(R.id.travelSecondZonePnlGrp).setOnClickListener(new SecondZoneClickListener(this));
        layout.findViewById(R.id.travelZonesTabTxt)
                .setOnClickListener(new ZonesTabClickListener(this));
        layout.findViewById(R.id.travelFromToTabTxt)
                .setOnClickListener(new FromToTabClickListener(this));

        updateZoneCount(layout, ticket.getZoneCount());
        layout.findViewById(R.id.decreaseZonesBtn)
                .setOnClickListener(new DecreaseZonesClickListener(this));
        layout.findViewById(R.id.increaseZonesBtn)
                .setOnClickListener(new IncreaseZonesClickListener(this));

        layout.findViewById(R.id.nextBtn).setOnClickListener(new NextClickListener(this));
        updateNextButton(layout);

        updateZoneButtons(layout);
        updateZoneVisibility(layout);

        return layout;
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        // The ticket is saved unconditionally. The stops and data are saved only when non-null,
        // which matches the containsKey checks in onCreate.
        outState.putBundle("AbstractTicket", ticket.toBundle());
        if (departureStop != null) {
            outState.putBundle("pickedDepartureStop", departureStop.toBundle());
        }
        if (destinationStop != null) {
            outState.putBundle("pickedDestinationStop", destinationStop.toBundle());
        }
        if (secondZone != null) {
            outState.putBundle("pickedSecondZone", secondZone.toBundle());
        }
        if (seasonTicketData != null) {
            outState.putBundle("SeasonTicketData", seasonTicketData.toBundle());
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reset the departure stop while the current location is pending
        if ((StopValidator.getCurrentLocationStop() == null && departureStop == null)
                || (departureStop instanceof CurrentLocationStop
                && ((CurrentLocationStop) departureStop).isPending())) {

            if (getView() != null) {
                final View currentFromView = getView().findViewById(R.id.fromLocationTxt);
                final View currentSecondZoneView = getView().findViewById(R.id.firstZoneTxt);
                if (currentFromView != null) {
                    ((TextView) currentFromView).setText(R.string.localizes_cap);
                    final FragmentActivity activity = getActivity();
                    ((TextView) currentFromView).setTextAppearance(activity, R.style.Text_Medium_Italic_GrayMedium);
                    ((TextView) getView().findViewById(R.id.fromStopTxt)).setText("");
                }
                if (currentSecondZoneView != null) {
                    ((TextView) currentSecondZoneView).setText(R.string.localizes_cap);
                    final FragmentActivity activity = getActivity();
                    ((TextView) currentSecondZoneView)
                            .setTextAppearance(activity, R.style.Text_Medium_Italic_GrayMedium);
                }
                final View locationFromView = getView().findViewById(R.id.fromImg);
                final View locationCurrentZoneView = getView().findViewById(R.id.firstCurrentLocationZoneImg);
                if (locationFromView != null) {
                    ((ImageView) locationFromView).setImageResource(R.drawable.ic_location);
                    locationFromView.setVisibility(View.VISIBLE);
                }
                if (locationCurrentZoneView != null) {
                    ((ImageView) locationCurrentZoneView).setImageResource(R.drawable.ic_location);
                    locationCurrentZoneView.setVisibility(View.VISIBLE);
                }
                departureStop = null;

            }
            StopValidator.startDetection(this);
        }

        // A loader still registered under id 36 takes precedence and leads to reloadTicket. Only
        // otherwise does one under id 35 lead to submitTicketRequest, so at most one of the two
        // runs per resume.
        final LoaderManager loaderManager = getLoaderManager();
        if (loaderManager.getLoader(36) != null) {
            reloadTicket();
        } else if (loaderManager.getLoader(35) != null) {
            submitTicketRequest();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stores the tab the user left on, so the next onCreateView opens on it.
        LocationPermission.setFromToSelected(getActivity(), isFromToVisible(getView()));
    }

    /**
     * Keeps the count within 1 to 3 through the buttons: decrease is disabled at 1 and increase is
     * disabled at 3.
     */
    private void updateZoneButtons(final View view) {
        final int zones = ticket.getZoneCount();
        view.findViewById(R.id.decreaseZonesBtn).setEnabled(zones > 1);
        view.findViewById(R.id.increaseZonesBtn).setEnabled(zones < 3);
    }

    /**
     * Example: with 1 zone only the first-zone panel shows, with 2 the first and second panels
     * show, and with 3 both panels hide and the all-zones label appears.
     */
    private void updateZoneVisibility(final View view) {
        final int zones = ticket.getZoneCount();
        view.findViewById(R.id.travelFirstZonePnlGrp).setVisibility(zones < 3 ? View.VISIBLE : View.GONE);
        view.findViewById(R.id.travelSecondZonePnlGrp)
                .setVisibility(zones == 2 ? View.VISIBLE : View.GONE);
        view.findViewById(R.id.pickedValidAllZonesLbl)
                .setVisibility(zones == 3 ? View.VISIBLE : View.GONE);
    }

    private void updateTravelersText(final View view) {
        // An unknown traveler type id, for which find returns null, is shown as a dash.
        final TravelerType travelerType = TravelerTypes.find(ticket.travelerTypeId);
        ((TextView) view.findViewById(R.id.travelersTxt))
                .setText(travelerType != null ? travelerType.nameRes : R.string.dash);
    }

    @Override
    public final void onTravelersChanged(final TravelerType travelerType) {
        // Writes the id into the ticket first, so the text refresh and the Next validation both
        // see the new type.
        ticket.setTravelerTypeId(travelerType.id);
        updateTravelersText(getView());
        updateNextButton(getView());
    }

    /**
     * Does nothing when the view is null, so callers may pass getView() at any time. Both tabs are
     * rendered on every call, so they stay in step whichever one is visible.
     */
    @SuppressWarnings("deprecation")
    final void updateStopViews(final View view) {
        if (view != null) {
            String fromLocation = "", fromStop = "";

            // A null departure leaves both from texts empty.
            if (departureStop == null) {
            } else if (departureStop instanceof CurrentLocationStop) {
                fromLocation = getString(R.string.current_location_cap);
                fromStop = departureStop.getZone();
            } else if (departureStop instanceof SavedStopPoint) {
                fromStop = departureStop.getZone();
            } else if (departureStop instanceof NamedStop) {
                fromLocation = ((NamedStop) departureStop).name;
                fromStop = departureStop.getZone();
            } else if (departureStop instanceof InvalidStop) {
                fromLocation = getString(R.string.invalid_stop);
            }

            String toLocation = "", toStop = "";
            if (destinationStop == null) {
                // The destination prompt appears only once a departure exists. With no departure
                // the to row stays blank.
                toLocation = departureStop != null ? getString(R.string.select_stop) : "";
            } else if (destinationStop instanceof CurrentLocationStop) {
                toStop = destinationStop.getZone();
            } else if (destinationStop instanceof SavedStopPoint) {
                toStop = destinationStop.getZone();
            } else if (destinationStop instanceof NamedStop) {
                toLocation = ((NamedStop) destinationStop).name;
                toStop = destinationStop.getZone();
            } else if (destinationStop instanceof InvalidStop) {
                toLocation = getString(R.string.invalid_stop);
            }

            final ImageView locationFrom = view.findViewById(R.id.fromImg);
            // A departure that StopValidator judges a current location gets the found-location
            // icon, and the current-location label when no text was set. An invalid stop gets the
            // alert icon, and anything else hides the icon.
            if (StopValidator.isCurrentLocation(departureStop, true)) {
                locationFrom.setVisibility(View.VISIBLE);
                locationFrom.setImageResource(R.drawable.ic_device_access_location_found);
                if (fromLocation.length() == 0) {
                    fromLocation = getString(R.string.current_location_cap);
                }
            } else if (departureStop instanceof InvalidStop) {
                locationFrom.setVisibility(View.VISIBLE);
                locationFrom.setImageResource(R.drawable.ic_alert);
            } else {
                locationFrom.setVisibility(View.INVISIBLE);
            }

            final TextView fromLocationTxt = view.findViewById(R.id.fromLocationTxt);
            fromLocationTxt.setText(fromLocation);
            // The regular dark style is used only for a real picked stop. A null departure, the
            // current-location label or an invalid stop render in italic gray.
            fromLocationTxt.setTextAppearance(getActivity(), departureStop != null &&
                    !fromLocation.equals(getString(R.string.current_location_cap)) &&
                    !(departureStop instanceof InvalidStop) ? R.style.Text_Medium_Regular_GrayDark :
                    R.style.Text_Medium_Italic_GrayMedium);

            final TextView fromStopTxt = view.findViewById(R.id.fromStopTxt);
            fromStopTxt.setText(getZoneName(fromStop, true));
            fromStopTxt.setContentDescription(fromStopTxt.getText() + " " + getString(R.string.contentDescription_button));

            final TextView toLocationTxt = view.findViewById(R.id.toLocationTxt);
            toLocationTxt.setText(toLocation);
            // The destination is styled italic gray when it is invalid or still shows the select
            // prompt, and regular dark otherwise, including for empty text.
            toLocationTxt.setTextAppearance(getActivity(), !(destinationStop instanceof InvalidStop)
                    && !toLocation.equals(getString(R.string.select_stop))
                    ? R.style.Text_Medium_Regular_GrayDark : R.style.Text_Medium_Italic_GrayMedium);

            final TextView toStopText = view.findViewById(R.id.toStopTxt);
            toStopText.setText(getZoneName(toStop, true));
            toStopText.setContentDescription(toStopText.getText() + " " + getString(R.string.contentDescription_button));

            final ImageView locationTo = view.findViewById(R.id.toImg);
            if (destinationStop instanceof InvalidStop) {
                locationTo.setVisibility(View.VISIBLE);
                locationTo.setImageResource(R.drawable.ic_alert);
            } else {
                locationTo.setVisibility(View.INVISIBLE);
            }
        }

        if (view != null) {
            final TextView firstZoneTxt = view.findViewById(R.id.firstZoneTxt);
            final TextView firstZoneDetailTxt = view.findViewById(R.id.firstZoneDetailTxt);
            final ImageView locationCurrentZone = view.findViewById(R.id.firstCurrentLocationZoneImg);

            // The first-zone row of the zones tab mirrors the same departure. A current location
            // shows a label with its zone as detail, a saved or named stop shows only its zone
            // name, and an invalid stop shows the invalid-zone text.
            if (departureStop == null) {
                firstZoneTxt.setText("");
                firstZoneDetailTxt.setText("");
            } else if (departureStop instanceof CurrentLocationStop) {
                firstZoneTxt.setText(getString(R.string.current_location_cap));
                firstZoneDetailTxt.setText(getZoneName(departureStop.getZone(), true));
            } else if (departureStop instanceof SavedStopPoint || departureStop instanceof NamedStop) {
                firstZoneTxt.setText(getZoneName(departureStop.getZone(), false));
                firstZoneDetailTxt.setText("");
            } else if (departureStop instanceof InvalidStop) {
                firstZoneTxt.setText(getString(R.string.invalid_zone));
                firstZoneDetailTxt.setText("");
            }
            firstZoneDetailTxt.setContentDescription(firstZoneDetailTxt.getText() + " " + getString(R.string.contentDescription_button));
            if (StopValidator.isCurrentLocation(departureStop, false)) {
                locationCurrentZone.setVisibility(View.VISIBLE);
                locationCurrentZone.setImageResource(R.drawable.ic_device_access_location_found);
            } else if (departureStop instanceof InvalidStop) {
                locationCurrentZone.setVisibility(View.VISIBLE);
                locationCurrentZone.setImageResource(R.drawable.ic_alert);
            } else {
                locationCurrentZone.setVisibility(View.INVISIBLE);
            }

            firstZoneTxt
                    .setTextAppearance(getActivity(),
                            departureStop != null &&
                                    !(departureStop instanceof CurrentLocationStop) &&
                                    !(departureStop instanceof InvalidStop)
                                    ? R.style.Text_Medium_Regular_GrayDark : R.style.Text_Medium_Italic_GrayMedium);

            final TextView secondZoneTxt = view.findViewById(R.id.secondZoneTxt);
            final ImageView locationCurrentSecondZone = view
                    .findViewById(R.id.secondCurrentLocationZoneImg);

            // The second-zone panel cannot be tapped until a departure exists.
            view.findViewById(R.id.travelSecondZonePnlGrp).setEnabled(departureStop != null);

            // An invalid second zone shows the invalid text, a picked one shows its zone name, and
            // none shows the select prompt.
            if (secondZone instanceof InvalidStop) {
                secondZoneTxt.setText(getString(R.string.invalid_zone));
            } else if (secondZone != null) {
                secondZoneTxt.setText(getZoneName(secondZone.getZone(), false));
            } else {
                secondZoneTxt.setText(getString(R.string.select_second_zone_cap));
            }

            if (StopValidator.isCurrentLocation(secondZone, false)) {
                locationCurrentSecondZone.setVisibility(View.VISIBLE);
                locationCurrentSecondZone.setImageResource(R.drawable.ic_device_access_location_found);
            } else if (secondZone instanceof InvalidStop) {
                locationCurrentSecondZone.setVisibility(View.VISIBLE);
                locationCurrentSecondZone.setImageResource(R.drawable.ic_alert);
            } else {
                locationCurrentSecondZone.setVisibility(View.INVISIBLE);
            }

            secondZoneTxt.setTextAppearance(getActivity(),
                    secondZone != null &&
                            !(secondZone instanceof CurrentLocationStop) &&
                            !(secondZone instanceof InvalidStop)
                            ? R.style.Text_Medium_Regular_GrayDark : R.style.Text_Medium_Italic_GrayMedium);

        }

    }

    /**
     * The tab state is read from the layout rather than from a field, so the visible tab is the
     * single source of truth for fromTo.
     */
    public static boolean isFromToVisible(final View view) {
        return view.findViewById(R.id.fromToLayout).getVisibility() == View.VISIBLE;
    }

    private void updateFromToVisibility(final boolean visible, final View view) {

        // Computed before the visibility changes. The Next button depends on the fromTo flag, so
        // it only needs re-checking when the tab really flips.
        final boolean update = visible != isFromToVisible(view);

        view.findViewById(R.id.fromToLayout).setVisibility(visible ? View.VISIBLE : View.GONE);
        view.findViewById(R.id.travelZonesPnlGrp).setVisibility(!visible ? View.VISIBLE : View.GONE);

        TabStyler.style(visible, view.findViewById(R.id.travelFromToTabTxt));
        TabStyler.style(!visible, view.findViewById(R.id.travelZonesTabTxt));

        if (update) {
            updateNextButton(view);
        }

    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
        // Request codes 20 and 22 set the departure, 21 sets the destination, 23 sets the second
        // zone or the zone count, and 4001 carries an auto-detected location. Any other code goes
        // to the base class.
        switch (requestCode) {

            case 20:
            case 22:
                if (resultCode == Activity.RESULT_OK) {
                    final StopOrZone newStop = getPickedStop(intent);
                    if (departureStop != null) {
                        // Example: replacing a departure in zone X with a stop in zone Y clears
                        // the second zone, while a stop in the same zone keeps it. The ticket's
                        // fromZone always follows the new departure.
                        final boolean reset = !departureStop.getZone().equals(newStop.getZone());
                        if (reset) {
                            secondZone = null;
                        }
                    }
                    departureStop = newStop;
                    ticket.fromZone = departureStop.getZone();
                    updateStopViews(getView());
                    updateNextButton(getView());
                }
                break;

            case 21:
                if (resultCode == Activity.RESULT_OK) {
                    destinationStop = getPickedStop(intent);
                    updateStopViews(getView());
                    updateNextButton(getView());
                    // Picking a destination with no departure falls back to the current-location
                    // stop StopValidator holds. If that is null or has no zone,
                    // setDepartureFromZone shows the select prompts.
                    if (departureStop == null) {
                        setDepartureFromZone(StopValidator.getCurrentLocationStop());
                    }
                }
                break;

            case 23:
                if (resultCode == Activity.RESULT_OK) {
                    secondZone = getPickedStop(intent);
                    // A result with no stop but a "count" extra means the picker returned a zone
                    // count. The count is applied to the ticket before updateZoneCount, which
                    // reads it back for its prompt.
                    if (secondZone == null && intent.getExtras().containsKey("count")) {
                        final int count = intent.getExtras().getInt("count");
                        ticket.setZoneCount(count);
                        updateZoneCount(getView(), count);
                    }
                    updateStopViews(getView());
                    updateNextButton(getView());
                }
                break;

            case 4001:
                if (resultCode == Activity.RESULT_OK) {
                    // On success the departure comes from the "AutoDetectedZone" bundle. Any other
                    // result passes null, so the prompts appear unless a departure already exists.
                    final Bundle data = intent.getBundleExtra("AutoDetectedZone");
                    final CurrentLocationStop currentLocationStop = new CurrentLocationStop(data);
                    setDepartureFromZone(currentLocationStop);
                } else {
                    setDepartureFromZone(null);
                }
                break;

            default:
                super.onActivityResult(requestCode, resultCode, intent);
                break;

        }

    }

    @Override
    protected final FragmentPresenter createPresenter() {
        return new FragmentPresenter(this);
    }

    @Override
    public final void handleMessage(final Message message) {

        // Message 8 starts a price request and message 61 reloads the ticket. Everything else goes
        // to the base class.
        switch (message.what) {

            case 8:
                submitTicketRequest();
                break;

            case 61:
                reloadTicket();
                break;

            default:
                super.handleMessage(message);
                break;

        }
    }

    @Override
    protected final void handleResultCodes(final LinkedHashMap errors) {
        // The map is raw, so each key is cast to Integer. Only code 8 acts, by closing the
        // activity, and other codes are ignored.
        final Iterator iterator = errors.keySet().iterator();
        while (iterator.hasNext()) {
            switch ((Integer) iterator.next()) {
                case 8:
                    getActivity().finish();
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public final int getFragmentId() {
        return R.id.ticketMachineSeasonTicketRouteFragment;
    }


    private void setDepartureFromZone(final CurrentLocationStop currentLocationStop) {

        // A location stop with a zone fills only an empty departure and an empty destination, and
        // it updates fromZone only when it became the departure. Example: with no departure, no
        // destination and a location in zone Z, both become that stop and fromZone becomes Z. With
        // an existing departure and no usable location, the rows are simply re-rendered.
        if (departureStop != null || (currentLocationStop != null && currentLocationStop.zone != null)) {

            if (currentLocationStop != null && currentLocationStop.zone != null) {
                if (departureStop == null) {
                    departureStop = currentLocationStop;
                    ticket.fromZone = currentLocationStop.zone;
                }
                if (destinationStop == null) {
                    destinationStop = currentLocationStop;
                }
                updateNextButton(getView());
            }

            updateStopViews(getView());

        } else {

            // With nothing usable, the from row and, if no destination exists, the to row fall
            // back to select prompts.
            if (getView() != null) {
                final View view = getView();
                view.findViewById(R.id.fromImg).setVisibility(View.INVISIBLE);
                ((TextView) view.findViewById(R.id.fromLocationTxt)).setText(R.string.select_stop);
                ((TextView) view.findViewById(R.id.fromStopTxt)).setText("");

                if (destinationStop == null) {
                    TextView toLocation = view.findViewById(R.id.toLocationTxt);
                    toLocation.setText(R.string.select_stop);
                    toLocation.setTextAppearance(getActivity(), R.style.Text_Medium_Italic_GrayMedium);
                    ((TextView) view.findViewById(R.id.fromStopTxt)).setText("");
                }

                view.findViewById(R.id.firstCurrentLocationZoneImg).setVisibility(View.INVISIBLE);
                ((TextView) view.findViewById(R.id.firstZoneTxt))
                        .setText(ticket.getZoneCount() == 1 ? R.string.select_zone
                                : R.string.select_first_zone_cap);
            }
        }
    }

    /**
     * The same TicketOrder.isValid check gates submitTicketRequest, so an enabled button and an
     * accepted submit agree on the same inputs.
     */
    final void updateNextButton(final View view) {
        // set enabled if an "everything is ready" presumption can be made
        view.findViewById(R.id.nextBtn).setEnabled(TicketOrder.isValid(
                departureStop, destinationStop, secondZone, isFromToVisible(view),
                ticket.getZoneCount(),
                ticket.travelerTypeId));
    }

    final void reloadTicket() {
        loader.reloadTicket(new TicketLoadCallback(this));
    }

    /**
     * Validation runs again here because a submit can also come from handleMessage or onResume,
     * without the button being pressed.
     */
    private void submitTicketRequest() {

        final TicketOrder ticketOrder = new TicketOrder(departureStop, destinationStop, secondZone,
                isFromToVisible(getView()), ticket.getZoneCount(),
                ticket.travelerTypeId);
        if (!TicketOrder.isValid(ticketOrder.departureStop, ticketOrder.destinationStop, ticketOrder.secondZone,
                ticketOrder.fromTo, ticketOrder.zoneCount, ticketOrder.travelerTypeId)) {
            showValidationError();
        } else {
            loader.loadPrice(ticketOrder, new TicketOrderCallback(this));
        }
    }

    private void updateZoneCount(final View view, final int count) {
        ((TextView) view.findViewById(R.id.zonesCounterTextView)).setText(String.valueOf(count));
        updateZoneButtons(view);
        updateZoneVisibility(view);
        updateNextButton(view);

        // Skipped while StopValidator is locating, so the localizing placeholder set in onResume
        // is not overwritten.
        if (departureStop == null && !StopValidator.locating) {
            ((TextView) view.findViewById(R.id.firstZoneTxt))
                    .setText(ticket.getZoneCount() == 1 ? R.string.select_zone
                            : R.string.select_first_zone_cap);
        }
    }
}
