package no.calvadex.mobile.controller.fragment;

import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

/**
 * Bottom sheet whose subclass caches the views it looks up by id and clears them with its view.
 */
public abstract class ViewCacheFragment extends BottomSheetDialogFragment {
    public abstract View getCachedView(int viewId);

    public abstract void clearViews();
}
