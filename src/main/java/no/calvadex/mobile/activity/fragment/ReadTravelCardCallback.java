/*
 * Receives the result of reading a travel card. A loaded InspectedMedia goes to the fragment for
 * drawing, and a failure is shown as an error dialog.
 */
package no.calvadex.mobile.activity.fragment;

import android.content.Context;

import no.calvadex.mobile.R;
import no.calvadex.mobile.async.task.ui.SpinnerRequest;
import no.calvadex.mobile.controller.fragment.DialogController;
import no.calvadex.mobile.controller.fragment.OfflinePageController;
import no.calvadex.mobile.error.ServiceError;
import no.calvadex.reader.media.InspectedMedia;

public final class ReadTravelCardCallback extends SpinnerRequest {
   final ViewTravelcardFragment fragment;
   final Context context;

   ReadTravelCardCallback(Context context, ViewTravelcardFragment fragment, DialogController dialogController, OfflinePageController offlinePageController) {
      // 4058 is the request code that ViewTravelcardFragment.onActivityResult answers by reading
      // the card again, but only on RESULT_OK.
      super(context, fragment, dialogController, offlinePageController, 4058, null, R.string.reading_travelcard_spinner);
      this.context = context;
      this.fragment = fragment;
   }

   @Override
   public final void onDataLoaded(Object data) {
      // The cast assumes the read delivers an InspectedMedia; any other type throws
      // ClassCastException.
      this.fragment.drawContent((InspectedMedia)data);
   }

   @Override
   public final void onError(ServiceError e) {
      // 3060 is the request code that ViewTravelcardFragment.onActivityResult answers by finishing
      // the activity.
      this.fragment.dialogController.showError(e, 3060);
   }
}
