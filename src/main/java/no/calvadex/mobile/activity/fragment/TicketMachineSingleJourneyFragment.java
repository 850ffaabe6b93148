/*
 * Drives a single-journey ticket screen where the user either picks a zone count directly or picks
 * a departure and destination stop, sets adult and child counts, then continues to confirmation
 * with the ticket and its prices. The stops, routes, ticket, prices and manually picked zone count
 * live in fields. onCreate restores them from saved state, onCreateView overrides them from the
 * launching intent, and onSaveInstanceState writes them back. Which mode is active is not stored
 * in a field: it is read from whether the from/to layout is visible. Picked stops arrive in
 * onActivityResult, route loads are queued as handler messages that handleMessage turns into
 * calls, and each change re-runs the update methods that set texts, icons and button enabling.
 */
package no.calvadex.mobile.activity.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;

import no.calvadex.mobile.R;
import no.calvadex.mobile.activity.ConfirmTicketActivity;
import no.calvadex.mobile.activity.TicketStopPickerActivity;
import no.calvadex.mobile.data.prefs.FamilyDiscount;
import no.calvadex.mobile.data.prefs.JourneyModeStore;
import no.calvadex.mobile.dialog.MessageDialogBuilder;
import no.calvadex.mobile.dialog.fragment.MessageDialogFragment;
import no.calvadex.mobile.loader.PriceLoader;
import no.calvadex.mobile.loader.RouteLoader;
import no.calvadex.mobile.model.DateHelper;
import no.calvadex.mobile.model.ExtendedRecreateStatus;
import no.calvadex.mobile.model.Pricelist;
import no.calvadex.mobile.model.RecreateStatus;
import no.calvadex.mobile.model.Route;
import no.calvadex.mobile.model.Routes;
import no.calvadex.mobile.model.SingleJourneyPrices;
import no.calvadex.mobile.model.SingleJourneyTicket;
import no.calvadex.mobile.model.TicketCounts;
import no.calvadex.mobile.model.zone.Zone;
import no.calvadex.mobile.model.ZoneRoute;
import no.calvadex.mobile.model.stop.CurrentLocationStop;
import no.calvadex.mobile.model.stop.InvalidStop;
import no.calvadex.mobile.model.stop.NamedStop;
import no.calvadex.mobile.model.stop.SavedStopPoint;
import no.calvadex.mobile.model.stop.StopOrZone;
import no.calvadex.mobile.util.Analytics;
import no.calvadex.mobile.util.DialogHelper;
import no.calvadex.mobile.util.PriceFormatter;
import no.calvadex.mobile.util.TabStyler;

public class TicketMachineSingleJourneyFragment extends BaseTicketMachineFragment
	implements no.calvadex.mobile.util.MessageReceiver, no.calvadex.mobile.util.TicketMachineCallbacks {
	/**
	 * Either stop may stay null until the user picks one or location detection supplies one; most
	 * update methods branch on null and on the concrete StopOrZone subtype.
	 */
	StopOrZone departureStop;
    StopOrZone destinationStop;
    SingleJourneyTicket ticket;
    /**
     * Routes between the two stops, replaced on each successful route load and set to null when a
     * stop is picked in zones mode; getZoneCount and the via panel read the current route from it.
     */
    Routes routes;
    /**
     * Stays null until prices are restored or loaded; the next button stays disabled while it is
     * null, which is why the next button's listener can call toBundle on it without a check.
     */
    SingleJourneyPrices ticketPrices;
    /**
     * The zone count the user picked with the plus and minus buttons, used in zones mode; the
     * ticket's own zone count is the active value and in from/to mode it comes from the route
     * instead. It is saved under pickedNumberOfZones.
     */
    int numberOfZones = 1;	
	private PriceLoader priceLoader;
	private TextView priceText, totalAmountText;	
	private TextView zonesText, zonesLabel, validAllZonesLabel;
    private RouteLoader routeLoader;

    /**
     * Nothing happens until a route load has stored routes; the dialog reports the chosen option
     * back through onRouteOptionChanged.
     */
    private void showPickRouteDialog() {
        if (routes != null) {
            DialogHelper.show(getFragmentManager(), "pickRouteDialog", new PickRouteDialogCallback(this));
        }
    }

    /**
     * Shows the family discount notice when only adults are selected on a weekend or a public holiday.
     */
    private void showFamilyDiscountDialog() {
        TicketCounts ticketCounts = ticket.getTicketCounts();
        // The notice needs at least one adult, no children, and a reminder the user has not
        // turned off.
        if (ticketCounts.getCount(TicketCounts.ADULTS) != 0 && ticketCounts.getCount(TicketCounts.CHILDREN) == 0
                && !FamilyDiscount.isReminderDisabled(getActivity())) {
            // On Saturday or Sunday the holiday lookup below is skipped and the notice is shown
            // directly; on other days it is shown only if today matches one of the listed dates.
            int dayOfWeek = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
            if (!(dayOfWeek == Calendar.SATURDAY || dayOfWeek == Calendar.SUNDAY)) {
                Calendar today = Calendar.getInstance();
                int year = today.get(Calendar.YEAR);
                List<Date> holidays = new ArrayList<Date>();
                holidays.add(DateHelper.createDate(1, 0, year));
                holidays.add(DateHelper.createDate(1, 4, year));
                holidays.add(DateHelper.createDate(17, 4, year));
                holidays.add(DateHelper.createDate(25, 11, year));
                holidays.add(DateHelper.createDate(26, 11, year));

                // Easter Sunday by the Gregorian computus
                int cycleYear = year % 19;
                int century = year / 100;
                int yearOfCentury = year % 100;
                int centuryQuarter = century / 4;
                int centuryRest = century % 4;
                int moon = (century + cycleYear * 19 - centuryQuarter - (century - (century + 8) / 25 + 1) / 3 + 15) % 30;
                int weekday = (yearOfCentury / 4 * 2 + (centuryRest * 2 + 32) - moon - yearOfCentury % 4) % 7;
                int correction = (cycleYear + moon * 11 + weekday * 22) / 451;
                int easterMonth = (moon + weekday - correction * 7 + 114) / 31;
                Calendar easter = DateHelper.createCalendar((moon + weekday - correction * 7 + 114) % 31 + 1,
                        easterMonth - 1, year);
                // Movable dates are built as day offsets from the Easter date, so all of them
                // follow from the single computus result above.
                holidays.add(DateHelper.addDays(easter, -7));
                holidays.add(DateHelper.addDays(easter, -3));
                holidays.add(DateHelper.addDays(easter, -2));
                holidays.add(easter.getTime());
                holidays.add(DateHelper.addDays(easter, 1));
                holidays.add(DateHelper.addDays(easter, 39));
                holidays.add(DateHelper.addDays(easter, 49));
                holidays.add(DateHelper.addDays(easter, 50));
                Collections.sort(holidays);

                Calendar holiday = Calendar.getInstance();
                // Only the day of the year is compared, which is enough because every date in the
                // list was built for the current year.
                int dayOfYear = today.get(Calendar.DAY_OF_YEAR);
                boolean isHoliday = false;
                for (Date date : holidays) {
                    holiday.setTime(date);
                    if (dayOfYear == holiday.get(Calendar.DAY_OF_YEAR)) {
                        isHoliday = true;
                        break;
                    }
                }
                if (!isHoliday) {
                    return;
                }
            }
            MessageDialogBuilder builder = new MessageDialogBuilder()
                    .setTitle(getString(R.string.dialog_family_discount_title))
                    .setMessage(getString(R.string.dialog_family_discount_message));
            builder.closeButtonText = getString(R.string.close);
            // The result comes back to onActivityResult under request code 3022, where a checked
            // box turns the reminder off.
            MessageDialogFragment.newInstance(builder).showForResult(this, 3022);
        }
    }

    @Override
    public void onCreate(Bundle inState) {
        super.onCreate(inState);
        
        Analytics.trackScreen(getActivity(), "ticketDetails");
        
        // Both loaders get the application context rather than the activity and share this
        // fragment's loader manager.
        this.priceLoader = new PriceLoader(getLoaderManager(), getActivity().
        		getApplicationContext());
        this.routeLoader = new RouteLoader(getLoaderManager(), getActivity().
        		getApplicationContext());
        // Prices are not read here; loadPrices reads them from the saved state in onCreateView,
        // and they are loaded again if that fails.
        this.ticketPrices = null;
        
        // Values restored here can still be replaced in onCreateView when the launching intent
        // carries a recreate status or a ticket.
        if (inState != null) {
            if (inState.containsKey("pickedDepartureStop")) {
                departureStop = StopOrZone.fromBundle(inState.getBundle("pickedDepartureStop"));
            }
            if (inState.containsKey("pickedDestinationStop")) {
                destinationStop = StopOrZone.fromBundle(inState.getBundle("pickedDestinationStop"));
            }
            if (inState.containsKey("Routes")) {
                this.routes = new Routes(inState.getBundle("Routes"));
            }
            if (inState.containsKey("pickedNumberOfZones")) {
            	numberOfZones = inState.getInt("pickedNumberOfZones");
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        boolean showFromTo = false;
        ViewGroup rootView = (ViewGroup)inflater.inflate(R.layout.ticket_machine_single_journey_fragment, container, false);
        // The stored mode is only the default; a recreate status in the intent replaces it, and a
        // ticket passed in the intent with no known stop forces zones mode.
        boolean isFromToVisible = JourneyModeStore.isFromToSelected(getActivity());

        this.priceText = rootView.findViewById(R.id.ticketPriceTxt);
        this.totalAmountText = rootView.findViewById(R.id.totalAmountTxt);
        this.zonesText = rootView.findViewById(R.id.numberOfZonesTxt);
        this.zonesLabel = rootView.findViewById(R.id.numberOfZonesLbl);
        this.validAllZonesLabel = rootView.findViewById(R.id.validAllZonesLbl);
        
        Bundle extras = getActivity().getIntent().getExtras();
		if (extras != null && extras.containsKey("RecreateTicketMachineStatus")) {
			RecreateStatus status = RecreateStatus.fromBundle(
                    extras.getBundle("RecreateTicketMachineStatus"));
			departureStop = status.getDepartureStop();
            destinationStop = status.getDestinationStop();
			routes = status.getRoutes();
			// A plain RecreateStatus carries no mode, so from/to is assumed.
			isFromToVisible = status instanceof ExtendedRecreateStatus ? ((ExtendedRecreateStatus)
                    status).isFromToSelected() : true;
		}
		if (extras != null && extras.containsKey("AbstractTicket")) {
			ticket = new SingleJourneyTicket(extras.getBundle("AbstractTicket"));
            // A ticket from the intent sets the manual zone count too, replacing any value
            // restored in onCreate.
            numberOfZones = ticket.getNumberOfZones();

            if (departureStop != null || destinationStop != null) {
                showFromTo = isFromToVisible;
            }
		} else {
            // Without an intent ticket, the ticket saved by onSaveInstanceState is used, and the
            // zone count stays as restored in onCreate.
            if (savedInstanceState != null && savedInstanceState.
            		containsKey("AbstractTicket")) {
            	ticket = new SingleJourneyTicket(savedInstanceState.getBundle("AbstractTicket"));
            }
            showFromTo = isFromToVisible;
        }

        // With no ticket from either source, a default ticket is created and takes the departure
        // stop id if a stop is already known.
        if (ticket == null) {
        	ticket = SingleJourneyTicket.createDefault();

			if (departureStop != null) {
				ticket.departureStopId = departureStop.getId();
			}
        }
        // When only an id is known, for example from a ticket restored from a bundle, the stop is
        // wrapped as a SavedStopPoint so the rows can show its zone.
        if (departureStop == null && ticket.departureStopId != null) {
        	departureStop = new SavedStopPoint(ticket.departureStopId);
        }
        
        TicketCounts ticketCounts = ticket.getTicketCounts();
        
        ((TextView)rootView.findViewById(R.id.zonesCounterTextView)).
        	setText(String.valueOf(numberOfZones));
        ((TextView)rootView.findViewById(R.id.adultsCounterTxt))
        	.setText(String.valueOf(ticketCounts.getCount(TicketCounts.ADULTS)));
        ((TextView)rootView.findViewById(R.id.childrenCounterTxt))
        	.setText(String.valueOf(ticketCounts.getCount(TicketCounts.CHILDREN)));
        
        // Sets the mode before the zone text and prices, since updateJourneyMode may change the
        // ticket's zone count that both of them read.
        updateJourneyMode(showFromTo, rootView);
        updateFromZone(rootView);
        updateZonesText();

        // Passing the saved state lets loadPrices reuse prices saved before recreation instead of
        // starting a load.
        loadPrices(savedInstanceState, rootView);

        rootView.findViewById(R.id.travelZonesTabTxt).setOnClickListener(new View.OnClickListener() {
            /** {@inheritDoc} */
        	@Override
            public void onClick(View view) {
        		updateJourneyMode(false, getView());
            }
        });

        rootView.findViewById(R.id.travelFromToTabTxt).setOnClickListener(new View.OnClickListener() {
            /** {@inheritDoc} */
            @Override
            public void onClick(View view) {
        		updateJourneyMode(true, getView());
            }
        });

        // This panel and the zone panel below launch the same picker with request code 2005, both
        // excluding the destination so the same stop cannot be picked twice.
        rootView.findViewById(R.id.travelFromPnlGrp).setOnClickListener(new View.OnClickListener() {
            /** {@inheritDoc} */
            @Override
            public void onClick(View v) {
            	Intent intent = new Intent(getActivity(), TicketStopPickerActivity.class);

            	final StopOrZone excludedStop = destinationStop;
            	if (excludedStop != null) {
            		intent.putExtra(TicketStopPickerActivity.EXCLUDED_STOP, 
            				excludedStop.getId());
            	}
            	
                intent.putExtra(TicketStopPickerActivity.HEADER_TEXT, 
                		getString(R.string.from_caps));
                startActivityForResult(intent, 2005);
            }
        });

        rootView.findViewById(R.id.travelFromZonePnlGrp).setOnClickListener(new View.OnClickListener() {
            /** {@inheritDoc} */
            @Override
            public void onClick(View v) {
            	Intent intent = new Intent(getActivity(), TicketStopPickerActivity.class);

            	final StopOrZone excludedStop = destinationStop;
            	if (excludedStop != null) {
            		intent.putExtra(TicketStopPickerActivity.EXCLUDED_STOP, 
            				excludedStop.getId());
            	}
            	
                intent.putExtra(TicketStopPickerActivity.HEADER_TEXT, 
                		getString(R.string.from_caps));
                startActivityForResult(intent, 2005);
            }
        });
        
        // Request code 2006 marks a destination pick in onActivityResult; the departure stop is
        // excluded from the list.
        rootView.findViewById(R.id.travelToPnlGrp).setOnClickListener(new View.OnClickListener() {
            /** {@inheritDoc} */
            @Override
            public void onClick(View v) {
            	Intent intent = new Intent(getActivity(), TicketStopPickerActivity.class);

            	final StopOrZone excludedStop = departureStop;
            	if (excludedStop != null) {
            		intent.putExtra(TicketStopPickerActivity.EXCLUDED_STOP, 
            				excludedStop.getId());
            	}

                intent.putExtra(TicketStopPickerActivity.HEADER_TEXT, 
                		getString(R.string.to_caps));
                startActivityForResult(intent, 2006);                
            }
        });

        rootView.findViewById(R.id.travelViaPnlGrp).setOnClickListener(new View.OnClickListener() {
            /** {@inheritDoc} */
            @Override
            public void onClick(View v) {
                showPickRouteDialog();
            }
        });

        rootView.findViewById(R.id.decreaseZonesBtn).setOnClickListener(new View.OnClickListener() {
            /** {@inheritDoc} */
            @Override
            public void onClick(View view) {
            	// The field is decremented first and the new value is copied to the ticket;
            	// updateZoneButtons disables this button at 1 and the increase button at 5, which
            	// keeps the count within 1 to 5.
            	ticket.setNumberOfZones(--numberOfZones);
            	updateZoneButtons(getView());
            	// In from/to mode refreshPrices only recomputes from prices already loaded; a new
            	// load starts only when ticketPrices is null.
            	refreshPrices();
            	refreshZones();
            	updateNextButton(getView());
            }
        });
        rootView.findViewById(R.id.increaseZonesBtn).setOnClickListener(new View.OnClickListener() {
            /** {@inheritDoc} */
            @Override
            public void onClick(View view) {
            	ticket.setNumberOfZones(++numberOfZones);
            	updateZoneButtons(getView());
            	refreshPrices();
            	refreshZones();
            	updateNextButton(getView());
            }
        });

        rootView.findViewById(R.id.decreaseAdultsBtn).setOnClickListener(new View.OnClickListener() {
            /** {@inheritDoc} */
            @Override
            public void onClick(View view) {
            	// The count is not checked here; updateAdultButtons keeps it within 0 to 25 by
            	// disabling the buttons at the limits.
            	ticket.getTicketCounts().setCount(TicketCounts.ADULTS, 
            			ticket.getTicketCounts().getCount(TicketCounts.ADULTS) - 
            			1);
            	showPrice();
            	updateNextButton(getView());
            	updateAdultButtons(getView());
        		LinearLayout buyLinearLayout = getView().findViewById(R.id.buyButtonLayout);
        		buyLinearLayout.requestLayout();
            }
        });
        rootView.findViewById(R.id.increaseAdultsBtn).setOnClickListener(new View.OnClickListener() {
            /** {@inheritDoc} */
            @Override
            public void onClick(View view) {
            	ticket.getTicketCounts().setCount(TicketCounts.ADULTS, 
            			ticket.getTicketCounts().getCount(TicketCounts.ADULTS) + 
            			1);
            	showPrice();
            	updateNextButton(getView());
            	updateAdultButtons(getView());
        		LinearLayout buyLinearLayout = getView().findViewById(R.id.buyButtonLayout);
        		buyLinearLayout.requestLayout();
        		// Only an increase in adults can bring up the family discount notice; changing the
        		// child count never does.
        		showFamilyDiscountDialog();
            }
        });

        rootView.findViewById(R.id.decreaseChildrenBtn).setOnClickListener(new View.OnClickListener() {
            /** {@inheritDoc} */
            @Override
            public void onClick(View view) {
            	ticket.getTicketCounts().setCount(TicketCounts.CHILDREN, 
            			ticket.getTicketCounts().getCount(TicketCounts.CHILDREN) - 
            			1);
            	showPrice();
            	updateNextButton(getView());
            	updateChildButtons(getView());
            }
        });
        rootView.findViewById(R.id.increaseChildrenBtn).setOnClickListener(new View.OnClickListener() {
            /** {@inheritDoc} */
            @Override
            public void onClick(View view) {
            	ticket.getTicketCounts().setCount(TicketCounts.CHILDREN, 
            			ticket.getTicketCounts().getCount(TicketCounts.CHILDREN) + 
            			1);
            	showPrice();
            	updateNextButton(getView());
            	updateChildButtons(getView());
            }
        });

        rootView.findViewById(R.id.nextBtn).setOnClickListener(new View.OnClickListener() {
            /** {@inheritDoc} */
            @Override
            public void onClick(View view) {
            	// The next button is enabled only once ticketPrices is set, so it is not null
            	// here; the stops are added only when known.
            	Intent confirmIntent = new Intent(getActivity(), ConfirmTicketActivity.class);
    			confirmIntent.putExtra("AbstractTicket", ticket.toBundle());
    			confirmIntent.putExtra("AbstractTicketPrices", ticketPrices.toBundle());

    			if (departureStop != null) {
    			    confirmIntent.putExtra("DepartureStop", departureStop.toBundle());
                }
                if (destinationStop != null) {
                    confirmIntent.putExtra("DestinationStop", destinationStop.toBundle());
                }

    			startActivity(confirmIntent);
            }
        });
        
        // These calls set the initial enabling and counter texts from the restored or default
        // ticket, since no listener has run yet.
        updateNextButton(rootView);
        updateZoneButtons(rootView);
        updateZoneSections(rootView);
        updateAdultButtons(rootView);
        updateChildButtons(rootView);
        
        return rootView;
    }

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// The ticket is written unconditionally because onCreateView always leaves it non-null;
		// the keys match the ones read in onCreate, onCreateView and loadPrices.
		outState.putBundle("AbstractTicket", ticket.toBundle());
		outState.putInt("pickedNumberOfZones", numberOfZones);

		if (departureStop != null) {
			outState.putBundle("pickedDepartureStop", departureStop.toBundle());
		}
		if (destinationStop != null) {
			outState.putBundle("pickedDestinationStop", destinationStop.
					toBundle());
		}
		if (routes != null) {
			outState.putBundle("Routes", routes.toBundle());
		}
        if (ticketPrices != null) {
			outState.putBundle("AbstractTicketPrices", ticketPrices.toBundle());
		}
	}
	
    @Override
    public void onResume()
    {
        super.onResume();


        // Runs when there is neither a known location nor a departure stop, or when the departure
        // is a current-location stop still locating; in both cases the departure is cleared and a
        // locating placeholder is shown.
        if ((StopValidator.getCurrentLocation() == null && departureStop == null) || (departureStop instanceof CurrentLocationStop && ((CurrentLocationStop)departureStop).isLocating()))
        {
            departureStop = null;

            View parentView = getView();
            if (parentView != null)
            {
                TextView fromLocationTextView = parentView.findViewById(R.id.fromLocationTxt);
                fromLocationTextView.setText(R.string.localizes_cap);
                // Both the stop row and the zone row get the same placeholder because only one of
                // them is visible, depending on the mode.
                fromLocationTextView.setTextAppearance(getActivity(), R.style.Text_Medium_Italic_GrayMedium);
                ((TextView)parentView.findViewById(R.id.fromStopTxt)).setText("");

                ImageView fromImageView = parentView.findViewById(R.id.fromImg);
                fromImageView.setImageResource(R.drawable.ic_location);
                fromImageView.setVisibility(View.VISIBLE);

                TextView fromZoneTextView = parentView.findViewById(R.id.fromZoneTxt);
                fromZoneTextView.setText(R.string.localizes_cap);
                fromZoneTextView.setTextAppearance(getActivity(), R.style.Text_Medium_Italic_GrayMedium);
                ((TextView)parentView.findViewById(R.id.fromZoneDetailTxt)).setText("");

                ImageView fromZoneImageView = parentView.findViewById(R.id.fromCurrentLocationZoneImg);
                fromZoneImageView.setImageResource(R.drawable.ic_location);
                fromZoneImageView.setVisibility(View.VISIBLE);

                // The destination row is blanked only when no destination has been picked, so a
                // chosen destination stays visible while locating.
                if (destinationStop == null)
                    ((TextView)parentView.findViewById(R.id.toLocationTxt)).setText("");
            }

            StopValidator.startDetection(this);
        }

        // Routes are loaded again only when a loader with id 14 already exists; loadRoutes itself
        // still returns early unless from/to mode is visible and both stops have non-empty ids.
        if (getLoaderManager().getLoader(14) != null) {
        	loadRoutes();
        }
    }
    
    @Override
    public void onDestroyView() {
    	super.onDestroyView();
    	
    	// Stores the current mode so the next onCreateView starts in it, reading it from the
    	// layout visibility because no field holds it.
    	JourneyModeStore.setFromToSelected(getActivity(), isFromToVisible( getView()));
    }

    /**
     * Switches between the direct-zones and from/to modes by toggling the panels and tab styles;
     * when the mode really changes, it also swaps the ticket's zone count.
     */
    private void updateJourneyMode(boolean enableFromTo, View rootView) {
        if (enableFromTo != isFromToVisible(rootView)) {
        	if (enableFromTo) {
        		// Entering from/to mode takes the zone count from the current route, which is 0
        		// without a zone route; leaving it restores the manual count kept in
        		// numberOfZones.
        		ticket.setNumberOfZones(getZoneCount());
        	} else {
        		ticket.setNumberOfZones(numberOfZones);
        	}
        	updateZonesText();
        	updateZoneButtons(rootView);
            // With null state loadPrices starts a load only if no prices are held yet; otherwise
            // it recomputes the displayed price from the ticket.
            loadPrices(null, rootView);
            updateNextButton(rootView);

            if (routes != null && routes.getCurrentRoute() instanceof
                    ZoneRoute) {
                ((TextView) rootView.findViewById(R.id.viaLocationTxt)).
                    setText(((ZoneRoute)routes.getCurrentRoute()).getViaName());
                ((TextView) rootView.findViewById(R.id.viaZonesTxt)).
                    setText(getZoneName(routes.getCurrentRoute().getZoneName(), true));
            }
        }

        rootView.findViewById(R.id.fromToLayout).setVisibility(enableFromTo ? View.VISIBLE : View.GONE);
        rootView.findViewById(R.id.travelZonesPnlGrp).setVisibility(enableFromTo ? View.GONE : View.VISIBLE);
        // The via panel appears only in from/to mode and only when the loaded routes report a via
        // option.
        rootView.findViewById(R.id.travelViaPnlGrp).setVisibility(enableFromTo && routes != null && routes.hasVia() ? View.VISIBLE : View.GONE);
        rootView.findViewById(R.id.travelZoneCountPnlGrp).setVisibility(enableFromTo ? View.VISIBLE : View.GONE);

        rootView.findViewById(R.id.numberOfZonesPlaceholder).setVisibility(enableFromTo ? View.GONE : View.VISIBLE);

        TabStyler.setSelected(enableFromTo, rootView.findViewById(R.id.travelFromToTabTxt));
        TabStyler.setSelected(!enableFromTo, rootView.findViewById(R.id.travelZonesTabTxt));

        // Without a zone route, message 8 is posted and handleMessage turns it into loadRoutes,
        // which returns early unless from/to mode is shown and both stops have ids.
        if (routes == null || !(routes.getCurrentRoute() instanceof
        		ZoneRoute)) {
        	handler.sendEmptyMessage(8);
        }        
    }
    
    /**
     * The visibility of the from/to layout is the only record of the active mode, so every other
     * method asks this method rather than a field.
     */
    public static boolean isFromToVisible(View rootView) {
    	return rootView.findViewById(R.id.fromToLayout).getVisibility() ==
    			View.VISIBLE;
    }


    final void refreshPrices() {
    	loadPrices(null, getView());
    }
    
    /**
     * Shows prices already held or restored from the bundle, or else shows an updating notice and
     * starts an asynchronous load.
     */
    private void loadPrices(Bundle inState, final View view) {
    	if (inState != null && inState.containsKey("AbstractTicketPrices")) {
            // A bundle that cannot be parsed is ignored, leaving ticketPrices null so a fresh load
            // is started below.
            try {
            	ticketPrices = new SingleJourneyPrices(inState.
        				getBundle("AbstractTicketPrices"));
            }
            catch (Exception e) {
            }
    	}
        if (ticketPrices != null) {
        	showPrice();
        }
        else {
		    totalAmountText.setText(R.string.updating_price);
		    this.priceText.setVisibility(View.GONE);
		    
			this.priceLoader.load(new PriceLoader.PriceCallback() {
		        /** {@inheritDoc} */
				@Override
		        public void onPricesLoaded(final Pricelist priceList, 
		        		final StopOrZone departureStop, 
		                final Zone zone) {
		            // The callback's stop and zone parameters are not used; on success the price
		            // text and next button are refreshed against the view captured when the load
		            // began.
		            if (priceList != null) {
		            	ticketPrices = new SingleJourneyPrices(priceList);
		        		showPrice();
		        		updateNextButton(view);
		            }
		            else {
		                final AlertDialog.Builder builder =
		                		new AlertDialog.Builder(getActivity());
		                builder.setMessage(R.string.update_estimate_fail);
		                builder.setPositiveButton(R.string.ok_cap, null);
		                builder.show();
		            }

		            // Runs on success and failure, since the button may have changed state or text
		            // width.
		            view.findViewById(R.id.nextBtn).requestLayout();
		        }
		    });
		}
    }
    
    final void showPrice() {
        if (ticketPrices != null) {
            // The total is computed from the ticket's current counts and zones each time, which is
            // why count changes only call this method and start no new load.
            final double price = ticketPrices.getPrice(ticket);
	    	this.priceText.setVisibility(View.VISIBLE);
            this.totalAmountText.setVisibility(View.VISIBLE);
            // A zero total shows a dash in both the text and the content description instead of a
            // formatted amount.
            if (price == 0.0) {
                this.priceText.setText(getString(R.string.dash));
                this.priceText.setContentDescription(getString(R.string.dash));
            } else {
                this.priceText.setText(PriceFormatter.format(price, getActivity()));
                this.priceText.setContentDescription(PriceFormatter.describe(price, getActivity()));
            }
            
		    this.totalAmountText.setText(R.string.total_amount);
		}
    }

    /**
     * Returns the zone count of the current route, or 0 when a stop or the routes are missing or
     * the current route is not a ZoneRoute; a 0 here keeps the next button disabled and shows a
     * dash in the zone text.
     */
    final int getZoneCount() {
        if (departureStop != null && destinationStop != null && routes != 
        		null) {
            Route currentRoute = routes.getCurrentRoute();
            
            if (currentRoute instanceof ZoneRoute) {
                return ((ZoneRoute)currentRoute).getZoneCount();
            } else {
                return 0;
            }
        } else {
            return 0;
        }
        
    }

    private void loadRoutes() {
    	// Loading needs from/to mode and both stops with non-empty ids; otherwise the method
    	// returns without touching the routes.
    	boolean enableLoading = isFromToVisible(getView()) && departureStop != 
    			null && departureStop.getId() != null && 
    			departureStop.getId().length() != 0 && destinationStop != null && 
    			destinationStop.getId() != null && destinationStop.getId().length() != 
    			0;
    	
    	if (!enableLoading) {
    		return;
    	}
    	
    	// The callback's parameters shadow the departureStop, destinationStop and routes fields,
    	// so the store below names the outer instance explicitly.
    	this.routeLoader.load(departureStop, destinationStop, false, new RouteLoader.RoutesCallback() {
            /** {@inheritDoc} */
    		@Override
            public void onRoutesLoaded(final StopOrZone 
            		departureStop, final StopOrZone 
            		destinationStop, final boolean showNearestStopsOnError, 
            		final Routes routes) {
                
                // Identical departure and destination ids bring up an alert and return before the
                // routes are stored, so any earlier routes stay in place.
                if (departureStop.getId().equals(destinationStop.getId())) {
                    AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
                    alert.setMessage(R.string.destination_is_equals_sarting_point);
                    alert.setPositiveButton(R.string.ok_cap, null);
                    alert.show();
                    return;
                }

                if(routes != null) {
                	// Routes are stored before getZoneCount runs, since getZoneCount reads the
                	// field rather than the callback parameter.
                	TicketMachineSingleJourneyFragment.this.routes = 
                			routes;
                    
                    if (routes.getCurrentRoute() instanceof ZoneRoute) {
                        ticket.setNumberOfZones(getZoneCount());
                    	// Message 3 is turned into refreshPrices by handleMessage, updating the
                    	// price after the zone count changes.
                    	handler.sendEmptyMessage(3);
                    }
                    refreshZones();
                    updateStops(getView());
                    updateNextButton(getView());
                }
            }
        });
    }
    
    @Override
    public final void onRouteOptionChanged(final int 
    		selectedIndex) {
    	// The new index is stored before getZoneCount reads routes.getCurrentRoute(), so the
    	// ticket takes the zone count of the newly chosen option.
    	routes.selectedIndex = selectedIndex;
    	ticket.setNumberOfZones(getZoneCount());
    	
    	refreshZones();    	
    	updateStops(getView());
    	refreshPrices();
    	updateNextButton(getView());    	
    }
    
    final void refreshZones() {
    	updateZonesText();
    }
    
    /**
     * Reads the ticket's zone count rather than the field, so it shows the route's count in
     * from/to mode; for example 3 shows "3", 0 shows a dash, and 5 or more hides the number and
     * shows the all-zones label.
     */
    private void updateZonesText() {
        int numberOfZones = ticket.getNumberOfZones();

        if (numberOfZones < 5) {
            zonesText.setVisibility(View.VISIBLE);
            zonesLabel.setVisibility(View.VISIBLE);
            validAllZonesLabel.setVisibility(View.GONE);
            zonesText.setText(numberOfZones == 0? getString(R.string.dash) : String.valueOf(numberOfZones));
        } else {
            zonesText.setVisibility(View.GONE);
            zonesLabel.setVisibility(View.GONE);
            validAllZonesLabel.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Refreshes both stop rows through updateStops and then the departure zone row used in zones
     * mode, which shows the zone name instead of a stop name.
     */
    private void updateFromZone(View view) {
    	updateStops(view);

        if (view != null) {
            TextView zoneNameTextView = view.findViewById(R.id.fromZoneTxt);
            TextView zoneDetailTextView = view.findViewById(R.id.fromZoneDetailTxt);

            if (departureStop == null){
                zoneNameTextView.setText("");
                zoneDetailTextView.setText("");
            } else {
                // A current-location departure shows a fixed label with its zone as detail; any
                // other stop shows its zone name as the main text with an empty detail.
                if (departureStop instanceof CurrentLocationStop) {
                    zoneNameTextView.setText(getString(R.string.current_location_cap));
                    zoneDetailTextView.setText(getZoneName(departureStop.getZone(), true));

                    zoneNameTextView.setTextAppearance(getActivity(), R.style.Text_Medium_Italic_GrayMedium);
                } else {
                    zoneNameTextView.setText(getZoneName(departureStop.getZone(), false));
                    zoneDetailTextView.setText("");
                    zoneNameTextView.setTextAppearance(getActivity(), R.style.Text_Medium_Regular_GrayDark);
                }
            }

            zoneDetailTextView.setContentDescription(zoneDetailTextView.getText() + " " + getString(R.string.contentDescription_button));

            ImageView currentLocationZoneImageView = view.findViewById(R.id.fromCurrentLocationZoneImg);
            // The found-location icon depends only on whether StopValidator counts the stop as
            // resolved with false as its second argument; when it does not, the icon stays
            // invisible but keeps its place in the layout.
            if (StopValidator.isResolved(departureStop, false)) {
                currentLocationZoneImageView.setVisibility(View.VISIBLE);
                currentLocationZoneImageView.setImageResource(R.drawable.ic_device_access_location_found);
            }
            else {
                currentLocationZoneImageView.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Fills the from, to and via rows from the current stops and route. Each stop type has its own
     * branch, and a stop of any other type leaves that row's texts unchanged.
     */
    private void updateStops(View rootView) {
        if (rootView != null) {
        	// Update the 'from' stop
            TextView stopPointNameTextView = rootView.findViewById(R.id.fromLocationTxt);
            TextView zoneNameTextView = rootView.findViewById(R.id.fromStopTxt);
            if (departureStop == null) {
                stopPointNameTextView.setText("");
                zoneNameTextView.setText("");
            } else if (departureStop instanceof CurrentLocationStop) {
                stopPointNameTextView.setText(getString(R.string.current_location_cap));
                stopPointNameTextView.setTextAppearance(getActivity(), R.style.Text_Medium_Italic_GrayMedium);
                zoneNameTextView.setText(getZoneName(departureStop.getZone(), true));
            } else if (departureStop instanceof SavedStopPoint) {
                stopPointNameTextView.setText("");
                zoneNameTextView.setText(getZoneName(departureStop.getZone(), true));
            } else if (departureStop instanceof NamedStop) {
                stopPointNameTextView.setText(((NamedStop)departureStop).name);
                stopPointNameTextView.setTextAppearance(getActivity(), R.style.Text_Medium_Regular_GrayDark);
                zoneNameTextView.setText(getZoneName(departureStop.getZone(), true));
            } else if (departureStop instanceof InvalidStop) {
                stopPointNameTextView.setText(getString(R.string.invalid_stop));
                stopPointNameTextView.setTextAppearance(getActivity(), R.style.Text_Medium_Italic_GrayMedium);
                zoneNameTextView.setText("");
            }

            // The button description is appended after the text is set, so it describes whatever
            // the branch above left in the zone text.
            zoneNameTextView.setContentDescription(zoneNameTextView.getText() + " " + getString(R.string.contentDescription_button));

            ImageView currentLocationImageView = rootView.findViewById(R.id.fromImg);
            if (StopValidator.isResolved(departureStop, true)) {
                currentLocationImageView.setVisibility(View.VISIBLE);
                currentLocationImageView.setImageResource(R.drawable.ic_device_access_location_found);

            }
            else if (departureStop instanceof InvalidStop) {
                currentLocationImageView.setVisibility(View.VISIBLE);
                currentLocationImageView.setImageResource(R.drawable.ic_alert);
            }
            else {
                currentLocationImageView.setVisibility(View.INVISIBLE);
            }
            
            // Update the 'to' stop
            stopPointNameTextView = rootView.findViewById(R.id.toLocationTxt);
            zoneNameTextView = rootView.findViewById(R.id.toStopTxt);
            // Without a destination, the select-stop prompt is shown only once a departure exists;
            // otherwise the row stays blank.
            if (destinationStop == null){
            	if (departureStop != null) {
                    stopPointNameTextView.setText(R.string.select_stop);
                    stopPointNameTextView.setTextAppearance(getActivity(), R.style.Text_Medium_Italic_GrayMedium);
            	}
            	else {
            		stopPointNameTextView.setText("");
                    stopPointNameTextView.setTextAppearance(getActivity(), R.style.Text_Medium_Regular_GrayDark);
            	}
                zoneNameTextView.setText("");
            } else if (destinationStop instanceof CurrentLocationStop || destinationStop instanceof SavedStopPoint) {
                stopPointNameTextView.setText("");
                zoneNameTextView.setText(getZoneName(destinationStop.getZone(), true));
            } else if (destinationStop instanceof NamedStop) {
                stopPointNameTextView.setText(((NamedStop) destinationStop).name);
                stopPointNameTextView.setTextAppearance(getActivity(), R.style.Text_Medium_Regular_GrayDark);
                zoneNameTextView.setText(getZoneName(destinationStop.getZone(), true));
            } else if (destinationStop instanceof InvalidStop) {
                stopPointNameTextView.setText(getString(R.string.invalid_stop));
                stopPointNameTextView.setTextAppearance(getActivity(), R.style.Text_Medium_Italic_GrayMedium);
                zoneNameTextView.setText("");
            }

            zoneNameTextView.setContentDescription(zoneNameTextView.getText() + " " + getString(R.string.contentDescription_button));

            currentLocationImageView = rootView.findViewById(R.id.toImg);
            // A current-location destination never gets the found-location icon, even when it is
            // resolved.
            if (StopValidator.isResolved(destinationStop, true) && !(destinationStop instanceof CurrentLocationStop)) {
            	currentLocationImageView.setVisibility(View.VISIBLE);
            	currentLocationImageView.setImageResource(R.drawable.ic_device_access_location_found);
            }
            else if (destinationStop instanceof InvalidStop) {
                currentLocationImageView.setVisibility(View.VISIBLE);
            	currentLocationImageView.setImageResource(R.drawable.ic_alert);
            }
            else {
            	currentLocationImageView.setVisibility(View.INVISIBLE);
            }

            /* Update the 'via' stop */	
            if (routes != null && routes.hasVia() && 
            		isFromToVisible(rootView)) {
            	if (routes != null && routes.getCurrentRoute() instanceof
            			ZoneRoute) {
                    final ZoneRoute zoneRoute = 
                			(ZoneRoute)routes.getCurrentRoute();
            		rootView.findViewById(R.id.travelViaPnlGrp).
                	setVisibility(View.VISIBLE);
            		((TextView) rootView.findViewById(R.id.viaLocationTxt)).
            			setText(zoneRoute.getViaName());
            		TextView viaZonesTextView = rootView.findViewById(R.id.viaZonesTxt);
            		viaZonesTextView.setText(getZoneName(zoneRoute.getZoneName(), true));
            		viaZonesTextView.setContentDescription(viaZonesTextView.getText() + " " + getString(R.string.contentDescription_button));
            	}  	
            } else {
            	rootView.findViewById(R.id.travelViaPnlGrp).setVisibility(View.GONE);
            }
        }
    }
    
    /**
     * Any finish request closes the hosting activity, whatever its request and result codes.
     */
    @Override
    public final void onFinishRequested(final int requestCode, final int 
    		resultCode) {
    	getActivity().finish();
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        switch(requestCode) {
        case 2005:
        	if (resultCode == Activity.RESULT_OK) {
        		// The picked stop's id is copied to the ticket because updateNextButton checks the
        		// ticket's departureStopId, not the stop field.
        		departureStop = processPickedStop(data);
        		ticket.departureStopId = departureStop.getId();
        		
        		updateFromZone(getView());
        		updateNextButton(getView());
        		
        		final boolean fromToEnabled = isFromToVisible(getView());
        		// In zones mode the old routes no longer match the stops and are dropped; in
        		// from/to mode, with a destination already picked, message 8 starts a route load.
        		if (!fromToEnabled) {
        			routes = null;
        		}

        		if (destinationStop != null && fromToEnabled) {
                	this.handler.sendEmptyMessage(8);
        		}
        	}

            break;

        case 2006:
        	if (resultCode == Activity.RESULT_OK) {
        		destinationStop = processPickedStop(data);

        		// Routes are dropped only in zones mode and only once a departure exists.
        		if (departureStop != null && !isFromToVisible(getView())) {
        			routes = null;
        		}        		
                updateFromZone(getView());

        		// With no departure yet, the last detected location is offered as the departure
        		// through applyAutoDetectedZone instead of starting a route load.
        		if (departureStop != null) {
                	handler.sendEmptyMessage(8);
        		}
        		else {
            		applyAutoDetectedZone(StopValidator.
                            getCurrentLocation());        			
        		}
        	}

            break;
        case 3022:
            // This case ignores resultCode and reads the checkbox extra directly from the returned
            // intent.
            if (data.getBooleanExtra("resultChecked", false)) {
                FamilyDiscount.disableReminder(getActivity());
            }
            break;
        case 4001:
            // A cancelled or failed detection passes null, which leads applyAutoDetectedZone to
            // show the select prompts when no departure is set.
            if (resultCode == Activity.RESULT_OK)
                applyAutoDetectedZone(new CurrentLocationStop(data.getBundleExtra("AutoDetectedZone")));
            else
                applyAutoDetectedZone(null);
            break;
        default:
            super.onActivityResult(requestCode, resultCode, data);
            break;
        }
    }

    @Override
	protected final FragmentPresenter createHelper() {
		return new FragmentPresenter(this);
	}
	
	@Override
	public final void handleMessage(final Message msg) {
		// Message codes are shared with the callers in this class: 8 is posted to start a route
		// load and 3 to refresh prices; any other code goes to the superclass.
		switch (msg.what) {
        case 8:
            loadRoutes();
        	break;
        case 3:
        	refreshPrices();
        	break;
        default:
			super.handleMessage(msg);
			break;
		}
	}
	
    @Override
	protected final void handleErrors(final LinkedHashMap errors) {
        // The map's keys are treated as loader ids; an error from loader 3 or 8 closes the
        // activity and any other id is ignored.
        for (final int loaderId: (Iterable<Integer>)errors.keySet()) {
        	switch (loaderId) {
            case 3:
            	// Fall through
            case 8:
            	getActivity().finish();
        		break;
        	}        		
        }
    }

    @Override
	public final int getFragmentId() {
		return R.id.ticketMachineSingleJourneyFragment;
	}
    
    /**
     * Takes a detected current-location stop, or null, and either shows select prompts when there
     * is nothing to show or adopts it as the departure and refreshes routes and rows.
     */
    private void applyAutoDetectedZone(CurrentLocationStop currentLocationStop) {
        View view = getView();

        // This branch runs only when no departure is set and the detection gave no usable stop id.
        if (this.departureStop == null && (currentLocationStop == null || currentLocationStop.stopId == null)) {
            if (view != null) {
                view.findViewById(R.id.fromImg).setVisibility(View.INVISIBLE);                
                TextView stopPointNameTextView = view.findViewById(R.id.fromLocationTxt);
                stopPointNameTextView.setText(R.string.select_stop);
                stopPointNameTextView.setTextAppearance(getActivity(), R.style.Text_Medium_Italic_GrayMedium);
                // The to row gets its prompt, and the from stop's zone text is cleared, only when
                // no destination has been picked either.
                if (this.destinationStop == null)
                {
                    stopPointNameTextView = view
                            .findViewById(R.id.toLocationTxt);
                    stopPointNameTextView.setText(R.string.select_stop);
                    stopPointNameTextView
                            .setTextAppearance(
                                    getActivity(),
                                    R.style.Text_Medium_Italic_GrayMedium);
                    TextView zoneNameTextView = view
                            .findViewById(R.id.fromStopTxt);
                    zoneNameTextView.setText("");
                }

                view.findViewById(R.id.fromCurrentLocationZoneImg).setVisibility(View.INVISIBLE);
                TextView zoneNameTextView = view.findViewById(R.id.fromZoneTxt);
                zoneNameTextView.setText(R.string.select_zone);
                zoneNameTextView.setTextAppearance(getActivity(), R.style.Text_Medium_Italic_GrayMedium);
            }
        }
        else {
            // A detected stop replaces nothing: it becomes the departure only when none is set,
            // but routes are still reloaded whenever it has an id and a view exists.
            if (currentLocationStop != null && currentLocationStop.stopId != null) {
                if (this.departureStop == null) {
                    this.departureStop = currentLocationStop;
                    this.ticket.departureStopId = currentLocationStop.stopId;

                    if (view != null) {
                        updateNextButton(view);
                    }
                }

                if (view != null)
                    loadRoutes();
            }

            // The rows are refreshed in this branch even when the detected stop is unusable,
            // because a departure is already set.
            if (view != null)
                updateFromZone(view);
        }
    }

    /**
     * Enables the next button only when a start stop or a direct all-zones pick exists, the active
     * zone count is not zero, prices are loaded and the ticket counts report isComplete.
     */
    final void updateNextButton(final View rootView) {
        Button nextButton = rootView.findViewById(R.id.nextBtn);
        boolean hasStartStop = this.ticket.departureStopId != null;
        // Uses the manual count, so in zones mode with 5 picked the button can be enabled without
        // any departure stop; in from/to mode a departure id is always required.
        boolean isNineZonersWithDirectZonePicking = numberOfZones == 5
        			&& !isFromToVisible(rootView);
        boolean hasMoreThanZeroZones = ticket.getNumberOfZones() != 0;
        boolean hasTicketPrice = ticketPrices != null;
        boolean hasAtLeastOneCounter = ticket.getTicketCounts().isComplete();
        
        nextButton.setEnabled((hasStartStop || isNineZonersWithDirectZonePicking)
                && hasMoreThanZeroZones
                && hasTicketPrice
                && hasAtLeastOneCounter);
    }

    /**
     * Buttons allow a range of 1 to 5: decrease is disabled at 1 and increase at 5, so the plus
     * and minus listeners cannot step past either end.
     */
    final void updateZoneButtons(final View rootView) {
        int numberOfZones = ticket.getNumberOfZones();

        rootView.findViewById(R.id.decreaseZonesBtn).setEnabled(numberOfZones > 1);
        rootView.findViewById(R.id.increaseZonesBtn).setEnabled(numberOfZones < 5);
        ((TextView) rootView.findViewById(R.id.zonesCounterTextView)).setText(String.valueOf(numberOfZones));
        updateZoneSections(rootView);
    }

    /**
     * Picking 5 zones hides the from-zone panel and shows the all-zones label instead; below 5 the
     * reverse.
     */
    final void updateZoneSections(final View rootView) {
        int numberOfZones = ticket.getNumberOfZones();
        rootView.findViewById(R.id.travelFromZonePnlGrp).setVisibility(numberOfZones < 5 ? View.VISIBLE : View.GONE);
        rootView.findViewById(R.id.pickedValidAllZonesLbl).setVisibility(numberOfZones == 5 ? View.VISIBLE : View.GONE);
    }
    
    /**
     * The adult count ranges from 0 to 25; the buttons are disabled at each end because the
     * listeners do not check the bounds themselves.
     */
    final void updateAdultButtons(final View rootView) {
		int numberOfAdults = ticket.getTicketCounts().getCount(TicketCounts.ADULTS);
		
        rootView.findViewById(R.id.decreaseAdultsBtn).setEnabled(numberOfAdults > 0);
        rootView.findViewById(R.id.increaseAdultsBtn).setEnabled(numberOfAdults < 25);
        ((TextView) rootView.findViewById(R.id.adultsCounterTxt)).setText(String.valueOf(numberOfAdults));
    }

    /**
     * Same 0 to 25 range as the adults, kept by disabling the child buttons at the limits.
     */
    final void updateChildButtons(final View rootView) {
		int numberOfChildren = ticket.getTicketCounts().getCount(TicketCounts.CHILDREN);
		
        rootView.findViewById(R.id.decreaseChildrenBtn).setEnabled(numberOfChildren > 0);
        rootView.findViewById(R.id.increaseChildrenBtn).setEnabled(numberOfChildren < 25);
        ((TextView) rootView.findViewById(R.id.childrenCounterTxt)).setText(String.valueOf(numberOfChildren));
    }
}
