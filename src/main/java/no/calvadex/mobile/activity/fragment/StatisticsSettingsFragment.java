/*
 * Shows the statistics consent screen: an info text, a privacy policy link and one checkable row
 * bound to the stored analytics consent. Tapping the row flips the stored consent, updates the
 * Crashlytics user id and records the choice through AnalyticsEvents.
 */
package no.calvadex.mobile.activity.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import no.calvadex.mobile.R;
import no.calvadex.mobile.activity.StatisticsSettingsActivity;
import no.calvadex.mobile.controller.fragment.FragmentControllerBase;
import no.calvadex.mobile.storage.prefs.PreferenceReader;
import no.calvadex.mobile.storage.user.AnalyticsConsent;
import no.calvadex.mobile.util.LinkTextHelper;
import no.calvadex.mobile.analytics.AnalyticsEvents;
import no.calvadex.mobile.view.module.ClickableRow;

public final class StatisticsSettingsFragment extends FragmentControllerBase {
    /**
     * Lets callers write StatisticsSettingsFragment.Companion.createActivityIntent, as
     * SettingsFragment does; the private constructor makes this the only instance.
     */
    public static final Companion Companion = new Companion();

    public static final class Companion {
        public static Intent createActivityIntent(@NonNull Context context){
            return new Intent(context, StatisticsSettingsActivity.class);
        }

        private Companion() {
        }
    }

    @NonNull
    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle bundle) {
        return inflater.inflate(R.layout.statistics_settings_fragment, container, false);
    }

    @Override
    public void onViewCreated(@NonNull final View view, @Nullable final Bundle savedInstanceState) {
        final Context context = this.getContext();
        // Without a context nothing on the screen is bound, and the row gets no click listener.
        if (context == null) {
            return;
        }

        TextView infoTextView = this.getView().findViewById(R.id.info_txt);
        infoTextView.setText(this.getString(R.string.collect_statistics_info, this.getString(R.string.app_name)));

        TextView privacyTextView = view.findViewById(R.id.privacy_policy_link_txt);
        LinkTextHelper.applyLinks(privacyTextView, context);

        final ClickableRow panel = this.getView().findViewById(R.id.statistics_pnl);
        panel.setTitle(this.getString(R.string.allow_statistics, this.getString(R.string.app_owner)));
        // The row starts from the stored consent, not from any saved view state.
        panel.setChecked(AnalyticsConsent.isEnabled(context));

        panel.setOnClickListener((v) -> {
            // The new state is the inverse of the stored consent rather than of the row's checked
            // state, so a tap always follows what is stored.
            boolean isSelected = !AnalyticsConsent.isEnabled(context);
            panel.setChecked(isSelected);
            // Opting in stores consent first, then tags Crashlytics with the instance name as user
            // id and tracks the change.
            if (isSelected) {
                AnalyticsConsent.setEnabled(context, true);
                FirebaseCrashlytics.getInstance().setUserId(PreferenceReader.Companion.getInstanceName(context));
                AnalyticsEvents.Analytics.trackAnalyticsConsent(context, true);
            } else {
                // Opting out sets the Crashlytics user id to an empty string and tracks the change
                // while consent is still stored as enabled; only then is consent stored as
                // disabled.
                FirebaseCrashlytics.getInstance().setUserId("");
                AnalyticsEvents.Analytics.trackAnalyticsConsent(context, false);
                AnalyticsConsent.setEnabled(context, false);
            }
        });
    }

}
