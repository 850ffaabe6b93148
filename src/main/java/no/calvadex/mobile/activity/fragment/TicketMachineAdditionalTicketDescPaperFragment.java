/*
 * Runs the screen for an additional paper ticket, where the user either picks departure and
 * destination stops (from/to mode) or checks zones in a grid (zones mode). The ticket comes from
 * saved state or the launching Intent, and an opening with no ticket ends the activity. Picks from
 * the last paper purchase are read back from shared preferences: on tablets the stops and routes,
 * otherwise the checked zones. Stop and route pickers report back through onActivityResult, and
 * handler message 8 then starts a zone load between the two stops. Every change of stops, routes,
 * zones or mode ends in updateNextButton, which decides whether the user may continue.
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;

import no.calvadex.mobile.R;
import no.calvadex.mobile.activity.adapter.ZoneGridAdapter;
import no.calvadex.mobile.common.storage.PreferencesHelper;
import no.calvadex.mobile.core.screen.ScreenTracker;
import no.calvadex.mobile.loader.RouteLoader;
import no.calvadex.mobile.loader.RoutesCallbacks;
import no.calvadex.mobile.model.AdditionalTicket;
import no.calvadex.mobile.model.RecreateStatus;
import no.calvadex.mobile.model.RouteAlternative;
import no.calvadex.mobile.model.Routes;
import no.calvadex.mobile.model.TicketExtras;
import no.calvadex.mobile.model.ZonesFromTo;
import no.calvadex.mobile.model.stop.CurrentLocationStop;
import no.calvadex.mobile.model.stop.InvalidStop;
import no.calvadex.mobile.model.stop.NamedStop;
import no.calvadex.mobile.model.stop.SavedStopPoint;
import no.calvadex.mobile.model.stop.StopOrZone;
import no.calvadex.mobile.picker.RouteSelectionLauncher;
import no.calvadex.mobile.util.ConfigurationHelper;
import no.calvadex.mobile.util.IntentFactory;
import no.calvadex.mobile.util.TabStyler;
import no.calvadex.mobile.view.ExpandableHeightGridView;

/**
 * Fragment whose selection state lives in the fields below while the current mode lives only in
 * the view's visibility, so view-dependent methods need a live view.
 */
public class TicketMachineAdditionalTicketDescPaperFragment extends
		BaseTicketMachineFragment {

	// Data
	StopOrZone departureStop;
	StopOrZone destinationStop;
	/**
	 * Zone lookup result between the two stops; it is cleared whenever either stop is re-picked,
	 * and Next in from/to mode needs it non-null with a positive zoneCount.
	 */
	ZonesFromTo zonesFromTo;
	/**
	 * Route alternatives between the stops; when non-null, Next in from/to mode also needs a
	 * selected alternative.
	 */
	Routes routes;
	AdditionalTicket ticket;
	/**
	 * Zone names checked in the grid, holding strings as saved with getStringArrayList; onCreate
	 * creates it empty before any restore, so it is not null when the view is built.
	 */
	HashSet userCheckedZones;

	/**
	 * Built in onCreate with the application context and this fragment's LoaderManager; loadZones
	 * and loadRoutes both go through it.
	 */
	private RouteLoader loader;

	/*
	 * Values restored from the last paper ticket purchase. They are kept
	 * across saved instance states.
	 */
	Routes savedRoutes;
	StopOrZone savedDepartureStop;
	StopOrZone savedDestinationStop;
	HashSet savedUserCheckedZones;

	/**
	 * Static entry points take the fragment explicitly and forward to its instance methods or
	 * fields.
	 */
	static void showFromToMode(TicketMachineAdditionalTicketDescPaperFragment fragment, boolean fromToMode) {
		fragment.setFromToMode(fromToMode, fragment.getView());
	}

	static void showStops(TicketMachineAdditionalTicketDescPaperFragment fragment, View view) {
		fragment.updateStopViews(view);
	}

	/**
	 * Opens the route picker only when routes exist; the result comes back under request code 3020
	 * in onActivityResult.
	 */
	static void pickRoute(TicketMachineAdditionalTicketDescPaperFragment fragment) {
		if (fragment.routes != null) {
			RouteSelectionLauncher.forRoutes(fragment.routes).startForResult(fragment, 3020);
		}
	}

	/**
	 * Resets both stops, the routes and the ticket's three zones, then redraws; zonesFromTo is
	 * kept, but Next stays disabled in from/to mode because both stops are now null.
	 */
	static void clearStops(TicketMachineAdditionalTicketDescPaperFragment fragment) {
		fragment.departureStop = null;
		fragment.destinationStop = null;
		fragment.routes = null;
		fragment.ticket.setDepartureZone(null);
		fragment.ticket.setDestinationZone(null);
		fragment.ticket.setViaZone(null);
		fragment.refreshViews();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Created before the restore block so a state without "userCheckedZones" still leaves an
		// empty set.
		userCheckedZones = new HashSet();
		loader = new RouteLoader(getLoaderManager(), getActivity()
				.getApplicationContext());

		// Stops restored here are set before onCreateView runs, which is why the Intent extras
		// there only fill stops that are still null.
		if (savedInstanceState != null) {
			if (savedInstanceState.containsKey("pickedDepartureStop"))
				departureStop = StopOrZone.fromBundle(savedInstanceState
						.getBundle("pickedDepartureStop"));

			if (savedInstanceState.containsKey("pickedDestinationStop"))
				destinationStop = StopOrZone.fromBundle(savedInstanceState
						.getBundle("pickedDestinationStop"));

			if (savedInstanceState.containsKey("zonesFromTo"))
				zonesFromTo = new ZonesFromTo(savedInstanceState
						.getBundle("zonesFromTo"));

			if (savedInstanceState.containsKey("Routes"))
				routes = new Routes(savedInstanceState.getBundle("Routes"));

			if (savedInstanceState.containsKey("userCheckedZones")) {
				userCheckedZones = new HashSet(savedInstanceState
						.getStringArrayList("userCheckedZones"));
			}

			if (savedInstanceState.containsKey("pickedDepartureStopSaved"))
				savedDepartureStop = StopOrZone.fromBundle(savedInstanceState
						.getBundle("pickedDepartureStopSaved"));

			if (savedInstanceState.containsKey("pickedDestinationStopSaved"))
				savedDestinationStop = StopOrZone.fromBundle(savedInstanceState
						.getBundle("pickedDestinationStopSaved"));

			if (savedInstanceState.containsKey("routesSaved"))
				savedRoutes = new Routes(
						savedInstanceState.getBundle("routesSaved"));

			if (savedInstanceState.containsKey("userCheckedZonesSaved")) {
				savedUserCheckedZones = new HashSet(savedInstanceState
						.getStringArrayList("userCheckedZonesSaved"));
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		ViewGroup root = (ViewGroup) inflater.inflate(
				R.layout.ticket_machine_additonal_ticket_desc_paper_fragment,
				container, false);

		boolean isTablet = ScreenTracker.isTablet(getActivity());
		Bundle intentExtras = getActivity().getIntent().getExtras();

		// Saved state wins over the Intent so a recreated screen keeps the user's edits instead of
		// the launch values.
		if (savedInstanceState != null
				&& savedInstanceState.containsKey("AbstractTicket")) {
			/* If we're restoring, prefer the ticket from the saved state. */
			ticket = new AdditionalTicket(
					savedInstanceState.getBundle("AbstractTicket"));
		} else if (intentExtras != null
				&& intentExtras.containsKey("AbstractTicket")) {
			/* Otherwise use what's in the initial Intent */
			ticket = new AdditionalTicket(
					intentExtras.getBundle("AbstractTicket"));

			// A ticket without extras gets an empty TicketExtras so the stop names and via zones
			// can be written into it below.
			if (ticket.extras == null) {
				ticket.setExtras(root.getContext(), new TicketExtras());
			} else if (!(ticket.extras instanceof TicketExtras)) {
				getActivity().finish();
				return root;
			}

			TicketExtras extras = ticket.extras;

			// Extras hold only stop names, so they become SavedStopPoint objects, which
			// updateStopViews shows with the name and an empty location label.
			if (departureStop == null && extras.departure != null)
				departureStop = new SavedStopPoint(extras.departure);

			if (destinationStop == null && extras.destination != null)
				destinationStop = new SavedStopPoint(extras.destination);

		} else {
			/* There should be an AbstractTicket available; if the caller forgot to set it then bail out. */
			getActivity().finish();
			return root;
		}

		/*
		 * Bring up the stops, routes or zones picked for the last paper ticket
		 * when nothing has been picked yet.
		 */
		Context context = getActivity();
		// Restored values are first gathered in this map, so the block below runs only if
		// something was actually found.
		HashMap saved = new HashMap();
		SharedPreferences preferences = context.getSharedPreferences(
				"last_additional_preference", Context.MODE_MULTI_PROCESS);

		// Tablets restore stops and routes, other devices restore checked zones; each value is
		// taken only when nothing has been picked yet.
		if (isTablet) {
			if (departureStop == null && preferences.contains("paperDeparture")) {
				PreferencesHelper.put(saved, "paperDeparture",
						StopOrZone.fromBundle(PreferencesHelper.getBundle(preferences, "paperDeparture")));
			}
			if (destinationStop == null && preferences.contains("paperDestination")) {
				PreferencesHelper.put(saved, "paperDestination",
						StopOrZone.fromBundle(PreferencesHelper.getBundle(preferences, "paperDestination")));
			}
			if (routes == null && preferences.contains("paperRrouteAlternatives")) {
				PreferencesHelper.put(saved, "paperRrouteAlternatives",
						new Routes(PreferencesHelper.getBundle(preferences, "paperRrouteAlternatives")));
			}
		} else if (userCheckedZones.isEmpty() && preferences.contains("paperUserCheckedZones2")) {
			PreferencesHelper.put(saved, "paperUserCheckedZones2",
					context.getSharedPreferences("last_additional_preference", Context.MODE_MULTI_PROCESS)
							.getStringSet("paperUserCheckedZones2", null));
		}

		if (!saved.isEmpty()) {
			// Restored stops and route are also written into the ticket extras as names and via
			// zones, so the extras match what is on screen.
			if (isTablet) {
				TicketExtras extras = ticket.extras;

				if (saved.containsKey("paperDeparture")) {
					savedDepartureStop = (StopOrZone) saved.get("paperDeparture");
					departureStop = savedDepartureStop;
					extras.departure = departureStop.getName();
				}
				if (saved.containsKey("paperDestination")) {
					savedDestinationStop = (StopOrZone) saved.get("paperDestination");
					destinationStop = savedDestinationStop;
					extras.destination = destinationStop.getName();
				}
				if (saved.containsKey("paperRrouteAlternatives")) {
					savedRoutes = (Routes) saved.get("paperRrouteAlternatives");
					routes = savedRoutes;
					extras.via = routes.getSelected().getZones();
				}
				// With both stops known the zones are loaded at once, just as after picking the
				// second stop by hand.
				if (departureStop != null && destinationStop != null) {
					handler.sendEmptyMessage(8);
				}
			} else if (userCheckedZones.isEmpty() && saved.containsKey("paperUserCheckedZones2")) {
				savedUserCheckedZones = (HashSet) saved.get("paperUserCheckedZones2");
				// A copy is used so later checks in the grid do not change savedUserCheckedZones.
				userCheckedZones = new HashSet(savedUserCheckedZones);
			}
		}

		// Setup some notes/banners at the top of the view.
		root.findViewById(R.id.validAllZonesInfoTxt).setVisibility(
				ticket.getType() == 5 ? View.VISIBLE : View.GONE);

		// Setup the zone grid
		ZonesAdapterCallback zoneDetailListener = new ZonesAdapterCallback(this);

		// A ticket without zones gives an empty grid, and updateNextButton then sees maxZones 0,
		// so zones mode can never enable Next.
		String[] zones = ticket.getZones() == null ? new String[] {} : ticket
				.getZones();

		ExpandableHeightGridView travelZoneGrid = root
				.findViewById(R.id.travelZonesPnlGrp);

		// The adapter gets the same set instance that updateNextButton later counts.
		travelZoneGrid.setAdapter(new ZoneGridAdapter(getActivity(), zones,
				zoneDetailListener, userCheckedZones));
		travelZoneGrid.setExpanded(true);

		// Font scale is passed as a percentage, for example 1.5 becomes 150, so wider columns can
		// be chosen for larger text.
		travelZoneGrid.setColumnWidth(ConfigurationHelper.getColumnWidth(
				getActivity(), (int) (getResources().getConfiguration().fontScale * 100)));

		updateStopViews(root);

		// Setup from/to/via buttons
		root.findViewById(R.id.travelFromPnlGrp).setOnClickListener(new FromClickListener(this));
		root.findViewById(R.id.travelToPnlGrp).setOnClickListener(new ToClickListener(this));
		root.findViewById(R.id.travelViaPnlGrp).setOnClickListener(new ViaClickListener(this));

		root.findViewById(R.id.travelZonesTabTxt).setOnClickListener(new ZonesTabListener(this));

		root.findViewById(R.id.travelFromToTabTxt).setOnClickListener(new FromToTabListener(this));

		root.findViewById(R.id.nextBtn).setOnClickListener(new NextButtonListener(this, root));

		// Called before setFromToMode because that method only refreshes the button when the mode
		// actually changes.
		updateNextButton(root);
		// Tablets start in from/to mode and other devices in zones mode.
		setFromToMode(isTablet, root);
		return root;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// Keys written here are the ones read back in onCreate and onCreateView.
		outState.putBundle("AbstractTicket", ticket.toBundle());
		if (departureStop != null) {
			outState.putBundle("pickedDepartureStop", departureStop.toBundle());
		}
		if (destinationStop != null) {
			outState.putBundle("pickedDestinationStop", destinationStop.toBundle());
		}
		if (zonesFromTo != null) {
			outState.putBundle("zonesFromTo", zonesFromTo.toBundle());
		}
		if (routes != null) {
			outState.putBundle("Routes", routes.toBundle());
		}
		if (ticket != null) {
			outState.putBundle("AbstractTicket", ticket.toBundle());
		}
		if (userCheckedZones != null) {
			// Bundles store string lists, not sets, so the set goes out as an ArrayList and
			// onCreate rebuilds a HashSet from it.
			outState.putStringArrayList("userCheckedZones",
					new java.util.ArrayList(userCheckedZones));
		}
		if (savedDepartureStop != null) {
			outState.putBundle("pickedDepartureStopSaved",
					savedDepartureStop.toBundle());
		}
		if (savedDestinationStop != null) {
			outState.putBundle("pickedDestinationStopSaved",
					savedDestinationStop.toBundle());
		}
		if (savedRoutes != null) {
			outState.putBundle("routesSaved", savedRoutes.toBundle());
		}
		if (savedUserCheckedZones != null) {
			outState.putStringArrayList("userCheckedZonesSaved",
					new ArrayList(savedUserCheckedZones));
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		// If a load with id 14 or 52 already exists, for example one started before a pause or
		// recreation, it is requested again so its results reach this fragment.
		LoaderManager lm = getLoaderManager();

		if (lm.getLoader(14) != null) {
			loadZones();
		}

		if (lm.getLoader(52) != null) {
			loadRoutes();
		}
	}

	@Override
	public void onDestroyView() {
		// The mode is read from the view, so it has to be stored before super tears the view down.
		ScreenTracker.saveFromToMode(getActivity(), isFromToMode(getView()));
		super.onDestroyView();
	}

	/**
	 * Builds label and stop text per stop type, then sets the icons, texts, styles and the via
	 * panel; with a null view it does nothing.
	 */
	private void updateStopViews(View view) {
		if (view != null) {
			String fromLocType = "";
			String fromStop = "";

			// Current location gets its own label, saved stops show only the name, named stops
			// show their location name, and invalid stops show a warning label with no stop text.
			if (departureStop == null) {
				/* Nothing picked yet. */
			} else if (departureStop instanceof CurrentLocationStop) {
				fromLocType = getString(R.string.current_location_cap);
				fromStop = departureStop.getName();

			} else if (departureStop instanceof SavedStopPoint) {
				fromStop = departureStop.getName();

			} else if (departureStop instanceof NamedStop) {
				fromLocType = ((NamedStop) departureStop).locationName;
				fromStop = departureStop.getName();

			} else if (departureStop instanceof InvalidStop) {
				fromLocType = getString(R.string.invalid_stop);
				fromStop = "";
			}

			String toLocType = "";
			String toStop = "";
			if (destinationStop == null) {
				/* Nothing picked yet. */
			} else if (destinationStop instanceof CurrentLocationStop) {
				// Unlike the departure, a current-location destination gets no location label.
				toStop = destinationStop.getName();
			} else if (destinationStop instanceof SavedStopPoint) {
				toStop = destinationStop.getName();
			} else if (destinationStop instanceof NamedStop) {
				toLocType = ((NamedStop) destinationStop).locationName;
				toStop = destinationStop.getName();
			} else if (destinationStop instanceof InvalidStop) {
				toLocType = getString(R.string.invalid_stop);
				toStop = "";
			}

			ImageView travelFromImg = view
					.findViewById(R.id.fromImg);

			// Any departure that StopValidator.isCurrentLocation accepts shows the location icon
			// and gets the current-location label if no other label was set.
			if (StopValidator.isCurrentLocation(departureStop, true)) {
				travelFromImg.setVisibility(View.VISIBLE);
				travelFromImg
						.setImageResource(R.drawable.ic_device_access_location_found);

				if (fromLocType.length() == 0) {
					fromLocType = getString(R.string.current_location_cap);
				}
			} else if (departureStop instanceof InvalidStop) {
				travelFromImg.setVisibility(View.VISIBLE);
				travelFromImg.setImageResource(R.drawable.ic_alert);
			} else {
				travelFromImg.setVisibility(View.INVISIBLE);
			}

			TextView travelFromLocation = view
					.findViewById(R.id.fromLocationTxt);
			TextView travelFromStop = view
					.findViewById(R.id.fromStopTxt);
			if (departureStop != null) {
				travelFromLocation.setText(fromLocType);
				boolean indClosedStop = true;
				travelFromStop.setText(formatStop(fromStop, indClosedStop));
			} else {
				travelFromLocation
						.setText(getString(R.string.select_stop));
				travelFromStop.setText("");
			}
			travelFromLocation
					.setTextAppearance(
							getActivity(),
							(departureStop == null
									|| departureStop instanceof InvalidStop) ? R.style.Text_Medium_Italic_GrayMedium
									: R.style.Text_Medium_Regular_GrayDark);

			TextView travelToLocation = view
					.findViewById(R.id.toLocationTxt);
			TextView travelToStop = view
					.findViewById(R.id.toStopTxt);
			if (destinationStop != null) {
				travelToLocation.setText(toLocType);
				boolean indClosedStop = true;
				travelToStop.setText(formatStop(toStop, indClosedStop));
			} else {
				travelToLocation.setText(getString(R.string.select_stop));
				travelToStop.setText("");
			}
			travelToLocation
					.setTextAppearance(
							getActivity(),
							(destinationStop == null
									|| destinationStop instanceof InvalidStop) ? R.style.Text_Medium_Italic_GrayMedium
									: R.style.Text_Medium_Regular_GrayDark);

			ImageView travelViaImg = view
					.findViewById(R.id.toImg);

			if (destinationStop instanceof InvalidStop) {
				travelViaImg.setVisibility(View.VISIBLE);
				travelViaImg.setImageResource(R.drawable.ic_alert);
			} else {
				travelViaImg.setVisibility(View.INVISIBLE);
			}

			// The via panel is hidden when there are no alternatives; with alternatives but no
			// selection, its visibility is left as it was.
			if (routes == null || !routes.hasAlternatives()) {
				view.findViewById(R.id.travelViaPnlGrp).setVisibility(
						View.GONE);
			} else if (routes != null && routes.getSelected() != null) {
				RouteAlternative selected = routes.getSelected();

				view.findViewById(R.id.travelViaPnlGrp).setVisibility(
						View.VISIBLE);

				TextView viaName = view
						.findViewById(R.id.viaLocationTxt);

				viaName.setText(selected.getName());

				TextView viaZones = view
						.findViewById(R.id.viaZonesTxt);

				viaZones.setText(formatStop(selected.getZones(), true));
			}
		}
	}

	/**
	 * The visibility of fromToLayout is the only record of the mode, so this reflects what the
	 * user currently sees.
	 */
	public static boolean isFromToMode(View view) {
		return view.findViewById(R.id.fromToLayout).getVisibility() == View.VISIBLE;
	}

	private void setFromToMode(boolean mode, View view) {
		// Computed before the visibility changes below, otherwise it would always be false.
		boolean indChange = mode != isFromToMode(view);

		view.findViewById(R.id.fromToLayout).setVisibility(
				mode ? View.VISIBLE : View.GONE);

		view.findViewById(R.id.travelZonesPnlGrp).setVisibility(
				mode ? View.GONE : View.VISIBLE);

		// Exactly one of the two tabs is styled active: from/to when mode is true, zones
		// otherwise.
		boolean indActive = mode;
		TextView tab = view.findViewById(R.id.travelFromToTabTxt);
		TabStyler.styleTab(indActive, tab);

		indActive = !mode;
		tab = view.findViewById(R.id.travelZonesTabTxt);
		TabStyler.styleTab(indActive, tab);

		if (indChange) {
			updateNextButton(view);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		switch (requestCode) {
		case 20: // Pick a departure
			if (resultCode == Activity.RESULT_OK) {
				// A new stop makes the old zone lookup stale, so it is dropped and Next stays
				// disabled until new zones arrive.
				zonesFromTo = null;
				departureStop = stopFromResult(intent);

				updateStopViews(getView());
				updateNextButton(getView());

				// The zone load starts only once the other stop is also set; loadZones checks this
				// again.
				if (destinationStop != null) {
					handler.sendEmptyMessage(8);
				}
			}
			break;

		case 21: // Pick a destination
			if (resultCode == Activity.RESULT_OK) {
				zonesFromTo = null;
				destinationStop = stopFromResult(intent);

				updateStopViews(getView());
				updateNextButton(getView());

				if (departureStop != null) {
					handler.sendEmptyMessage(8);
				}
			}
			break;

		case 3020:
			if (resultCode == Activity.RESULT_OK) {
				// The picked alternative index defaults to 0 when the extra is missing; routes
				// must still be non-null here, as pickRoute only starts the picker then.
				routes.selectedIndex = intent.getIntExtra("pickedIndex", 0);

				updateStopViews(getView());
				loadRoutes();
			}
			break;

		case 3019:
			if (resultCode == Activity.RESULT_OK) {
				// The recreate status comes from the activity's launch extras when present,
				// otherwise null is passed on with the ticket id.
				Bundle extras = getActivity().getIntent().getExtras();

				RecreateStatus status = extras == null ? null
						: extras.containsKey("RecreateTicketMachineStatus") ? RecreateStatus
								.fromBundle(extras
										.getBundle("RecreateTicketMachineStatus"))
								: null;

				Intent in = IntentFactory.createRecreateIntent(getActivity(),
						status, ticket.getTicketId());

				startActivity(in);
			}
			break;

		default:
			super.onActivityResult(requestCode, resultCode, intent);
		}
	}

	@Override
	protected final FragmentPresenter createPresenter() {
		return new FragmentPresenter(this);
	}

	@Override
	public final void onSecondaryMessage(int resultCode, Message msg) {
	}

	@Override
	public final void handleMessage(Message msg) {
		// Message 8 loads zones, 87 loads routes and 79 refreshes the Next button; any other
		// message goes to the base class.
		switch (msg.what) {
		case 87:
			loadRoutes();
			break;

		case 8: // Load the zones between the picked stops
			loadZones();
			break;

		case 79:
			updateNextButton(getView());
			break;

		default:
			super.handleMessage(msg);
		}
	}

	@Override
	protected final void handleResults(LinkedHashMap results) {
		// Result keys must be Integers; a result under key 8 closes the activity, and other keys
		// are ignored.
		for (Object object : results.keySet()) {

			Integer integer = (Integer) object;
			switch (integer.intValue()) {

			case 8:
				getActivity().finish();
				break;
			default:
				break;
			}
		}
	}

	/**
	 * In from/to mode Next needs both stops, a selected alternative when routes exist, and
	 * zonesFromTo with a positive zoneCount.
	 */
	final void updateNextButton(View view) {
		Button nextBtn = view.findViewById(R.id.nextBtn);
		boolean nextEnab = true;

		if (isFromToMode(view)) {
			nextEnab = !(departureStop == null || destinationStop == null
					|| (routes != null && routes.getSelected() == null) || (zonesFromTo == null || zonesFromTo.zoneCount <= 0));
		} else {
			// In zones mode the number checked must be at least 1, below the ticket's zone count
			// and below 5: checking 2 of 4 zones enables Next, 4 of 4 disables it, and 5 of 8
			// disables it.
			int maxZones = ticket.getZones() == null ? 0 : ticket.getZones().length;
			int zoneCount = userCheckedZones.size();
			nextEnab = !(zoneCount <= 0 || zoneCount >= maxZones || zoneCount >= 5);
		}
		nextBtn.setEnabled(nextEnab);
	}

	/**
	 * Does nothing until both stops are set.
	 */
	private void loadZones() {
		if (departureStop != null && destinationStop != null) {
			loader.loadZones(departureStop, destinationStop, true, new ZonesLoaderCallback(this));
		}
	}

	public final void loadRoutes() {
		// Without routes (stops cleared and picked again) the zone load brings them first.
		if (departureStop != null && destinationStop != null && routes != null) {
			String depZone = ticket.getDepartureZone();
			String destZone = ticket.getDestinationZone();
			String viaZone = ticket.getViaZone();
			String forceFrom = departureStop.getName();
			String forceTo = destinationStop.getName();
			String forceVia = routes.getSelected().getZones();

			RouteLoader routeLoader = loader;
			RoutesLoaderCallback callback = new RoutesLoaderCallback(this);
			Bundle args = new Bundle();
			args.putString("departureZone", depZone);
			args.putString("destinationZone", destZone);
			args.putString("viaZone", viaZone);
			args.putString("associatedDepartureZone", forceFrom);
			args.putString("associatedDestinationZone", forceTo);
			args.putString("associatedViaZone", forceVia);
			// initLoader reuses a loader already registered under 52 and ignores these arguments,
			// so they take effect only when no such loader exists yet.
			routeLoader.loaderManager.initLoader(52, args, new RoutesCallbacks(routeLoader,
					routeLoader.context, routeLoader.loaderManager, callback));
		}
	}

	@Override
	public final int getFragmentId() {
		return R.id.ticketMachineAdditionalTicketDescPaperFragment;
	}

	/**
	 * getView must be non-null here, since updateNextButton looks up the button without a null
	 * check.
	 */
	final void refreshViews() {
		View view = getView();
		updateNextButton(view);
		updateStopViews(view);
	}
}
