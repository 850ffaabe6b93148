/*
 * Bottom-sheet fragment that lists the situations of one RealtimeDeparture passed in its
 * arguments. The departure is read lazily from the arguments on first use in onViewCreated, and
 * the list is filled through a SituationsAdapter. onStart then expands the sheet. Views looked up
 * by id are kept in viewCache, which is emptied when the view is destroyed.
 */
package no.calvadex.mobile.activity.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.Lazy;
import kotlin.LazyKt;

import no.calvadex.mobile.R;
import no.calvadex.mobile.activity.adapter.SituationsAdapter;
import no.calvadex.mobile.controller.fragment.ViewCacheFragment;
import no.calvadex.mobile.model.realtime.RealtimeDeparture;

public final class RealtimeSituationsBottomSheet extends ViewCacheFragment {
   private static final String TAG = RealtimeSituationsBottomSheet.class.getName();
   public Map<Integer, View> viewCache = new LinkedHashMap<>();
   /**
    * Evaluated once, on the first getValue. A missing arguments Bundle, or no parcel under
    * RealtimeDeparture.getKey(), throws IllegalArgumentException instead of yielding null.
    */
   private final Lazy<RealtimeDeparture> departure = LazyKt.lazy(() -> {
      Bundle arguments = this.getArguments();
      RealtimeDeparture departure;
      if (arguments != null) {
         departure = arguments.getParcelable(RealtimeDeparture.getKey());
      } else {
         departure = null;
      }

      if (departure != null) {
         return departure;
      } else {
         throw new IllegalArgumentException();
      }
   });

   public static final String getTAG() {
      return TAG;
   }

   @Override
   public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      return inflater.inflate(R.layout.realtime_situations_bottom_fragment, container, false);
   }

   @Override
   public final void onViewCreated(View view, Bundle savedInstanceState) {
      super.onViewCreated(view, savedInstanceState);
      RecyclerView list = (RecyclerView)this.getCachedView(R.id.realtime_situations_list_grp);
      SituationsAdapter adapter = new SituationsAdapter();
      // This is the first access of departure, so the argument check above runs here.
      adapter.setSituations(this.departure.getValue().situations);
      list.setAdapter(adapter);
   }

   /** The dialog has its content (and so its sheet) from onActivityCreated on; expanded here. */
   @Override
   public final void onStart() {
      super.onStart();
      Dialog dialog = this.getDialog();
      // Stays null when there is no dialog or no design_bottom_sheet container, and then the sheet
      // state is left as it is.
      BottomSheetBehavior bottomSheetBehavior = null;
      if (dialog != null) {
         FrameLayout bottomSheet = dialog.findViewById(R.id.design_bottom_sheet);
         if (bottomSheet != null) {
            bottomSheetBehavior = BottomSheetBehavior.from(bottomSheet);
         }
      }

      if (bottomSheetBehavior != null) {
         bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
      }

   }

   /**
    * Returns the cached view, or looks it up in the current root and caches it. A null result,
    * from no root or no match, is not stored, so a later call looks again.
    */
   @Override
   public final View getCachedView(int viewId) {
      Map<Integer, View> map = this.viewCache;
      View cachedView = map.get(viewId);
      if (cachedView == null) {
         View view = this.getView();
         if(view != null) {
            cachedView = view.findViewById(viewId);
            if (cachedView == null) {
               return null;
            }
         } else {
            return null;
         }

         map.put(viewId, cachedView);
      }

      return cachedView;
   }

   @Override
   public final void clearViews() {
      this.viewCache.clear();
   }

   @Override
   public final void onDestroyView() {
      super.onDestroyView();
      // Emptied after the view is destroyed, so a recreated view hierarchy is never served views
      // from the old one.
      this.clearViews();
   }
}
