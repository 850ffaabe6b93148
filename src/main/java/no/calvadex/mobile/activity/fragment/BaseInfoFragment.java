package no.calvadex.mobile.activity.fragment;

import androidx.fragment.app.Fragment;

/**
 * Base of the information pages (terms of use).
 */
public abstract class BaseInfoFragment extends Fragment {
}
