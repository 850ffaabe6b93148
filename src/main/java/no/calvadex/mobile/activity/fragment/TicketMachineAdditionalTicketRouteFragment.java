/*
 * Runs the screen where a rider picks the departure stop, destination stop and route for an
 * additional ticket, then prices the ticket and moves on to the next screen. Stops and routes come
 * from saved instance state first, then from a recreate status or ticket in the launching intent,
 * then from the last-used values in shared preferences, each source filling only what is still
 * null. The user changes them through DetectStopActivity results, a swap button, location
 * detection and a route-picking dialog. A stop change that leaves both stops set posts message 8,
 * which loads routes; the Next button posts 77, which loads prices; the price callback posts 80,
 * which picks the single-ticket, ticket-list, associate or payment screen. The ticket, both stops
 * and the routes are the shared state that every step reads and updates.
 */
package no.calvadex.mobile.activity.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import androidx.loader.app.LoaderManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.HashMap;
import java.util.LinkedHashMap;

import no.calvadex.mobile.R;
import no.calvadex.mobile.activity.DetectStopActivity;
import no.calvadex.mobile.activity.MainActivity;
import no.calvadex.mobile.activity.TicketMachineAdditionalTicketAssociateActivity;
import no.calvadex.mobile.data.query.ListConfig;
import no.calvadex.mobile.data.query.ListMode;
import no.calvadex.mobile.common.storage.PreferencesHelper;
import no.calvadex.mobile.dialog.DialogBuilder;
import no.calvadex.mobile.loader.PriceLoader;
import no.calvadex.mobile.loader.RouteLoader;
import no.calvadex.mobile.model.AdditionalTicket;
import no.calvadex.mobile.model.RecreateStatus;
import no.calvadex.mobile.model.RouteAlternative;
import no.calvadex.mobile.model.Routes;
import no.calvadex.mobile.model.StopSelection;
import no.calvadex.mobile.model.TicketExtras;
import no.calvadex.mobile.model.TicketItem;
import no.calvadex.mobile.model.stop.CurrentLocationStop;
import no.calvadex.mobile.model.stop.InvalidStop;
import no.calvadex.mobile.model.stop.NamedStop;
import no.calvadex.mobile.model.stop.SavedStopPoint;
import no.calvadex.mobile.model.stop.StopOrZone;
import no.calvadex.mobile.util.DialogCallback;
import no.calvadex.mobile.util.DialogHelper;
import no.calvadex.mobile.util.IntentFactory;
import no.calvadex.mobile.util.MessageUtils;
import no.calvadex.mobile.util.RestoreListener;
import no.calvadex.mobile.util.ResultCallback;
import no.calvadex.mobile.util.TicketListUtils;

/**
 * Also acts as the dialog, result and restore callback for the dialogs and location detection it
 * starts, so button presses and detection results come back into this same state.
 */
public class TicketMachineAdditionalTicketRouteFragment extends BaseTicketMachineFragment implements DialogCallback, ResultCallback, RestoreListener {
    /**
     * The stop chosen as departure, or null when none is picked. Its zone is copied into the
     * ticket's departure zone when it is picked, swapped or restored from preferences.
     */
    StopOrZone departureStop;

    StopOrZone destinationStop;
    /**
     * Route alternatives between the two stops, with a selected index. It is null until routes
     * load and is set back to null when the stops are swapped, which hides the via panel and
     * disables Next.
     */
    Routes routes;

    /**
     * Stops and routes taken from the last-used preferences in onCreateView. They are written to
     * and read back from instance state together with the live values.
     */
    StopOrZone departureStopSaved;
    StopOrZone destinationStopSaved;
    Routes routesSaved;

    /**
     * The ticket being assembled. Its departure, destination and via zones and its zone count
     * follow the selections above, and it is passed on in the intents built in handleMessage.
     */
    AdditionalTicket ticket;
    
    private RouteLoader routeLoader;
    private PriceLoader priceLoader;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both loaders share this fragment's LoaderManager, and onResume checks that manager for
        // loads that are already registered.
        priceLoader = new PriceLoader(getLoaderManager(), getActivity().getApplicationContext());
        routeLoader = new RouteLoader(getLoaderManager(), getActivity().getApplicationContext());

        // Each key is optional and is read only when present. A field missing from saved state
        // stays null here and can be filled from preferences in onCreateView.
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("pickedDepartureStop")) {
                departureStop = StopOrZone.fromBundle(savedInstanceState.getBundle("pickedDepartureStop"));
            }
            if (savedInstanceState.containsKey("pickedDestinationStop")) {
                destinationStop = StopOrZone.fromBundle(savedInstanceState.getBundle("pickedDestinationStop"));
            }
            if (savedInstanceState.containsKey("Routes")) {
                routes = new Routes(savedInstanceState.getBundle("Routes"));
            }
            if (savedInstanceState.containsKey("pickedDepartureStopSaved")) {
                departureStopSaved = StopOrZone.fromBundle(savedInstanceState.getBundle("pickedDepartureStopSaved"));
            }
            if (savedInstanceState.containsKey("pickedDestinationStopSaved")) {
                destinationStopSaved = StopOrZone.fromBundle(savedInstanceState.getBundle("pickedDestinationStopSaved"));
            }
            if (savedInstanceState.containsKey("routesSaved")) {
                routesSaved = new Routes(savedInstanceState.getBundle("routesSaved"));
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View myView = inflater.inflate(R.layout.ticket_machine_additional_ticket_route_fragment, container, false);

        // A recreate status in the intent seeds the stops and routes on first creation only; stops
        // and routes restored in onCreate from saved instance state are kept.
        Bundle bundle = getActivity().getIntent().getExtras();
        if (savedInstanceState == null && bundle != null && bundle.containsKey("RecreateTicketMachineStatus")) {
            RecreateStatus status = RecreateStatus.fromBundle(bundle.getBundle("RecreateTicketMachineStatus"));
            departureStop = status.getDeparture();
            destinationStop = status.getDestination();
            routes = status.getRoutes();
        }
        Bundle ticketBundle = null;
        // The ticket comes from saved state first, then from the intent, and otherwise a blank
        // ticket is made. Only the intent branch seeds stops from the ticket's zones, and only
        // where no stop is set yet.
        if (savedInstanceState != null && savedInstanceState.containsKey("AbstractTicket")) {
            ticketBundle = savedInstanceState.getBundle("AbstractTicket");
            ticket = new AdditionalTicket(ticketBundle);
        } else if (bundle != null && bundle.containsKey("AbstractTicket")) {
            ticketBundle = bundle.getBundle("AbstractTicket");
            ticket = new AdditionalTicket(ticketBundle);
            if (departureStop == null && ticket.getDepartureZone() != null) {
                departureStop = new SavedStopPoint(ticket.getDepartureZone());
            }
            if (destinationStop == null && ticket.getDestinationZone() != null) {
                destinationStop = new SavedStopPoint(ticket.getDestinationZone());
            }
        } else {
            ticket = new AdditionalTicket();
        }
        Context ctx = getActivity();

        // Restore the last used stops and route for additional tickets
        HashMap<String, Object> values = new HashMap<>();
        // Each entry is read only while the matching field is still null, so last-used values
        // never overwrite stops or routes from saved state or the intent.
        SharedPreferences preferences = ctx.getSharedPreferences("last_additional_preference", Context.MODE_MULTI_PROCESS);
        if (departureStop == null && preferences.contains("departure")) {
            StopOrZone savedDeparture = StopOrZone.fromBundle(PreferencesHelper.readBundle(preferences, "departure"));
            // A stored current location is restored as a fixed zone
            PreferencesHelper.put(values, "departure",
                    savedDeparture instanceof CurrentLocationStop ? new SavedStopPoint(savedDeparture.getZone()) : savedDeparture);
        }
        if (destinationStop == null && preferences.contains("destination")) {
            PreferencesHelper.put(values, "destination",
                    StopOrZone.fromBundle(PreferencesHelper.readBundle(preferences, "destination")));
        }
        if (routes == null && preferences.contains("routeAlternatives")) {
            PreferencesHelper.put(values, "routeAlternatives",
                    new Routes(PreferencesHelper.readBundle(preferences, "routeAlternatives")));
        }
        // The collected values are applied together. Each one becomes both the saved copy and the
        // live field and is copied into the ticket's zones. The via zone comes from the
        // alternative selected in the stored routes.
        if (!values.isEmpty()) {
            if (values.containsKey("departure")) {
            	departureStopSaved = (StopOrZone) values.get("departure");
                departureStop = departureStopSaved;
                ticket.setDepartureZone(departureStop.getZone());
            }
            if (values.containsKey("destination")) {
            	destinationStopSaved = (StopOrZone) values.get("destination");
                destinationStop = destinationStopSaved;
                ticket.setDestinationZone(destinationStop.getZone());
            }
            if (values.containsKey("routeAlternatives")) {
            	routesSaved = (Routes) values.get("routeAlternatives");
                routes = routesSaved;
                ticket.setViaZone(routes.getSelected().getViaZone());
            }
            // With both stops known, message 8 is posted so handleMessage loads routes. When that
            // load runs, its result replaces any stored route set.
            if (departureStop != null && destinationStop != null) {
                handler.sendEmptyMessage(8);
            }
        }
        updateStopViews(myView);

        // Request codes 20 and 21 tell the departure and destination results apart in
        // onActivityResult.
        myView.findViewById(R.id.travelFromPnlGrp).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                startActivityForResult(new Intent(getActivity(), DetectStopActivity.class), 20);
            }
        });
        myView.findViewById(R.id.travelToPnlGrp).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                startActivityForResult(new Intent(getActivity(), DetectStopActivity.class), 21);
            }
        });
        myView.findViewById(R.id.travelViaPnlGrp).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The route picker opens only after routes have been loaded.
                if (routes != null) {
                    DialogHelper.show(getFragmentManager(), "pickRouteDialog",
                            new PickRouteDialogListener(TicketMachineAdditionalTicketRouteFragment.this));
                }
            }
        });

        myView.findViewById(R.id.reverse_from_to_img).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                StopOrZone tmpstop = departureStop;
                departureStop = destinationStop;
                destinationStop = tmpstop;
                // The old routes belonged to the other direction, so they are dropped and loaded
                // again below once both stops are set.
                routes = null;

            	if (departureStop != null) {
                    ticket.setDepartureZone(departureStop.getZone());
                } else {
                    ticket.setDepartureZone(null);
                }
                if (destinationStop != null) {
                    ticket.setDestinationZone(destinationStop.getZone());
                } else {
                    ticket.setDestinationZone(null);
                }
                // The zone count belonged to the dropped routes, so it is cleared. updateZoneCount
                // below also writes 0, because routes is now null, and the label shows a dash.
                ticket.setZoneCount(0);
                
            	updateStopViews(getView());
                updateNextButton(getView());
                updateZoneCount(getView());
                // Example: swapping when only the departure A is set leaves the departure null and
                // the destination A, so no route load is posted.
                if (departureStop != null && destinationStop != null) {
                    handler.sendEmptyMessage(8);
                }
            }
        });

        myView.findViewById(R.id.nextBtn).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
                // Next only posts message 77. Prices load in handleMessage, and navigation happens
                // once they arrive as message 80.
                handler.sendEmptyMessage(77);
            }
        });

        updateNextButton(myView);
        updateZoneCount(myView);

        return myView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The ticket is always written; each stop and route is written only when non-null, which
        // matches the containsKey checks in onCreate and onCreateView.
        super.onSaveInstanceState(outState);
        outState.putBundle("AbstractTicket", ticket.toBundle());
        if (departureStop != null) {
            outState.putBundle("pickedDepartureStop", departureStop.toBundle());
        }
        if (destinationStop != null) {
            outState.putBundle("pickedDestinationStop", destinationStop.toBundle());
        }
        if (routes != null) {
            outState.putBundle("Routes", routes.toBundle());
        }
        if (departureStopSaved != null) {
            outState.putBundle("pickedDepartureStopSaved", departureStopSaved.toBundle());
        }
        if (destinationStopSaved != null) {
            outState.putBundle("pickedDestinationStopSaved", destinationStopSaved.toBundle());
        }
        if (routesSaved != null) {
            outState.putBundle("routesSaved", routesSaved.toBundle());
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Detection restarts in two cases: nothing has been auto-detected and no departure is set,
        // or the departure is a current location that reports itself stale. The departure is
        // cleared and the locating placeholder is shown only while the view exists.
        if ((StopValidator.getAutoDetectedZone() == null && departureStop == null) || (departureStop instanceof CurrentLocationStop && ((CurrentLocationStop) departureStop).isStale())) {
            if (getView() != null) {
                View fromLocationTxt = getView().findViewById(R.id.fromLocationTxt);
                if (fromLocationTxt != null) {
                    ((TextView) fromLocationTxt).setText(R.string.localizes_cap);
                    ((TextView) fromLocationTxt).setTextAppearance(getActivity(), R.style.Text_Medium_Italic_GrayMedium);
                    ((TextView) getView().findViewById(R.id.fromStopTxt)).setText("");
                }
                View fromImg = getView().findViewById(R.id.fromImg);
                if (fromImg != null) {
                    ((ImageView) fromImg).setImageResource(R.drawable.ic_location);
                    fromImg.setVisibility(View.VISIBLE);
                }
                departureStop = null;
            }
            StopValidator.startDetection(this);
        }
        // When a loader with id 14 or 50 is already registered with the manager, the route or
        // price load is issued again from this fragment.
        LoaderManager lm = getLoaderManager();
        if (lm.getLoader(14) != null) {
        	loadRoutes();
        }
        if (lm.getLoader(50) != null) {
        	loadPrices();
        }
    }

    /**
     * Rebuilds both stop panels and the via panel from departureStop, destinationStop and routes.
     * A null view is ignored. Each stop type maps to a label and a zone line: a
     * CurrentLocationStop departure gets the current-location label with its zone below in
     * italics, and an InvalidStop gets the invalid-stop label, no zone and the alert icon.
     */
    private void updateStopViews(View theView) {
        if (theView != null) {
            String depName = "";
            String depStopName = "";
            if (departureStop == null) {
                depName = "";
                depStopName = "";
            } else if (departureStop instanceof CurrentLocationStop) {
                depName = getString(R.string.current_location_cap);
                depStopName = departureStop.getZone();
            } else if (departureStop instanceof SavedStopPoint) {
                depName = "";
                depStopName = departureStop.getZone();
            } else if (departureStop instanceof NamedStop) {
                depName = ((NamedStop) departureStop).name;
                depStopName = departureStop.getZone();
            } else if (departureStop instanceof InvalidStop) {
                depName = getString(R.string.invalid_stop);
                depStopName = "";
            }

            String destName = "";
            String destStopName = "";
            if (destinationStop == null) {
                destName = "";
                destStopName = "";
            } else {
                if (destinationStop instanceof CurrentLocationStop) {
                    destStopName = destinationStop.getZone();
                    destName = "";
                } else if (destinationStop instanceof SavedStopPoint) {
                    destStopName = destinationStop.getZone();
                    destName = "";
                } else if (destinationStop instanceof NamedStop) {
                    destName = ((NamedStop) destinationStop).name;
                    destStopName = destinationStop.getZone();
                } else if (destinationStop instanceof InvalidStop) {
                    destName = getString(R.string.invalid_stop);
                    destStopName = "";
                }
            }

            ImageView imgDep = theView.findViewById(R.id.fromImg);
            // When StopValidator reports the departure as a detected location, the found-location
            // icon is shown. A still-blank label, as for a SavedStopPoint, is replaced with the
            // current-location label.
            if (StopValidator.isDetectedLocation(departureStop, true)) {
                imgDep.setVisibility(View.VISIBLE);
                imgDep.setImageResource(R.drawable.ic_device_access_location_found);
                if (depName.length() == 0) {
                    depName = getString(R.string.current_location_cap);
                }
            } else if (departureStop instanceof InvalidStop) {
                imgDep.setVisibility(View.VISIBLE);
                imgDep.setImageResource(R.drawable.ic_alert);
            } else {
                imgDep.setVisibility(View.INVISIBLE);
            }
            TextView depNameTxt = theView.findViewById(R.id.fromLocationTxt);
            TextView depStopNameTxt = theView.findViewById(R.id.fromStopTxt);
            if (departureStop != null) {
                depNameTxt.setText(depName);
                boolean isItalic = (departureStop instanceof CurrentLocationStop) || (departureStop instanceof InvalidStop);
                depNameTxt.setTextAppearance(getActivity(), isItalic ? R.style.Text_Medium_Italic_GrayMedium : R.style.Text_Medium_Regular_GrayDark);                    
                depStopNameTxt.setText(formatZones(depStopName, true));
            } else {
                depNameTxt.setText(R.string.select_stop);
                depNameTxt.setTextAppearance(getActivity(), R.style.Text_Medium_Italic_GrayMedium);
                depStopNameTxt.setText("");
            }
            // The content description adds the button hint to the zone text, so screen readers
            // announce the panel as a button.
            depStopNameTxt.setContentDescription(depStopNameTxt.getText() + " " + getString(R.string.contentDescription_button));

            TextView destNameTxt = theView.findViewById(R.id.toLocationTxt);
            TextView destStopNameTxt = theView.findViewById(R.id.toStopTxt);
            if (destinationStop != null) {
                destNameTxt.setText(destName);
                destStopNameTxt.setText(formatZones(destStopName, true));
            } else {
                destNameTxt.setText(R.string.select_stop);
                destStopNameTxt.setText("");
            }
            // Destination styling depends only on whether a valid stop is set. Unlike the
            // departure, a CurrentLocationStop destination is shown in the regular style.
            int titleStyle = (destinationStop != null && !(destinationStop instanceof InvalidStop)) ? R.style.Text_Medium_Regular_GrayDark : R.style.Text_Medium_Italic_GrayMedium;
			destNameTxt.setTextAppearance(getActivity(), titleStyle);
            destStopNameTxt.setContentDescription(destStopNameTxt.getText() + " " + getString(R.string.contentDescription_button));

            ImageView imgDest = theView.findViewById(R.id.toImg);
            if (destinationStop instanceof InvalidStop) {
                imgDest.setVisibility(View.VISIBLE);
                imgDest.setImageResource(R.drawable.ic_alert);
            } else {
                imgDest.setVisibility(View.INVISIBLE);
            }

            // If routes have alternatives but none is selected, the via panel is left as it was.
            // It is hidden only when routes are absent or have no alternatives.
            if (routes != null && routes.hasAlternatives()) {
                if (routes.getSelected() != null) {
                    RouteAlternative routeAlternative = routes.getSelected();
                    theView.findViewById(R.id.travelViaPnlGrp).setVisibility(View.VISIBLE);

                    String viaName = routeAlternative.getViaName();
                    TextView viaNameTxt = theView.findViewById(R.id.viaLocationTxt);
                    viaNameTxt.setText(viaName);                    
                    TextView viaZoneTxt = theView.findViewById(R.id.viaZonesTxt);
					viaZoneTxt.setText(formatZones(routeAlternative.getViaZone(), true));

                    viaZoneTxt.setContentDescription(viaZoneTxt.getText() + " " + getString(R.string.contentDescription_button));
                }
            } else {
                theView.findViewById(R.id.travelViaPnlGrp).setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 20:
                // For codes 20 and 21, any result other than RESULT_OK leaves the stop unchanged.
                if (resultCode == Activity.RESULT_OK) {
                    // The picked stop replaces the departure and its zone goes into the ticket.
                    // Routes are reloaded only if a destination already exists.
                    departureStop = stopFromIntent(data);
                    ticket.setDepartureZone(departureStop.getZone());
                    updateStopViews(getView());
                    updateNextButton(getView());
                    if (destinationStop != null) {
                        handler.sendEmptyMessage(8);
                    }
                }
                break;
            case 21:
                if (resultCode == Activity.RESULT_OK) {
                    destinationStop = stopFromIntent(data);
                    ticket.setDestinationZone(destinationStop.getZone());

                    updateStopViews(getView());
                    updateNextButton(getView());
                    if (departureStop != null) {
                        handler.sendEmptyMessage(8);
                    } else {
                        // With no departure yet, the last auto-detected zone, if there is one, is
                        // offered as the departure through setAutoDetectedZone.
                        setAutoDetectedZone(StopValidator.getAutoDetectedZone());
                    }
                }
                break;
            case 4001:
                if (resultCode == Activity.RESULT_OK) {
                    // Code 4001 carries the detected zone as a bundle extra. A failed or cancelled
                    // detection resets the departure panel when no departure is set.
                    setAutoDetectedZone(new CurrentLocationStop(data.getBundleExtra("AutoDetectedZone")));
                } else {
                    setAutoDetectedZone(null);
                }
                break;
            case 3018:
                // Only result code -2 opens the route ticket screen with the current stops and
                // routes; other results are ignored.
                if (resultCode == -2) {
                    startActivity(IntentFactory.createRouteTicketIntent(getActivity(), new StopSelection(departureStop, destinationStop, routes), ticket.product.getKind()));
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    protected final TicketMachineAdditionalTicketRoutePresenter createPresenter() {
        return new TicketMachineAdditionalTicketRoutePresenter(this);
    }

    @Override
    public final void handleMessage(Message message) {
        switch (message.what) {
            case 8:
                loadRoutes();
                break;
            case 77:
                loadPrices();
                break;
            case 80:
                {
                    // Message 80 is posted after prices load or when dialog 11 or 12 is declined.
                    // It picks the next screen in this order: product, existing items, payment.
                    StopSelection selection = new StopSelection(departureStop, destinationStop, routes);
                    // With a selected product, the codes are filtered against the selected item's
                    // code and the product is applied. A product kind whose count is exactly one
                    // opens the single-ticket screen; any other count opens the ticket list.
                    if (ticket.product != null && ticket.product.selection != null) {
                        long itemId = ticket.product.selection.getItemId();
                        TicketItem item = ticket.getItem(itemId);
                        String[] codes = TicketListUtils.filter(ticket.getCodes(), item.code);
                        ticket.applyProduct(getActivity(), ticket.product, codes, item.state);
                        if (ticket.product.getKind().getCount() == 1) {
                            startActivity(IntentFactory.createSingleTicketIntent(getActivity(), ticket, null, selection.toBundle()));
                            break;
                        }
                        startActivity(IntentFactory.createTicketListIntent(getActivity(), ticket, selection.toBundle()));
                        break;
                    }
                    // Without a product, existing items send the user to the associate screen. The
                    // selection goes under the same recreate-status key that onCreateView reads.
                    if (ticket.items != null && ticket.items.length > 0) {
                        Intent intent = new Intent(getActivity(), TicketMachineAdditionalTicketAssociateActivity.class);
                        intent.putExtra("AbstractTicket", ticket.toBundle());
                        intent.putExtra("RecreateTicketMachineStatus", selection.toBundle());
                        startActivity(intent);
                        break;
                    }
                    // Otherwise the ticket goes to payment with empty extras and no codes.
                    ticket.applyExtras(getActivity(), new TicketExtras());
                    ticket.setCodes(new String[0]);
                    startActivity(IntentFactory.createPaymentIntent(getActivity(), ticket, selection.toBundle()));
                    break;
                }
            default:
                super.handleMessage(message);
                break;
        }
    }
    
    @Override
    protected final void handleQueuedMessages(LinkedHashMap availableHandlers) {
        // Among the queued messages, a pending 8 finishes the host activity. Other keys are
        // ignored.
        for (Object handlerKey : availableHandlers.keySet()) {
            switch ((Integer) handlerKey) {
                case 8:
                    getActivity().finish();
                    break;
            }
        }
    }

    @Override
    public final int getFragmentId() {
        return R.id.ticketMachineAdditionalTicketRouteFragment;
    }

    @Override
    public final void onDialogMessage(int dialogId, Message params) {
    	
    }
        
    /**
     * With no departure and no usable detected zone, the departure panel goes back to the
     * select-stop prompt. Otherwise a detected zone fills only an empty departure and never
     * replaces a picked one. Routes load directly, not through message 8, once both stops exist,
     * and the panels are refreshed even when stop is null.
     */
    private void setAutoDetectedZone(CurrentLocationStop stop) {
        if (departureStop == null && (stop == null || stop.zone == null)) {
            if (getView() != null) {
                View theView = getView();
                theView.findViewById(R.id.fromImg).setVisibility(View.INVISIBLE);
                ((TextView) theView.findViewById(R.id.fromLocationTxt)).setText(R.string.select_stop);
                ((TextView) theView.findViewById(R.id.fromStopTxt)).setText("");
            }
        } else {
            if (stop != null && stop.zone != null) {
                if (departureStop == null) {
                    departureStop = stop;
                    ticket.setDepartureZone(stop.zone);
                }
                if (departureStop != null && destinationStop != null) {
                    loadRoutes();
                }
            }
            updateStopViews(getView());
        }
    }

    private void updateNextButton(View myView) {
        Button nextBtn = myView.findViewById(R.id.nextBtn);
        // Next needs both ticket zones, a selected route and more than one zone. For example, a
        // selected route of 1 zone keeps Next disabled, which matches the no-single-zone dialog
        // shown by loadRoutes and onRouteSelected.
        nextBtn.setEnabled(ticket.getDepartureZone() != null && ticket.getDestinationZone() != null && routes != null && routes.getSelected() != null && routes.getSelected().getZoneCount() > 1);
    }

    private void updateZoneCount(View myView) {
        // The count is 0 when there are no routes or no selection, and 0 is shown as a dash. The
        // value goes into the ticket as well as the label.
        int zones = routes == null || routes.getSelected() == null ? 0 : routes.getSelected().getZoneCount();
        ticket.setZoneCount(zones);
        ((TextView) myView.findViewById(R.id.numberOfZonesTxt)).setText(zones == 0 ? getString(R.string.dash) : String.valueOf(zones));
    }
    
    private void loadRoutes() {
        // If either stop is missing or invalid, no request is made and routes keep their previous
        // value.
        if (departureStop != null && destinationStop != null && !(departureStop instanceof InvalidStop) && !(destinationStop instanceof InvalidStop)) {
        	routeLoader.loadRoutes(departureStop, destinationStop, true, new RouteLoader.Callback() {
				@Override
				public void onLoaded(Routes r) {
					// A result that arrives after the fragment has left its activity is dropped.
					if (getActivity() != null) {
						routes = r;
            			// A fresh load always selects the first alternative, which discards any
            			// earlier choice.
            			routes.selectedIndex = 0;
			            updateStopViews(getView());
			        	updateNextButton(getView());
			            updateZoneCount(getView());
			            RouteAlternative routeAlternative = routes.getSelected();
			            ticket.setViaZone(routeAlternative.getViaZone());

			            // Dialog 20 shows the no-single-zone message for a one-zone route. Next
			            // stays disabled until the stops or route change.
			            if (routeAlternative.getZoneCount() == 1) {
			                DialogBuilder t = new DialogBuilder().setTitle(getString(R.string.dialog_info_title)).setMessage(getString(R.string.dialog_additionalTicket_noSingleZone));
			                t.buttonText = getString(R.string.close);
			                showDialog(20, t, false, null);
			            }            
					}
				}
			});
        }
    }
    
    @Override
    public final void onRouteSelected(int newRouteIndex) {
		// This dereferences routes directly, so it relies on routes having loaded. The steps are
		// the same as in the loadRoutes callback, applied to the new index.
		routes.selectedIndex = newRouteIndex;
        updateStopViews(getView());
    	updateNextButton(getView());
    	updateZoneCount(getView());
        RouteAlternative routeAlternative = routes.getSelected();
        ticket.setViaZone(routeAlternative.getViaZone());
        
        if (routeAlternative.getZoneCount() == 1) {
            DialogBuilder t = new DialogBuilder().setTitle(getString(R.string.dialog_info_title)).setMessage(getString(R.string.dialog_additionalTicket_noSingleZone));
            t.buttonText = getString(R.string.close);
            showDialog(20, t, false, null);
        }
    }
    
    final void loadPrices() {
        if (departureStop != null && destinationStop != null) {
        	RouteAlternative routeAlternative;
        	SavedStopPoint stopPoint = null;
        	// The via zone is passed as a SavedStopPoint only when routes exist and the selected
        	// alternative has a via zone. Otherwise prices load with a null via.
        	if (routes != null && (routeAlternative = routes.getSelected()).getViaZone() != null) {
        		stopPoint = new SavedStopPoint(routeAlternative.getViaZone());
        	}
        	priceLoader.loadPrices(departureStop, destinationStop, stopPoint, new PriceLoader.Callback() {
				@Override
				public void onLoaded() {
					// Loaded prices trigger message 80, so navigation runs on the handler.
					handler.sendEmptyMessage(80);
				}
			});
        }
    }

	@Override
	public final void onDialogNegativeButton(int dialogId) {
		// Declining dialog 11 or 12 goes straight to navigation with the ticket as it is.
		switch (dialogId) {
		case 11:
		case 12:
			handler.sendEmptyMessage(80);
			break;
		}
	}

	@Override
	public final void onDialogPositiveButton(int dialogId) {
		switch (dialogId) {
		case 11:
			// Dialog 11 completes the first item whose state is 0. Its id is the only one in a
			// TICKET_COMPLETE list request.
			TicketItem item = null;
			for (TicketItem currentItem : ticket.items) {
				if (currentItem.state == 0) {
					item = currentItem;
					break;
				}
			}
			// The message is obtained before the load starts, and the callback sends it once the
			// list has loaded.
			final Message msg = MessageUtils.obtain(80);
			ListConfig config = new ListConfig(ListMode.TICKET_COMPLETE);
			config.ids = new long[] { item.id };
			priceLoader.loadList(config, true, new PriceLoader.Callback() {
						@Override
						public void onLoaded() {
							handler.sendMessage(msg);
						}
					});
			break;
		case 12:
			// Accepting dialog 12 returns to the main screen's default section.
			startActivity(IntentFactory.createMainIntent(getActivity(), MainActivity.DEFAULT_SECTION, false, null));
			break;
		}
		
	}
}
