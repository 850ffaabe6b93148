/*
 * A switch above a spinner of lead times in minutes. The choice list is built in the constructor;
 * setup shows a stored state and then reports later user changes to a MinutesListener. The XML
 * constructor offers whole days with the before label and no expiry choice, while the code
 * constructor takes any values and can put a 0-minute expiry choice first. choices and labels are
 * parallel lists, so spinner position i means choices[i] minutes, shown as labels[i].
 */
package no.calvadex.mobile.view.module;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Switch;

import java.util.ArrayList;
import java.util.List;

import no.calvadex.mobile.R;

/**
 * An on/off switch with a choice of "how long before" in minutes (e.g. "1 d before"), and
 * optionally "when the ticket expires" (0 minutes). Changes are reported to a MinutesListener.
 * From XML (payment reminders) the choices are 1, 2, 3 and 7 days.
 */
public class SwitchChoiceMinutes extends LinearLayout {

    /** Receives the user's changes. */
    public interface MinutesListener {
        void onEnabledChanged(boolean enabled);

        void onMinutesChanged(int minutes);
    }

    private static final int[] XML_CHOICES = {1440, 2 * 1440, 3 * 1440, 7 * 1440};

    private final Switch enabledSwitch;
    private final Spinner spinner;
    private final List<Integer> choices = new ArrayList<>();
    private final List<String> labels = new ArrayList<>();
    private final String minutesLabel;
    private final String expiryLabel;

    public SwitchChoiceMinutes(Context context, AttributeSet attrs) {
        this(context, attrs, XML_CHOICES, false, context.getString(R.string.before), null);
    }

    public SwitchChoiceMinutes(Context context, int[] minutes, boolean expiry, String minutesLabel, String expiryLabel) {
        this(context, null, minutes, expiry, minutesLabel, expiryLabel);
    }

    private SwitchChoiceMinutes(Context context, AttributeSet attrs, int[] minutes, boolean expiry,
                                String minutesLabel, String expiryLabel) {
        super(context, attrs);
        setOrientation(VERTICAL);
        this.minutesLabel = minutesLabel;
        this.expiryLabel = expiryLabel;
        enabledSwitch = new Switch(context);
        spinner = new Spinner(context);
        addView(enabledSwitch);
        addView(spinner);
        // The expiry choice goes first and zeros in the array are skipped below, so the
        // constructor adds 0 at most once.
        if (expiry) {
            addChoice(0);
        }
        for (int m : minutes) {
            if (m != 0) {
                addChoice(m);
            }
        }
    }

    private void addChoice(int minutes) {
        choices.add(minutes);
        // A 0 choice gets the expiry label only when one was given. Otherwise it is formatted like
        // any value, through the days string with 0, since 0 % 1440 is 0.
        labels.add(minutes == 0 && expiryLabel != null ? expiryLabel : format(minutes) + " " + minutesLabel);
    }

    private String format(int minutes) {
        // The largest whole unit is picked: 2880 gives days 2 and 120 gives hours 2, while 90 is
        // no multiple of 60 and stays 90 minutes.
        if (minutes % 1440 == 0) {
            return getContext().getString(R.string.scm_days, minutes / 1440);
        }
        if (minutes % 60 == 0) {
            return getContext().getString(R.string.scm_hours, minutes / 60);
        }
        return getContext().getString(R.string.scm_minutes, minutes);
    }

    /** Shows the stored state and then reports the user's changes to the listener. */
    public void setup(boolean enabled, int minutes, MinutesListener listener) {
        // A stored value outside the list is appended at the end so it can be selected. The lists
        // are never cleared, so a second setup keeps earlier additions.
        if (!choices.contains(minutes)) {
            addChoice(minutes);
        }
        spinner.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_dropdown_item, labels));
        spinner.setSelection(choices.indexOf(minutes), false);
        spinner.setEnabled(enabled);
        // The switch is checked before its listener is set, so restoring the state does not call
        // onEnabledChanged.
        enabledSwitch.setChecked(enabled);
        enabledSwitch.setOnCheckedChangeListener((button, checked) -> {
            spinner.setEnabled(checked);
            listener.onEnabledChanged(checked);
        });
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            // The spinner reports its selection after layout too. Comparing with the last reported
            // value keeps that report, and repeated picks of the same item, from reaching the
            // listener.
            private int current = minutes;

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                int picked = choices.get(position);
                if (picked != current) {
                    current = picked;
                    listener.onMinutesChanged(picked);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /** The switch's label: what the choice is for. */
    public void setTitle(CharSequence title) {
        enabledSwitch.setText(title);
    }

    public void setState(boolean enabled, int minutes, MinutesListener listener) {
        setup(enabled, minutes, listener);
    }
}
