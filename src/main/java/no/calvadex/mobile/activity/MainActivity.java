/*
 * Home screen that puts one fragment at a time into main_section_content. The fragment is chosen
 * by index into SECTION_FRAGMENTS from a section button or from an intent's "section" extra.
 * Product buttons start the intent IntentFactory builds for each TicketProduct, and the settings
 * button opens SettingsFragment's activity. The section number is saved with the instance state;
 * on recreation only that number is read back, and the fragment shown is whatever the fragment
 * manager restores.
 */
package no.calvadex.mobile.activity;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import no.calvadex.mobile.R;
import no.calvadex.mobile.activity.fragment.SettingsFragment;
import no.calvadex.mobile.model.TicketProduct;
import no.calvadex.mobile.util.IntentFactory;

/**
 * The home screen: one section at a time (tickets, pickup codes, restore, notifications), chosen by
 * the buttons at the top or by the section an intent names.
 */
public class MainActivity extends BaseActivity {
    public static final String EXTRA_SECTION = "section";
    public static final String EXTRA_ARGS = "args";

    /**
     * Several names share values: TICKETS_PAGE and DEFAULT_SECTION equal SECTION_TICKETS (0).
     * Every section number indexes both SECTION_FRAGMENTS and SECTION_BUTTONS.
     */
    public static final int SECTION_TICKETS = 0;
    public static final int TICKETS_PAGE = SECTION_TICKETS;
    public static final int DEFAULT_SECTION = SECTION_TICKETS;
    public static final int SECTION_PICKUP = 1;
    public static final int RESTORE_PAGE = 2;
    public static final int NOTIFICATION_PAGE = 3;

    /** The fragment each section shows, by section number. */
    private static final String[] SECTION_FRAGMENTS = {
            "no.calvadex.mobile.activity.fragment.ListPurchasesFragment",
            "no.calvadex.mobile.activity.fragment.ListPurchasesFragment",
            "no.calvadex.mobile.activity.fragment.ListRestoreFragment",
            "no.calvadex.mobile.activity.fragment.TicketNotificationSettingsFragment",
    };
    /**
     * Button i shows section i, so this order must follow the section numbers and
     * SECTION_FRAGMENTS.
     */
    private static final int[] SECTION_BUTTONS = {
            R.id.main_section_tickets, R.id.main_section_pickup, R.id.main_section_restore,
            R.id.main_section_notifications,
    };

    /** The product entries: button id and the product its ticket machine sells. */
    private static final int[] PRODUCT_BUTTONS = {
            R.id.main_product_single_journey, R.id.main_product_season, R.id.main_product_additional,
    };
    /**
     * Paired by index with PRODUCT_BUTTONS; the loop takes its bound from PRODUCT_BUTTONS, so both
     * arrays need the same length.
     */
    private static final TicketProduct[] PRODUCTS = {
            TicketProduct.SINGLE_JOURNEY_TICKET, TicketProduct.SEASON_TICKET, TicketProduct.ADDITIONAL_TICKET,
    };

    /**
     * Stays -1 until a section is shown or read back from the saved state.
     */
    int section = -1;

    @Override
    protected void onCreate(Bundle state) {
        super.onCreate(state);
        setContentView(R.layout.main_activity);
        // Undoes the Up arrow that BaseActivity's onCreate has just enabled.
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        for (int i = 0; i < SECTION_BUTTONS.length; i++) {
            // Copied into a final local so each listener keeps its own section number.
            final int target = i;
            findViewById(SECTION_BUTTONS[i]).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showSection(target, null);
                }
            });
        }
        for (int i = 0; i < PRODUCT_BUTTONS.length; i++) {
            final TicketProduct product = PRODUCTS[i];
            findViewById(PRODUCT_BUTTONS[i]).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(IntentFactory.createProductIntent(MainActivity.this, product));
                }
            });
        }
        findViewById(R.id.main_settings).setOnClickListener(
                v -> startActivity(SettingsFragment.createActivityIntent(this)));
        // Only a fresh start reads the intent; for example, section 2 with no args shows
        // ListRestoreFragment with arguments holding just section 2.
        if (state == null) {
            showSection(getIntent().getIntExtra(EXTRA_SECTION, DEFAULT_SECTION),
                    getIntent().getBundleExtra(EXTRA_ARGS));
        } else {
            section = state.getInt(EXTRA_SECTION);
        }
    }

    @Override
    protected void onNewIntent(android.content.Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        // The stored intent is replaced first so that a later getIntent sees these extras and not
        // the launch ones.
        showSection(intent.getIntExtra(EXTRA_SECTION, DEFAULT_SECTION), intent.getBundleExtra(EXTRA_ARGS));
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(EXTRA_SECTION, section);
    }

    /** Shows the section's fragment; the pickup section lists the pickup codes. */
    void showSection(int newSection, Bundle args) {
        section = newSection;
        // Sections 0 and 1 create the same ListPurchasesFragment class, so the section number put
        // in its arguments is what it receives to tell them apart. A number outside 0 to 3 fails
        // on this array index.
        Fragment fragment = getSupportFragmentManager().getFragmentFactory()
                .instantiate(getClassLoader(), SECTION_FRAGMENTS[newSection]);
        // Copying keeps the section number out of the caller's bundle; null args give a bundle
        // holding only the section.
        Bundle arguments = args != null ? new Bundle(args) : new Bundle();
        arguments.putInt(EXTRA_SECTION, newSection);
        fragment.setArguments(arguments);
        // commitNow applies the replace before returning, so the new fragment is attached when
        // showSection ends.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.main_section_content, fragment)
                .commitNow();
    }
}
