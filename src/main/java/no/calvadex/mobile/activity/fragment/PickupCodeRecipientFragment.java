/*
 * Hosts two recipient tabs in a pager and remembers which tab was open. onCreate reads the stored
 * tab index from TabPreferences and builds the TabsAdapter with it. onStop writes the pager's
 * current item back, so the next visit reopens the same tab. onStart recolours the activity
 * toolbar each time the fragment becomes visible.
 */
package no.calvadex.mobile.activity.fragment;

import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import no.calvadex.mobile.R;
import no.calvadex.mobile.presentation.base.BaseFragment;
import no.calvadex.mobile.common.fragment.TabsAdapter;
import no.calvadex.mobile.data.prefs.TabPreferences;
import no.calvadex.mobile.util.ActivityHelper;
import no.calvadex.mobile.util.ConfigurationHelper;

public class PickupCodeRecipientFragment extends BaseFragment {
    private TabsAdapter tabsAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        int selectedTab = TabPreferences.getSelectedTab(getActivity());

        final Fragment[] fragments = new Fragment[] {
                new RecipientFirstTabFragment(), new RecipientSecondTabFragment()
        };

        // The adapter is registered through addHelper before super.onCreate runs, so it is in
        // place when the base class's onCreate executes.
        tabsAdapter = (TabsAdapter) addHelper(
                new TabsAdapter(this, fragments, selectedTab, true)
        );

        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.tabs_fragment, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();

        ActivityHelper.getToolbar(this.getActivity()).setBackgroundColor(
                ConfigurationHelper.getColor(R.color.toolbar_background, getActivity()));

    }

    @Override
    public void onStop() {
        TabPreferences.setSelectedTab(this.getActivity(), tabsAdapter.viewPager.getCurrentItem());
        super.onStop();
    }

    public final void setSwipeEnabled(boolean enabled) {
        tabsAdapter.setSwipeEnabled(enabled);
    }
}
