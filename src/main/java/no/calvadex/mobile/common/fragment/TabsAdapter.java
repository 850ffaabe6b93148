/*
 * Puts a fixed array of tab fragments into a pager once the host fragment has a view: the
 * constructor observes the host's view lifecycle and calls attach for each new view, which
 * installs the adapter, selects the start tab and connects the tab strip. The swipeEnabled flag is
 * read on every touch, so setSwipeEnabled takes effect at once.
 */
package no.calvadex.mobile.common.fragment;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import no.calvadex.mobile.R;

/**
 * Shows a host screen's tab fragments in the ViewPager (and TabLayout) of its tabs_fragment
 * layout, once the host's view exists. Swiping between tabs can be turned off.
 */
public class TabsAdapter {
    public ViewPager viewPager;
    private final Fragment host;
    private final Fragment[] tabs;
    private final int selectedTab;
    private boolean swipeEnabled;

    public TabsAdapter(Fragment host, Fragment[] tabs, int selectedTab, boolean swipeEnabled) {
        this.host = host;
        this.tabs = tabs;
        this.selectedTab = selectedTab;
        this.swipeEnabled = swipeEnabled;
        // A recreated host view is attached again; a null owner means the view was destroyed.
        host.getViewLifecycleOwnerLiveData().observe(host, owner -> {
            if (owner != null && host.getView() != null) {
                attach(host.getView());
            }
        });
    }

    private void attach(View root) {
        viewPager = root.findViewById(R.id.view_pager);
        viewPager.setAdapter(new FragmentPagerAdapter(host.getChildFragmentManager(),
                FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @NonNull
            @Override
            public Fragment getItem(int position) {
                return tabs[position];
            }

            @Override
            public int getCount() {
                return tabs.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                // Only two titles exist: position 0 gets the first, every other position the
                // second.
                return host.getString(position == 0 ? R.string.recipient_first_tab : R.string.recipient_second_tab);
            }
        });
        // An out-of-range start index falls back to the first tab: selectedTab 3 with two tabs
        // shows tab 0.
        viewPager.setCurrentItem(selectedTab < tabs.length ? selectedTab : 0, false);
        // Returning true consumes the touch, so the pager cannot be swiped while swiping is off.
        viewPager.setOnTouchListener((v, event) -> !swipeEnabled);
        TabLayout tabLayout = root.findViewById(R.id.tabs);
        if (tabLayout != null) {
            tabLayout.setupWithViewPager(viewPager);
        }
    }

    public void setSwipeEnabled(boolean enabled) {
        swipeEnabled = enabled;
    }
}
