/*
 * Reuses the generic form layout as a single on/off switch for survey participation, hiding the
 * layout's other parts. The switch reads and writes the default shared preferences under one key,
 * so its state lasts across screens and restarts with no separate save step.
 */
package no.calvadex.mobile.activity.fragment;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import androidx.fragment.app.Fragment;

import no.calvadex.mobile.R;

/**
 * Survey settings: whether the user takes part in user surveys. Source says where it was opened.
 */
public class SurveySettingsFragment extends Fragment {
    /**
     * Key shared by the read and the write; changing it would lose choices already saved.
     */
    private static final String SURVEY_ENABLED = "survey.enabled";

    /** Where the survey settings were opened from. */
    public enum Source {
        SETTINGS
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.form_fragment, container, false);
        root.findViewById(R.id.form_info_txt).setVisibility(View.GONE);
        root.findViewById(R.id.first_input).setVisibility(View.GONE);
        root.findViewById(R.id.second_input).setVisibility(View.GONE);
        root.findViewById(R.id.done_btn).setVisibility(View.GONE);
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(inflater.getContext());
        CompoundButton survey = root.findViewById(R.id.form_switch);
        survey.setText(R.string.survey);
        survey.setChecked(prefs.getBoolean(SURVEY_ENABLED, false));
        // Each toggle is written at once with apply(), which saves in the background. A key never
        // written reads as off.
        survey.setOnCheckedChangeListener((button, checked) -> prefs.edit().putBoolean(SURVEY_ENABLED, checked).apply());
        return root;
    }
}
